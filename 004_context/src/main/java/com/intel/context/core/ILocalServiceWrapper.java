package com.intel.context.core;

import android.content.Context;

/**
 * ILocalServiceWrapper.
 * <p>This interface lists the different functionalities of the Local Service Wrapper.</p>
 */
public interface ILocalServiceWrapper {

	/**
	 * startService.
	 * <p>Starts the local service.</p>
	 * @param context The Context
	 * @param callback The callback
	 * @return boolean
	 */
	public boolean bind(Context context, ServiceCallback callback);
	
	/**
	 * stopService.
	 * <p>Stops the local service.</p>
	 * @param context The Context
	 */
	public void unbind(Context context);
}
