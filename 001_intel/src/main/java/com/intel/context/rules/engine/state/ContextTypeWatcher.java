/*
 * Connects one context type in the state manager to a StateCollector. register subscribes this
 * watcher, each received item goes straight to the collector's handleItem, and unregister removes
 * the subscription. The watcher also holds the rule key its type was added under and a
 * PENDING/RECEIVED flag that StatusList reads to decide whether every type has reported.
 */
package com.intel.context.rules.engine.state;

import com.intel.context.error.ContextError;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.statemanager.StateManagerApi;

public final class ContextTypeWatcher implements ContextTypeListener {
	private ContextType contextType;
	private StateManagerApi stateManager;
	private StateCollector callback;
	private String key;

	enum ListenerStatus {
		PENDING, RECEIVED
	};

	/**
	 * Starts as PENDING, so a newly added watcher holds back evaluation until its type delivers an
	 * item.
	 */
	private ListenerStatus status = ListenerStatus.PENDING;

	ContextTypeWatcher(StateManagerApi stateManager, ContextType contextType,
			String key, StateCollector callback) {
		this.key = key;
		this.callback = callback;
		this.stateManager = stateManager;
		this.contextType = contextType;
	}

	public final String getKey() {
		return key;
	}

	public final ListenerStatus getStatus() {
		return status;
	}

	public final void setStatus(final ListenerStatus status) {
		this.status = status;
	}

	public final void register() {
		stateManager.addListener(contextType, this);
	}

	@Override
	public final void onError(final ContextError e) {
	}

	public final void unregister() {
		stateManager.removeListener(this);
	}

	@Override
	public final void onReceive(final Item item) {
		callback.handleItem(item);
	}
}
