/*
 * Checks that the data given to execute is a list holding only IRuleAction objects, then queues
 * each action to run on one background thread with the application context from LocalService. The
 * executor is created once in the constructor and shared by every call, so actions from successive
 * calls run one at a time in the order they were submitted. The context is checked before the
 * list, so a missing context throws even when the data is valid.
 */
package com.intel.context.action.handler;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.core.LocalService;
import com.intel.context.rules.action.IRuleAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executes triggered actions whenever are received in the local
 * rule engine.
 */
public final class RulesActionExecutor implements ActionExecutor {

    private ExecutorService executor;

    public RulesActionExecutor() {
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Executes the triggered action.
     *
     * @param data Expects a List of IRuleAction.
     *
     */
    @Override
    public final void execute(final Object data,
    		final ActionListener listener) {
    	List<IRuleAction> toExecute = new ArrayList<IRuleAction>();
    	final String TAG = "RulesEngine";
		final Context context = LocalService.getAppContext();
    	if (context == null) {
    		Log.e(TAG,"Error obtainig the application context when the rule action is executed");
    		throw new IllegalArgumentException("Error obtaining the application context when the rule action is executed");
    	}
        // The whole list is checked before anything is queued, so one bad element throws and no
        // action from that list runs; an empty list queues nothing.
        if (data instanceof List<?>) {
            List<?> aList = (List<?>) data;
            for (Object o : aList) {
                if (o instanceof IRuleAction) {
                	toExecute.add((IRuleAction) o);
                } else {
                    Log.e(TAG, "Error executing action: Invalid types in List");
                    throw new IllegalArgumentException("Invalid types in List");
                }
            }
        } else {
			Log.e(TAG, "Error executing action: Invalid data object");
            throw new IllegalArgumentException("Invalid data object");
        }

		// Each action gets its own task, and every task uses the same context captured above.
		for(final IRuleAction action : toExecute){
			executor.execute(new Runnable() {
				@Override
				public void run() {
					action.execute(context);
				}
			});
		}
    }
}
