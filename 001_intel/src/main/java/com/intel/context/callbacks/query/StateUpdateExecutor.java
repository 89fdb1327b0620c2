package com.intel.context.callbacks.query;

import android.util.Log;

import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.item.Item;
import com.intel.context.statemanager.StateManager;

/**
 * Executor class used to update the current state in the local state manager
 *
 */
public final class StateUpdateExecutor implements ActionExecutor {
	
	private static final String TAG = StateUpdateExecutor.class.getName();
	private StateManager stateManager = null;
	
	/**
	 * Creates a new instance of the executor using the stateManager
	 * for further state updates.
	 * @param stateManager
	 */
	public StateUpdateExecutor(StateManager stateManager){
		this.stateManager = stateManager;
	}

	@Override
	public final void execute(Object data, ActionListener callback) {
		// Null data passes this test and then throws NullPointerException in the log call.
		if(!(data instanceof Item)){
			Log.e(TAG, "Data type " + data.getClass().getName() +", was not supported");
			throw new IllegalArgumentException("Only Items are supported to execute this action!");
		}
		
		Item item = (Item) data;
		stateManager.onItemChanged(item);
	}

}
