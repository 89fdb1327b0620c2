package com.intel.context.sensing;

import com.intel.context.error.ContextError;

/**
 * Informs the caller about the initialization being successful.
 *
 */
public interface InitCallback {
	/**
	 * Callback called when the initialization is successful.
	 */
	public void onSuccess();
	
	/**
	 * Callback called when an error occurs.
	 * 
	 * @param error the error occurred.
	 */
	public void onError(ContextError error);
}
