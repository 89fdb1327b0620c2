package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;

public interface ListenerRegistry
{
	void addListener(ContextType type,
			ContextTypeListener listener);

	void removeListener(
			ContextTypeListener listener);

	/**
	 * Sync listeners get every state change of any type.
	 */
	void addSyncListener(
			StateChangeListener listener);
}
