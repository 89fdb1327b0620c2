package com.intel.context.action;

/**
 * This interface contains all the operations needed by an executor when it is
 * registered in the ActionTrigger
 * 
 */
public interface IActionExecutor {
	/**
	 * Method invoked by an action trigger to execute the action
	 * 
	 * @param object
	 *            the object we send to the executor, specific for each type of
	 *            executor
	 */
	public void execute(Object object);
}
