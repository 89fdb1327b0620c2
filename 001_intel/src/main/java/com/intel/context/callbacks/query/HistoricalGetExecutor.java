package com.intel.context.callbacks.query;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.core.ContextStates;
import com.intel.context.exception.ContextException;

/**
 * Executor for getting items from the historical CSP
 *
 */
public final class HistoricalGetExecutor implements ActionExecutor {
	
	private static final String TAG = HistoricalGetExecutor.class.getName();
	private ContextStates coreService;
	private Context context;
	
	/**
	 * Creates a new instance of the executor containing
	 * the core service which is storing the local states 
	 * and the Activity context. 
	 * @param coreService The core service used to store the result of the operation
	 * @param context The current activity context. 
	 */
	public HistoricalGetExecutor(ContextStates coreService, Context context){
		this.context = context;
		this.coreService = coreService;
	}

	@Override
	public final void execute(Object data, ActionListener callback) {		
		if(callback == null){
			Log.e(TAG, "Error using action: Invalid Listener");
			throw new IllegalArgumentException("listener cannot be null");			
		}
		
		// Null or any type other than HistoricalRequest throws IllegalArgumentException.
		if(data instanceof HistoricalRequest){
			HistoricalRequest query = (HistoricalRequest) data;
			try{				
				callback.onSuccess(coreService.fetchPage(context,query));				
			} catch (ContextException e) {
				// Only ContextException goes to onError, and only its message is kept. Runtime
				// exceptions propagate to the caller.
				callback.onError(new ActionException(e.getMessage()));
			}
		
		}else{
			Log.e(TAG, "Error using action: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}
	}

}
