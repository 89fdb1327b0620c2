/*
 * Registry that also receives item changes and errors for distribution to listeners.
 */
package com.intel.context.statemanager;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

public interface StateListener
	extends ListenerRegistry
{
	void onItemChanged(Item item);

	void onError(ContextError error);
}
