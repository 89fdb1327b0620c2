/*
 * Runs rule actions handed over as a List of IRuleAction, each with the application context from
 * LocalService. Every element is type-checked before any is queued, so one bad element throws
 * IllegalArgumentException and nothing runs. Actions go to one single-thread executor kept for the
 * instance's lifetime, so they run one at a time in list order, and actions from later calls queue
 * behind earlier ones; an empty list queues nothing.
 */
package com.intel.context.callbacks.query;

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

public final class RuleActionExecutor implements ActionExecutor {

	private ExecutorService executor;
	
	public RuleActionExecutor(){
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public final void execute(Object data, ActionListener callback) {
		
		final List<IRuleAction> tasks = new ArrayList<IRuleAction>();
		// A null application context throws before the data is inspected.
		final Context context = LocalService.getAppContext();
		
		if(context == null){
			Log.e("RulesEngine", "Error obtainig the application context when the rule action is executed");			
			throw new IllegalArgumentException("Error obtaining the application context when the rule action is executed");
		}
		
		if(data instanceof List<?>){
			List<?> list = (List<?>) data;
			for(Object object : list){
				if(object instanceof IRuleAction){
					tasks.add((IRuleAction) object);					
				}else{
					Log.e("RulesEngine", "Error executing action: Invalid types in List");
					throw new IllegalArgumentException("Invalid types in List");
				}
			}			
			
			for(final IRuleAction action : tasks){
				Log.i("RulesEngine", "*** Executing action ***");				
				executor.execute(new Runnable() {					
					@Override
					public void run() {
						action.execute(context);
					}
				});
			}
		
		}else{
			Log.e("RulesEngine", "Error executing action: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}		
		

	}

}
