package com.intel.context.core;

import com.intel.context.ListenerCallback;
import com.intel.context.Type;
import com.intel.context.item.Item;

/**
 * IStateManager.
 * <p>This interface lists the different functionalities of the State Manager.</p>
 */
public interface IStateManager {
	
	/**
	 * addListener.
	 * <p>Adds a new listener for state updates.</p>
	 * @param state The state type
	 * @param listener The listener callback
	 */
	public void addListener(Type state, ListenerCallback listener);
	
	/**
	 * removeListener.
	 * <p>Removes a listener from the listener list.</p>
	 * @param listener The listener callback
	 */
	public void removeListener(ListenerCallback listener);
	
	/**
	 * updateState.
	 * <p>Updates the state(such as persist state, notify state, ...).</p>
	 * @param state The state Item
	 */
	public void updateState(Item state);
}
