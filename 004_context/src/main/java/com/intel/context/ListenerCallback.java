package com.intel.context;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * Interface to notify to the app developer about new data available in the
 * provider registered previously. Also with this listener the app is informed
 * about errors during the sensing.
 * 
 */
public interface ListenerCallback {

	/**
	 * The onReceive method will be called when a new context data is available
	 * for the associated provider. The developer must cast the received item to
	 * a specific {@link Item} instance to show or use the corresponding Item
	 * data.
	 *
	 * @param item
	 *            see {@link Item}
	 */
	public void onReceive(Item item);

	/**
	 * The onError is called when any error occurs while sensing a specific type
	 * of context.
	 * 
	 * @param error
	 *            see {@link ContextError}
	 */
	public void onError(ContextError error);

}
