/*
 * Public operations on context state: getting an item through a callback, reading it directly with
 * getState, setting an item with a callback, and adding or removing listeners per type.
 */
package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;

public interface StateManagerApi
{
	void getItem(ContextType type,
			GetItemCallback callback);

	Item getState(ContextType type);

	void setItem(Item item,
			SetItemCallback callback);

	void addListener(ContextType type,
			ContextTypeListener listener);

	void removeListener(
			ContextTypeListener listener);

}
