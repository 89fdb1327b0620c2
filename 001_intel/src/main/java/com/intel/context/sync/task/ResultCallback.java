package com.intel.context.sync.task;

import java.io.SyncFailedException;

/**
 * Interface definition for callbacks to be invoked when the operation performed by an asynchronous
 * Tasks has been performed. Listeners are meant to be invoked from a background thread,
 * so the listener should not assume it is running on the thread that created the task.
 * 
 */
public interface ResultCallback {
	
	/**
	 * Task has been executed successfully
	 * 
	 * @param result Task result
	 */
    void onResult(Object result);
    
    /**
     * Failure occurred while executing task 
     * 
     * @param result Exception
     */
    void onFailure(SyncFailedException result);
}
