package com.intel.context.action.executor;

import android.util.Log;

import com.intel.context.action.IActionExecutor;
import com.intel.context.core.IStateManager;
import com.intel.context.item.Item;

/**
 * Service state manager as an executor for an action. The class implements the
 * IActionExecutor interface which standardizes all the executors and links a
 * data processed by the executor to a specific action
 * 
 */
public class StateUpdater implements IActionExecutor {
	// the reference to the state manager of the service
	private IStateManager mStateManager = null;
	// LOG_TAG used for logging the errors
	private String LOG_TAG = StateUpdater.class.getName();

	/**
	 * Constructor of the executor. State manager is now responsible to write
	 * the data it receives to the corresponding providers
	 * 
	 * @param stateManager
	 *            reference to the state manager running in the context service
	 */
	public StateUpdater(IStateManager stateManager) {
		// Not checked for null. A null manager fails only at the first execute.
		this.mStateManager = stateManager;
	}

	/**
	 * Method used to send data to be processed from the action trigger.
	 * Received data needs to be of type Item as it is the one that is
	 * correlated to a specific provider
	 * 
	 * @param data
	 *            Data needing to be processed by a executor
	 */
	@Override
	public void execute(Object data) {
		// Null data fails instanceof and then throws NullPointerException at getClass. Through
		// ActionTrigger, both failures arrive as ActionTriggerException.
		if (!(data instanceof Item)) {
			Log.e(LOG_TAG, "Data type " + data.getClass().getName() + ", was not supported");
			throw new IllegalArgumentException("Only Items are supported to execute this action!");
		}
		this.mStateManager.updateState((Item) data);
	}

}
