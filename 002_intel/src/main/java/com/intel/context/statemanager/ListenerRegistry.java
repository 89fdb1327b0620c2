package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;

public abstract interface ListenerRegistry
{
	public abstract void addListener(ContextType type,
			ContextTypeListener listener);

	public abstract void removeListener(
			ContextTypeListener listener);

	/**
	 * Sync listeners get every state change of any type.
	 */
	public abstract void addSyncListener(
			StateChangeListener listener);
}
