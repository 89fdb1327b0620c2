package com.intel.context.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;

/* The service connection */
public final class LocalServiceConnection implements ServiceConnection {
	
	/* Listener to notify on connection/disconnection */
	private ConnectionCallback listener = null;
	/* ILocalService API */
	private ILocalService service = null;
	
	/* Constructor */
	public LocalServiceConnection(ConnectionCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public synchronized void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder argument is ignored; the service comes from LocalBinder.
		this.service = LocalBinder.getService();
		// The listener is notified once and then cleared, so a later disconnect does not also
		// report an error to it.
		if (listener != null) {
			listener.onSuccess(service);
			listener = null;
		}
	}
	
	@Override
	public synchronized void onServiceDisconnected(ComponentName arg0) {
		// onError fires only if the listener has not yet been notified.
		if (listener != null) {
			listener.onError(new ContextError("Error executing Context SDK", ErrorCode.SERVICE_START_ERROR));
			listener = null;
		}
		service = null;
	}
	
	/**
	 * Gets the service interface to Local Service if it is connected. 
	 * @return null when not connected
	 */
	public synchronized ILocalService getService() {
		return this.service;
	}
	
	/**
	 * Checks if Local Service is connected.
	 */
	public synchronized boolean isConnected() {
		// True only between a connect and the next disconnect.
		return this.service != null;
	} 

}
