/*
 * Decides whether a state item should be hidden by comparing its timestamp with that of the
 * current LOCATION item held by the state manager.
 */
package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

public class TimestampFilter {
	final StateManager manager;

	public boolean acceptsItem(Item item) {
		boolean hasNewerItem = true;
		synchronized (manager.states) {
			if (manager.states.containsKey(ContextType.LOCATION.getIdentifier())
					&& manager.states
							.get(ContextType.LOCATION.getIdentifier()).getItem() != null) {
				// Example: an item stamped 100 with a location stamped 150 is accepted and so
				// hidden; with no location item every item is accepted.
				hasNewerItem = item.getTimestamp() < manager.states
						.get(ContextType.LOCATION.getIdentifier()).getItem().getTimestamp();
			}
		}
		return hasNewerItem;
	}

	TimestampFilter(StateManager manager) {
		this.manager = manager;
	}
}
