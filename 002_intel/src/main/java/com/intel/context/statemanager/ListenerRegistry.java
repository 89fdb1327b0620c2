package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;

public abstract interface ListenerRegistry
{
	public abstract void addListener(ContextType paramContextType,
			ContextTypeListener paramContextTypeListener);

	public abstract void removeListener(
			ContextTypeListener paramContextTypeListener);

	/**
	 * Sync listeners get every state change of any type.
	 */
	public abstract void addSyncListener(
			StateChangeListener paramStateChangeListener);
}
