package com.intel.context.action;

/**
 * ActionTrigger accepts at most one executor per id.
 */
public enum ActionId {
	/**
	 * Used to update the state in the service state manager
	 */
	STATE_UPDATE,
}
