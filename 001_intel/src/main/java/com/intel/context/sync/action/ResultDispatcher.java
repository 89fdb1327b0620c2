package com.intel.context.sync.action;

import java.io.SyncFailedException;

/**
 * Runs on a background thread, decides how to deliver
 * Task result to the client
 *
 */
public final class ResultDispatcher implements Runnable {
	private Object result;
    private ResultListener callback;

    public ResultDispatcher(Object result, ResultListener callback) {
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Any SyncFailedException result goes to onFailure. Every other value, null included, goes
        // to onSuccess.
        if (result instanceof SyncFailedException) {
            callback.onFailure((SyncFailedException) result);
        } else {
            callback.onSuccess(result);
        }
    }
}
