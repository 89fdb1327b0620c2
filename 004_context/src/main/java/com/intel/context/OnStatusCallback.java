package com.intel.context;

import com.intel.context.error.ContextError;

/**
 * Inteface to handle start service operations
 * 
 */
public interface OnStatusCallback {
	/**
	 * The onSuccess method will be called when the service is started
	 */
	public void onSuccess();

	/**
	 * The onError method is called when an error occurs while starting or
	 * stopping the service.
	 * 
	 * @param error
	 *            see {@link ContextError} for more information
	 */
	public void onError(ContextError error);

}
