package com.intel.context.sync.action;

import com.intel.context.sync.task.ResultCallback;

import java.io.SyncFailedException;

/**
 * Runs on a background thread, decides how to deliver
 * Task result to the client
 *
 */
public final class ResultDispatcher implements Runnable {
	private Object result;
    private ResultCallback callback;

    public ResultDispatcher(Object result, ResultCallback callback) {
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Any SyncFailedException result goes to onFailure. Every other value, null included, goes
        // to onResult.
        if (result instanceof SyncFailedException) {
            callback.onFailure((SyncFailedException) result);
        } else {
            callback.onResult(result);
        }
    }
}
