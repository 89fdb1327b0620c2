package com.intel.context.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * SourceAccessService that needs to be extended when creating a new source Engine.
 */
public abstract class SourceAccessService extends Service {
	
	

	/**
	 * Thread that registers this source with the context framework
	 */
	class ConnectionThread extends Thread {
		// Class members
		Context context;

		// Constructor
		public ConnectionThread(Context _context) {
			// Registration runs on its own thread so onBind can return the binder without waiting
			// for the framework.
			super();
			// Store the context
			context = _context;

		}

		/**
		 * Creates the accessor and registers the source access with it
		 */
		public void run() {
			// Start creating
			Log.e("SOURCE", "New accessor created");
			try {
				// The accessor field is assigned from this thread and read in onDestroy. It stays
				// null if construction throws.
				Accessor created = new Accessor(context);
				synchronized (SourceAccessService.this) {
					if (destroyed) {
						created.disconnect();
						return;
					}
					accessor = created;
				}
				// Uses tokenUnique and sourceAccess, which onBind sets before the thread is
				// started.
				created.getPublisherInterface().RegisterContextSource(
						tokenUnique, sourceAccess);
			} catch (CFException e) {
				// Failure is only logged. The service keeps running without being registered.
				Log.e("SOURCE", "Error registering the Context Source");
				e.printStackTrace();
			}
		}
	}

	SourceAccess sourceAccess;

	String tokenUnique;
	
	// Set once the first bind has been handled
	boolean inited = false;

	@Override
	public final IBinder onBind(Intent intent) {
		
		Log.e("SOURCE", "onBind(Intent intent) method called");
		// Check if we need to create the system
		synchronized (this) {

			// Every bind after the first gets the same binder without registering again.
			if (inited)
				return mBinder;

			// The flag is set before the token is checked, so a bind with no token also blocks any
			// later registration.
			inited = true;

		}

		Intent intentOther = intent;
		// Get the unique token
		tokenUnique = intentOther.getExtras() == null ? null
				: (String) intentOther.getExtras().get("token.unique");
		// Without a token the source is not registered, and only the plain binder is returned.
		if (tokenUnique == null) {
			return mBinder;
		}

		Log.e("SOURCE", "The unique token was received");
		// Create Connection Thread
		ConnectionThread connectionThread= new ConnectionThread(getApplicationContext());
		

		// Debug
		Log.e("SOURCE", "Source connection thread just started");
		
		// Create the Source Access
		sourceAccess = new SourceAccess(this);
		
		// Start the thread to give the system time to connect
		connectionThread.start();

		// Return the binder
		return mBinder;
	}

	// Binder returned to the clients
	private final IBinder mBinder = new Binder();

	// Accessor used to register this source with the framework
	Accessor accessor;

	// Set once onDestroy has run
	boolean destroyed = false;

	public abstract void init(SourceEngineAccess sourceEngineAccess);

	public abstract void updateContext();

	public abstract boolean activateContext(SubscriptionTuplet tuple,
			DataSetIdent identifier, SourcePublisher sourcePublisher)
			throws CFException;

	public abstract boolean deactivateContext(DataSetIdent identifier)
			throws CFException;

	/**
	 * Only logs the call. It always reports success.
	 */
	public final boolean FinalizeSource() {
		Log.e("SOURCE", "FinalizeSource() was called!");
		return true;
	}

	@Override
	public final void onStart(Intent intent, int startId) {
		Log.e("SOURCE", "onStart(Intent intent, int startId) method called");
		super.onStart(intent, startId);
	}

	@Override
	public final void onLowMemory() {
		Log.e("SOURCE", "onLowMemory() method called");
		super.onLowMemory();
	}

	@Override
	public final void onRebind(Intent intent) {
		Log.e("SOURCE", "onRebind(intent) method called");
		super.onRebind(intent);
	}

	@Override
	public final void onDestroy() {
		// Disconnects from the framework once and clears the field, so a second call does nothing.
		synchronized (this) {
			destroyed = true;
			if (accessor != null) {
				accessor.disconnect();
				accessor = null;
			}
		}
		Log.e("SOURCE", "onDestroy() method called");
		super.onDestroy();
	}

	@Override
	public final void onCreate() {
		Log.e("SOURCE", "onCreate() method called");
		super.onCreate();
	}
	
	@Override
	public final boolean onUnbind(Intent intent) {
		Log.e("SOURCE", "onUnbind(Intent intent) method called");
		return super.onUnbind(intent);
	}

}
