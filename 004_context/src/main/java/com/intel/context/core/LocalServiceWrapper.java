package com.intel.context.core;

import android.content.Context;

/**
 * Instance form of LocalService's static start and stop.
 */
public class LocalServiceWrapper implements ILocalServiceWrapper {

	@Override
	public boolean startService(Context context, LocalServiceStartServiceCallback callback) {
		return LocalService.startService(context, callback);
	}

	@Override
	public void stopService(Context context) {
		LocalService.stopService(context);
	}

}
