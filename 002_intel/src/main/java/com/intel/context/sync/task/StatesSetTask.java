/*
 * Writes a list of items as current context states through the context service, retrying once
 * after a token refresh when the service answers unauthorized. The outcome, either the original
 * list or a SyncFailedException, goes to the callback on a new thread through ResultNotifier. Any
 * other exception thrown inside run, including a runtime one, is also wrapped as a
 * SyncFailedException, so the callback gets a failure instead of the task ending silently.
 */
package com.intel.context.sync.task;

import android.content.Context;
import android.util.Log;

import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.item.Item;
import com.intel.internal.communication.IRestService;

import java.io.SyncFailedException;
import java.util.List;

public class StatesSetTask implements Runnable {
	private static final String logTag = StatesSetTask.class.getName();

	private Context context;
	private List<Item> items;
	private ResultCallback callback;
	private IAuthInternal auth;
    private ContextServiceFacade contextService;
	
	public StatesSetTask(Context context, ContextServiceFacade contextService, List<Item> items, ResultCallback callback, IAuthInternal auth) {
		this.context = context;
		this.contextService = contextService;
		this.items = items;
		this.callback = callback;
		this.auth = auth;
	}

    @Override
    public final void run() {
    	 try {
    	    List<Item> syncItems = this.items;
    	    
	    	// An empty list makes no service call and reports success with that empty list.
	    	if (!syncItems.isEmpty()) {
	    		try {
	    			this.contextService.setContextStates(this.context, syncItems);
	    		} catch (ContextException e) {
	    			String msg = "Sensing setStates Failed: " + e.getMessage();
	    			Log.e(logTag, "Sensing setStates Failed");
	    			throw new SyncFailedException(msg);
	    		} catch (RestException e) {
	    			// Only HTTP unauthorized leads to a refresh; other REST errors fail
	    			// immediately.
	    			if (e.getErrorCode() == IRestService.HTTP_UNAUTHORIZED) {
	    				// authorization error, try to refresh token
	    				if (this.auth.refreshToken()) {
	    					// One retry only: a second failure of either kind is reported without
	    					// another refresh.
	    					try {
				    			this.contextService.setContextStates(this.context, syncItems);
	    					} catch (ContextException e1) {
		    	    			String msg = "Sensing setStates Failed: " + e1.getMessage();
		    	    			Log.e(logTag, "Sensing setStates Failed");
		    	    			throw new SyncFailedException(msg);
	    					} catch (RestException e1) {
		    	    			String msg = "Sensing setStates Failed: " + e1.getMessage();
		    	    			Log.e(logTag, "Sensing setStates Failed");
		    	    			throw new SyncFailedException(msg);
							}
	    				} else {
	    	    			String msg = "Sensing setStates Failed: Unable to refresh access token";
	    	    			Log.e(logTag, "Sensing setStates Failed");
	    	    			throw new SyncFailedException(msg);
	    				}
	    			} else {
	        			String msg = "Sensing setStates Failed: " + e.getMessage();
	        			Log.e(logTag, "Sensing setStates Failed");
	        			throw new SyncFailedException(msg);
	    			}
	    		}
	    	}
	    	// Success hands back the same list object that was given to the constructor.
	    	this.dispatchResult(this.items);
    	 } catch (SyncFailedException e) {
    		 this.dispatchResult(e);
    	 } catch (Exception e) {
    		 // Only the message is carried over, so the original exception type and stack trace
    		 // are not kept in what the callback receives.
    		 this.dispatchResult(new SyncFailedException(e.getMessage()));
    	 }
    }
    
	private void dispatchResult(Object result) {
   	 // A separate thread delivers the result, so callback code never runs on the thread executing
   	 // this task.
   	 Thread thread = new Thread(new ResultNotifier(result, this.callback));
   	 thread.start();
   }
}
