package com.intel.context.core;

import com.intel.context.error.ContextError;

/**
 * LocalServiceStartServiceCallback.
 * <p>This interface lists callbacks for when a service starts (success and error).</p>
 * @see LocalService
 * @see LocalServiceConnection
 * @see CloudConnector
 */
public interface LocalServiceStartServiceCallback {
	
	/**
	 * onSuccess.
	 * <p>This callback is executed when the service is running correctly.</p>
	 * @param service The service proxy (bind)
	 */
	public void onSuccess(ILocalService service);
	
	/**
	 * onError.
	 * <p>This callback is executed in case of a service error.</p>
	 * @param error The service error
	 */
	public void onError(ContextError error);
}
