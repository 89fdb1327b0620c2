/*
 * Keeps one ContextTypeWatcher per context type for a StateCollector. It tracks which types are
 * still PENDING and maps each type back to the rule key it was added under. It does no locking of
 * its own; StateCollector synchronizes on the instance.
 */
package com.intel.context.rules.engine.state;

import android.util.Log;

import com.intel.context.item.ContextType;
import com.intel.context.statemanager.StateManagerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatusList {
	private Map<ContextType, ContextTypeWatcher> statuses = new HashMap<ContextType, ContextTypeWatcher>();

	private StateManagerApi stateManager;

	public StatusList(final StateManagerApi stateManager) {
		this.stateManager = stateManager;
	}

	public final void add(final ContextType type, final String key,
			final StateCollector callback) {
		// Adding a type twice replaces its watcher with a new one whose status is PENDING.
		statuses.put(type, new ContextTypeWatcher(stateManager, type, key,
				callback));
	}

	public final void setStatus(final ContextType type,
			final ContextTypeWatcher.ListenerStatus status) {
		if (statuses.containsKey(type)) {
			statuses.get(type).setStatus(status);
		} else {
			Log.d("RulesEngine",
					"The context type : " + type.getIdentifier()
							+ " could not be found on contextType status list");
		}

	}

	/**
	 * With no watchers nothing is pending, so this returns false.
	 */
	public final boolean hasPending() {
		boolean result = false;
		for (ContextTypeWatcher statusItem : statuses.values()) {
			if (statusItem.getStatus() == ContextTypeWatcher.ListenerStatus.PENDING) {
				result = true;
				break;
			}
		}
		return result;
	}

	public final List<ContextType> getTypes() {
		// Returns a copy, so callers that iterate it are not affected by a later add or clear.
		return new ArrayList<ContextType>(statuses.keySet());
	}

	public final List<ContextTypeWatcher> getWatchers() {
		return new ArrayList<ContextTypeWatcher>(statuses.values());
	}

	public final String getKey(final ContextType type) {
		if (statuses.containsKey(type)) {
			return statuses.get(type).getKey();
		}
		// An unknown type throws IllegalArgumentException, which handleItem catches and logs.
		throw new IllegalArgumentException("The context type : "
				+ type.getIdentifier()
				+ " could not be found on contextType status list");
	}

	public final void clear() {
		statuses.clear();
	}
}
