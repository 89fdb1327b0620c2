/*
 * Uploads a list of items as historical states through the context service, on whatever thread
 * runs this task. When the service answers unauthorized, it refreshes the token and retries once.
 * Each handled context or REST failure becomes a SyncFailedException carrying the message. The
 * result, either the original item list or that exception, goes to the callback on a newly started
 * thread through ResultNotifier.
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

public final class HistoricalSetTask implements Runnable {
	private static final String logTag = HistoricalSetTask.class.getName();

	private Context context;
	private List<Item> items;
	private ResultCallback callback;
	private IAuthInternal auth;
    private ContextServiceFacade contextService;
	
	public HistoricalSetTask(Context context, ContextServiceFacade contextService, List<Item> items, ResultCallback callback, IAuthInternal auth) {
		this.context = context;
		this.contextService = contextService;
		this.items = items;
		this.callback = callback;
		this.auth = auth;
	}
	
    @Override
    public final void run() {
    	 try {
    	    List<Item> newItems = this.items;
    	    
	    	// An empty list skips the service call entirely and still reports success with that
	    	// empty list.
	    	if (!newItems.isEmpty()) {
	    		try {
	    			this.contextService.setHistoricalStates(this.context, newItems);
	    		} catch (ContextException e) {
	    			String msg = "Historical service setHistorical Failed: " + e.getMessage();
	    			// The log line omits the cause; the full message travels inside the thrown
	    			// exception.
	    			Log.e(logTag, "Historical service setHistorical Failed: ");
	    			throw new SyncFailedException(msg);
	    		} catch (RestException e) {
	    			// Only HTTP unauthorized triggers a token refresh; any other REST error fails
	    			// at once.
	    			if (e.getErrorCode() == IRestService.HTTP_UNAUTHORIZED) {
	    				// authorization error, try to refresh token
	    				if (this.auth.refreshToken()) {
	    					// Exactly one retry: a second failure of either kind is reported
	    					// without another refresh.
	    					try {
				    			this.contextService.setHistoricalStates(this.context, newItems);
	    					} catch (ContextException e1) {
		    	    			String msg = "Historical service setHistorical Failed: " + e1.getMessage();
		    	    			Log.e(logTag, "Historical service setHistorical Failed: ");
		    	    			throw new SyncFailedException(msg);

	    					} catch (RestException e1) {
		    	    			String msg = "Historical service setHistorical Failed: " + e1.getMessage();
		    	    			Log.e(logTag, "Historical service setHistorical Failed: ");
		    	    			throw new SyncFailedException(msg);
							}
	    				} else {
	    	    			String msg = "Historical service setHistorical Failed: Unable to refresh access token";
	    	    			Log.e(logTag, "Historical service setHistorical Failed: ");
	    	    			throw new SyncFailedException(msg);
	    				}
	    			} else {
	        			String msg = "Historical service setHistorical Failed: " + e.getMessage();
	        			Log.e(logTag, "Historical service setHistorical Failed: ");
	        			throw new SyncFailedException(msg);
	    			}
	    		}
	    	}
	    	// Reached only when the upload succeeded or was skipped; the callback receives the
	    	// same list that was passed to the constructor.
	    	this.dispatchResult(this.items);
    	 } catch (SyncFailedException e) {
    		 this.dispatchResult(e);
    	 }
    }

	private void dispatchResult(Object result) {
    	 // A new thread per result means the callback never runs on the task's thread, and its
    	 // timing relative to other tasks' callbacks is not fixed.
    	 Thread thread = new Thread(new ResultNotifier(result, this.callback));
    	 thread.start();
    }
}
