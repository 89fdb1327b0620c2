/*
 * Receives the outcome of an asynchronous token exchange: success, expiry or error.
 */
package com.intel.context.auth;

import com.intel.context.error.ContextError;

public interface AuthCallback {
	void onSuccess();
	void onExpired();
	void onError(ContextError error);
}
