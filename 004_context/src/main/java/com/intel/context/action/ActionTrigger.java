package com.intel.context.action;

import android.util.Log;

import java.util.HashMap;

/**
 * Wrapper class over the map we store the registered executors into. This class
 * is in charge of managing the actions that can be triggered
 * 
 */
public class ActionTrigger implements IActionTrigger {
	private HashMap<ActionId, IActionExecutor> registeredExecutors = null;
	private String LOG_TAG = ActionTrigger.class.getName();

	/**
	 * Constructor, which inits the executors map. This map with hold the
	 * association between action name and executor
	 */
	public ActionTrigger() {
		this.registeredExecutors = new HashMap<ActionId, IActionExecutor>();
	}

	/**
	 * This method is used for registering an action executor. For an action id
	 * only one executor can be registered
	 * 
	 * @param actionId
	 *            the action id we want to register the executor for
	 * @param executor
	 *            the executor we want to register for this action
	 */
	@Override
	public void registerAction(ActionId actionId, IActionExecutor executor) {

		// Both arguments must be non-null. toString on either throws NullPointerException before
		// anything is stored.
		Log.i(LOG_TAG, "Registering executor for " + actionId.toString() + ": " + executor.toString());

		IActionExecutor registeredExecutor = registeredExecutors.get(actionId);

		// A duplicate registration throws and leaves the first executor in place. Nothing here
		// removes an executor.
		if (registeredExecutor != null) {
			Log.e(LOG_TAG, "Executor registered " + registeredExecutor.toString());
			throw new IllegalArgumentException("Another executor was registered for this action!");
		}

		this.registeredExecutors.put(actionId, executor);
	}

	/**
	 * This method is triggering the execution of an action which should have
	 * been previously registered with an executor
	 * 
	 * @param actionId
	 *            the action id we trigger
	 * @param data
	 *            the object we send to the executor
	 * @throws ActionTriggerException
	 *             Exception thrown case no executor was registered for this
	 *             action or the executor failed
	 * @see com.intel.context.action.ActionId
	 * @see com.intel.context.action.ActionTriggerException
	 */
	@Override
	public void execute(ActionId actionId, Object data) throws ActionTriggerException {
		IActionExecutor executor = registeredExecutors.get(actionId);

		// A null actionId also finds no executor, but the log call then throws
		// NullPointerException instead of ActionTriggerException.
		if (executor == null) {
			Log.e(LOG_TAG, "No executor registered for " + actionId.toString());
			throw new ActionTriggerException("No executor was registered for this action!");
		}

		Log.i(LOG_TAG, "Triggering action " + actionId.toString() + " with executor " + executor.toString());
		try {
			// Only RuntimeException is wrapped. Its message is kept, while the cause and stack
			// trace are dropped. Checked exceptions cannot occur and Errors pass through
			// unchanged.
			executor.execute(data);
		} catch (RuntimeException e) {
			throw new ActionTriggerException(e.getMessage());
		}

	}

}
