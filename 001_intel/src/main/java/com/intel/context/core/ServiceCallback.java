package com.intel.context.core;

import com.intel.context.error.ContextError;

/**
 * Callback notified when the connection to the Context SDK service is established or fails.
 */
public interface ServiceCallback {
	/**
	 * LocalServiceConnection calls at most one of these, once, and then drops the callback.
	 */
	void onSuccess(ILocalService service);
	void onError(ContextError error);

}
