package com.intel.context.core;

import android.content.Context;

/**
 * Instance form of LocalService's static start and stop.
 */
public class ServiceConnector implements ILocalServiceWrapper {

	@Override
	public boolean bind(Context context, ServiceCallback callback) {
		return LocalService.startService(context, callback);
	}

	@Override
	public void unbind(Context context) {
		LocalService.stopService(context);
	}

}
