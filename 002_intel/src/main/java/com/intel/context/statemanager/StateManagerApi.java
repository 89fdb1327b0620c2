package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;

/**
 * Reads come synchronously through getState or asynchronously through getItem callbacks. The API
 * also takes manual items and listener registration.
 */
public abstract interface StateManagerApi
{
	public abstract void getItem(ContextType type,
			GetItemCallback callback);

	public abstract Item getState(ContextType type);

	public abstract void setItem(Item item,
			SetItemCallback callback);

	public abstract void addListener(ContextType type,
			ContextTypeListener listener);

	public abstract void removeListener(
			ContextTypeListener listener);

}
