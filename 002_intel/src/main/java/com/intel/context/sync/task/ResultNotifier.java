/*
 * Routes one payload to a callback: a SyncFailedException goes to onFailure, and anything else,
 * including null, goes to onResult.
 */
package com.intel.context.sync.task;

import java.io.SyncFailedException;

public final class ResultNotifier implements Runnable {
	private Object payload;
	private ResultCallback handler;
	
	public ResultNotifier(Object payload, ResultCallback handler) {
		super();
		this.payload = payload;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (payload instanceof SyncFailedException) {
            this.handler.onFailure((SyncFailedException) payload);
		} else {
			this.handler.onResult(payload);
		}
	}
}
