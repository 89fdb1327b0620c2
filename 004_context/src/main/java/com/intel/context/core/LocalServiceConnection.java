/*
 * Bridges Android binding to the ServiceCallback. On connect it takes the service from the
 * LocalBinder and reports success; on disconnect it clears the service so isBound turns false.
 */
package com.intel.context.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;

public class LocalServiceConnection implements ServiceConnection {

	/**
	 * Used at most once: it is cleared after either onSuccess or onError, so a disconnect after a
	 * successful connect reports no error.
	 */
	private ServiceCallback mcallback = null;
	private ILocalService mService = null;
	
	public LocalServiceConnection(ServiceCallback callback) {
		this.mcallback = callback;
	}
	
	@Override
	public synchronized void onServiceConnected(ComponentName className, IBinder service) {
		LocalBinder binder = (LocalBinder) service;
        mService = binder.getService();
        if (mcallback != null) {
        	mcallback.onSuccess(mService);
        	mcallback = null;
        }
    }

	@Override
	public synchronized void onServiceDisconnected(ComponentName className) {
		if (mcallback != null) {
			mcallback.onError(new ContextError("Error executing Context SDK", ErrorCode.SERVICE_START_ERROR));
			mcallback = null;
        }
		// After this, isBound is false and the next startService binds again.
		mService = null;
	}
	
	public synchronized ILocalService getService() {
		return this.mService;
	}
	
	public synchronized boolean isBound() {
		// Bound means a service reference is held; the reference is set on connect and cleared on
		// disconnect.
		if (mService != null) {
			return true;
		}
		else {
			return false;
		}
	}
}
