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
	public abstract void getItem(ContextType paramContextType,
			GetItemCallback paramGetItemCallback);

	public abstract Item getState(ContextType paramContextType);

	public abstract void setItem(Item paramItem,
			SetItemCallback paramSetItemCallback);

	public abstract void addListener(ContextType paramContextType,
			ContextTypeListener paramContextTypeListener);

	public abstract void removeListener(
			ContextTypeListener paramContextTypeListener);

}
