package com.intel.context.callbacks;

import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionRejectedException;
import com.intel.context.action.ActionType;

import com.intel.context.callbacks.query.RuleActionExecutor;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Registry for ActionExecutors. 
 * It is responsible for triggering the actions and dispatching
 * them to their corresponding ActionExecutor. 
 *
 */
public final class ActionRegistry implements ActionManager {
	
	/**
	 * Class tag for logging
	 */
	private static final String TAG = ActionRegistry.class.getName();
	
	/**
	 * The singleton instance of the ActionRegistry 
	 */
	private static ActionRegistry instance = null;

	/**
	 * The actionType - executor mapping 
	 */
	private HashMap<ActionType, ActionExecutor> executors = null;

	/**
	 * Creates a new instance of the ActionRegistry
	 */	
	private ActionRegistry(){
		executors = new HashMap<ActionType, ActionExecutor>();
		// Pre-registered, so registering another RULE_ACTION executor throws.
		register(ActionType.RULE_ACTION, new RuleActionExecutor());
	}
	
	/**
	 * Created on first call, with RULE_ACTION already registered.
	 */
	public static ActionManager getInstance(){
		if(instance == null){
			instance = new ActionRegistry();
		}
		return instance;		
	}		
	
	/**
	 * Register a new executor for the given actionType.
	 * Only one executor can be registered for an actionType.    
	 * @param actionType The given action type
	 * @param executor The executor to be registered
	 * @throws IllegalArgumentException If there is already an executor for this actionType
	 */
	public final void register(ActionType actionType, ActionExecutor executor){
		// This runs before the duplicate check, so a null actionType or executor throws
		// NullPointerException here.
		Log.i(TAG, "Registering executor for " + actionType.toString() + ": " + executor.toString());				
		// One executor per type. An existing entry is never replaced.
		if(executors.get(actionType) != null){
			// Already registered one!
			ActionExecutor old = executors.get(actionType); 
			Log.e(TAG, "Executor registered " + old.toString());
			throw new IllegalArgumentException("Another executor was registered for this action!");
		}
		executors.put(actionType, executor);
	}
	
	/**
	 * Dispatches the data object and the corresponding callback to the executor 
	 * registered for this action type.
	 * @param actionType The action type used to dispatch the data to the corresponding execution engine.
	 * @param data The data object used for the execution. Data should match the expected parameters of the execution engine
	 * @param callback The listener for receiving callbacks after the action is executed.
	 * @throws ActionException If the execution can't complete successfully.
	 */
	public final void trigger(ActionType actionType, Object data, ActionListener callback) 
								throws ActionException{
		ActionExecutor executor = executors.get(actionType);
		// A null actionType also lands here and then throws NullPointerException in the log call.
		if(executor == null){
			Log.e(TAG, "No executor registered for " + actionType.toString());
			throw new ActionException("No executor was registered for this action!");
		}else{
			Log.i(TAG, "Triggering action " + actionType.toString() + " with executor " + executor.toString());
		}
		
		// RejectedExecutionException must be caught before RuntimeException so that a busy
		// executor surfaces as ActionRejectedException. Only the message is kept. Failures inside
		// asynchronous work reach the listener, not this method.
		try{
			executor.execute(data, callback);
		} catch (RejectedExecutionException e) {			
			throw new ActionRejectedException(e.getMessage());
		}catch(RuntimeException runtime){
			throw new ActionException(runtime.getMessage());
		}
	}
}
