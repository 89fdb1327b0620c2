package com.intel.context.sync;

import com.intel.context.action.ActionListener;
import com.intel.context.item.ContextType;

/**
 * Represents a synchronization strategy for synchronization in demand mode
 * Implementations of this interface should provide support for synchronizing
 * periodic calling <code>execute</code> method or just synchronize getting
 * items from context sensing
 */
public interface Strategy {
	/**
	 * Trigger is a {@link ContextType} or <code>null</code> if there is no
	 * specific context type as a trigger for it
	 *
	 * @return the type wich configured strategy as a trigger
	 */
	public ContextType getContextType();

	/**
	 * Gets the time in seconds that this strategy uses to trigger itself either
	 * a repeating interval or a one shot interval
	 *
	 * @return the trigger time
	 */
	public long getTriggerTime();

	/**
	 * Policy for synchronization
	 *
	 * @return true if context sensing is needed
	 */
	public boolean isSensingRequired();

	/**
	 * Need for network synchronization
	 *
	 * @return if the Network is needed
	 */
	public boolean isNetworkRequired();

	/**
	 * Executes the strategy for a type
	 *
	 * @param type
	 *            the type to sync
	 * @param cb
	 *            the callback which will wait for the answer to execute this
	 *            strategy
	 */
	public void execute(ContextType type, ActionListener cb);
}
