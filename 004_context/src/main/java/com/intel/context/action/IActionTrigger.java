package com.intel.context.action;

/**
 * Interface for the ACTION TRIGGER Will provide 2 operations - one is used to
 * register an executor to an action The other operation is used to execute
 * the action through the registered executor
 * 
 * @see com.intel.context.action.ActionId
 * @see com.intel.context.action.ActionTriggerException
 */
public interface IActionTrigger {
	/**
	 * Register an algorithm as a executor of an action
	 * 
	 * @param actionId
	 *            the action id we want to register the executor for
	 * @param executor
	 *            the executor we want to register for this action
	 */
	public void registerAction(ActionId actionId, IActionExecutor executor);

	/**
	 * Execute the action blocking
	 * 
	 * @param actionId
	 *            the action id we trigger
	 * @param data
	 *            the object we send to the executor
	 * @throws ActionTriggerException
	 *             Exception thrown case no executor was registered for this
	 *             action or the executor failed
	 */
	public void execute(ActionId actionId, Object data) throws ActionTriggerException;
}
