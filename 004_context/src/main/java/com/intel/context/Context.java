package com.intel.context;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.core.ILocalService;
import com.intel.context.core.ILocalServiceWrapper;
import com.intel.context.core.LocalServiceStartServiceCallback;
import com.intel.context.core.LocalServiceWrapper;
import com.intel.context.core.StartedStateProviderException;
import com.intel.context.error.ContextError;
import com.intel.context.error.ContextProviderException;
import com.intel.context.error.ErrorCode;

/**
 * The Context class contains the needed functions to start the Context Sensing
 * engine and use it. Developers should use the functions of this class to start
 * and interact with the Context API and start using the rich context provided
 * by this solution :).
 * 
 * To get the system up and running the init(android.content.Context,
 * OnStatusCallback) method needs to be called first with an application
 * context and a status callback.
 * 
 * To enable the sensing process calls to the enableSensing(Type, Bundle)
 * function are needed and the addListener(Type, ListenerCallback) method is
 * the one for getting the context in the app callbacks.
 */
public class Context {
	private final static String TAG = Context.class.getName();
	/**
	 * instance doubles as the initialized flag. init only starts the service while it is null, and
	 * finish sets it back to null. It is assigned before the start attempt, so a failed start
	 * still counts as started until finish.
	 */
	private static Context instance = null;
	/**
	 * Stays null until InternalStartServiceCallback.onSuccess stores the bound service. Until then
	 * the sensing and listener methods throw ContextProviderException, even after init has
	 * returned.
	 */
	private static ILocalService service = null;
	private static OnStatusCallback statusCallback = null;
	private static ILocalServiceWrapper localService = new LocalServiceWrapper();
	private static android.content.Context mContext = null;
	private static InternalStartServiceCallback mInternalCallback = null;

	/**
	 * Initialize the Context Sensing engine
	 * 
	 * @param context
	 *            Application context
	 * @param callback
	 *            Listener for status callbacks
	 */
	public static void init(android.content.Context context,
					OnStatusCallback callback) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		// A repeated init does not restart the service or replace mContext or statusCallback. It
		// reports onSuccess to the newly given callback once the service is bound, and until then
		// routes the start outcome to it.
		if (instance == null) {
			instance = new Context();
			statusCallback = callback;
			mContext = context;
			Log.i(TAG, "Starting Context SDK");
			try {
				// Built before startService so the callback exists if the service answers at once.
				// It is a non-static inner class, so it needs the outer instance created above.
				mInternalCallback = instance.new InternalStartServiceCallback(callback);
				// A false return reports SERVICE_BOUND_ERROR and a SecurityException reports
				// SERVICE_SECURITY_ERROR. Both are reported only when a callback was passed to
				// init.
				boolean noError = localService.startService(context, mInternalCallback);
				if (!noError && callback != null) {
					callback.onError(new ContextError("Error starting Context SDK. Make sure you included the service reference in the app manifest.",
									ErrorCode.SERVICE_BOUND_ERROR));
				}
			} catch (java.lang.SecurityException e) {
				if (callback != null) {
					callback.onError(new ContextError("Error starting Context SDK", ErrorCode.SERVICE_SECURITY_ERROR));
				}
			}
		} else {
			Log.i(TAG, "Context SDK already started");
			if (callback != null) {
				if (service != null) {
					callback.onSuccess();
				} else if (mInternalCallback != null) {
					mInternalCallback.setOnStatusCallback(callback);
				}
			}
		}
	}
	
	/**
	 * Set the callback to receive status notifications. A callback can be set
	 * in the init method, but can also be set with the onStatus method. The
	 * callback set here replaces the one given to init for later notifications.
	 *
	 * @param callback
	 *            Listener for status callbacks
	 */
	public static void onStatus(OnStatusCallback callback) {
		// mInternalCallback is set by init and never cleared by finish, so onStatus is still
		// accepted after finish.
		if (mInternalCallback != null) {
			// Only notifications routed through the internal callback change. statusCallback,
			// which finish uses for its error, keeps the callback given to init.
			mInternalCallback.setOnStatusCallback(callback);
		} else {
			throw new IllegalArgumentException("init should be called before onStatus method");
		}
	}

	/**
	 * You must call this function when you want to stop the Context Sensing in
	 * your application. This invocation will cause to stop all the Context
	 * Sensing process so you must be sure you want to finish before invoking
	 * this function.
	 */
	public static void finish() {
		// Since finish resets instance, a second finish without a new init throws
		// IllegalArgumentException.
		if (mContext != null && instance != null) {
			if (instance != null) {
				try {
					localService.stopService(mContext);
					Log.i(TAG, "Context SDK finished");
					// State is reset only after stopService returns. On a SecurityException it is
					// kept, so finish can be called again. mContext and mInternalCallback are
					// never reset.
					instance = null;
					service = null;
					statusCallback = null;
				} catch (java.lang.SecurityException e) {
					if (statusCallback != null) {
						statusCallback.onError(new ContextError("Error stoping Context SDK", ErrorCode.SERVICE_SECURITY_ERROR));
					}
				}
			}
		} else {
			throw new IllegalArgumentException("init should be called before finish");
		}
	}

	/**
	 * This is the method that starts the context provider. It is necessary to
	 * enable a provider in order to receive data from it. The full list of
	 * types is available in {@link Type}.
	 * 
	 * A {@link ContextProviderException} is thrown if the SDK is not
	 * initialized or the provider could not be enabled.
	 */
	public static void enableSensing(Type type, Bundle params) throws ContextProviderException {
		if (type == null) {
			throw new IllegalArgumentException("type cannot be null");
		}
		if (service != null) {
			try {
				service.enableProvider(type, params);
				Log.i(TAG, "Context sensing enabled for: " + type.toString());
			} catch (StartedStateProviderException e) {
				throw new ContextProviderException(e.getMessage());
			}
		} else {
			Log.e(TAG, "Error enabling sensing. Please call init before enableSensing");
			throw new ContextProviderException("Context SDK not initialized");
		}
	}

	/**
	 * This is the method that finishes the provider. It is necessary to finish
	 * the provider in order to stop getting updates from it.
	 */
	public static void disableSensing(Type type) throws ContextProviderException {
		if (type == null) {
			throw new IllegalArgumentException("type cannot be null");
		}
		if (service != null) {
			service.disableProvider(type);
			Log.i(TAG, "Sensing disabled for: " + type.toString());

		} else {
			Log.e(TAG, "Error disbaling sensing. Please call init before disableSensing");
			throw new ContextProviderException("Context SDK not initialized");

		}

	}

	/**
	 * This method set the listener that will receive the callbacks to notify
	 * about new context data while the this data is receiving from a specific
	 * provider. The provider is enabled if it was not already.
	 * 
	 * For the complete list of callbacks notification please see the interface
	 * documentation.
	 * 
	 */
	public static void addListener(Type type, ListenerCallback listenerCallback) throws ContextProviderException {
		if (listenerCallback == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		if (type == null) {
			throw new IllegalArgumentException("type cannot be null");
		}
		if (service != null) {
			Log.i(TAG, "Adding Listener to: " + type);
			try {
				// The provider is enabled with null params before the listener is registered. A
				// StartedStateProviderException is ignored so the listener is still added.
				service.enableProvider(type, null);
			} catch (StartedStateProviderException e) {
				// Dont care
			}
			service.getStateManager().addListener(type, listenerCallback);
		} else {
			Log.e(TAG, "Error adding listener. Please call init before disableSensing");
			throw new ContextProviderException("Context SDK not initialized");
		}

	}

	/**
	 * This function removes the listener previously set with the addListener
	 * method. This mean that no more callbacks will arrive and the listener
	 * will not be notified of any new event.
	 * 
	 * This will not stop any provider, so this last task must be done by
	 * invoking disableSensing method.
	 * 
	 */
	public static void removeListener(ListenerCallback listenerCallback) throws ContextProviderException {
		if (listenerCallback == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		if (service != null) {
			Log.i(TAG, "Removing Listener");
			service.getStateManager().removeListener(listenerCallback);
		} else {
			Log.e(TAG, "Error removing listener. Please call init before removeListener");
			throw new ContextProviderException("Context SDK not initialized");
		}
	}

	/**
	 * Private constructor to avoid creation
	 */
	private Context() {
	}

	private class InternalStartServiceCallback implements LocalServiceStartServiceCallback {
		private OnStatusCallback callback;

		public InternalStartServiceCallback(OnStatusCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(ILocalService mService) {
			// Storing the service is what lets enableSensing, disableSensing, addListener and
			// removeListener proceed.
			service = mService;
			// The field is read at call time, so a callback set through onStatus applies to every
			// later notification.
			if (callback != null) callback.onSuccess();
		}

		@Override
		public void onError(ContextError error) {
			Log.e(TAG, "Context SDK Error: " + error.getMessage());

			if (callback != null) callback.onError(error);
		}
		
		public void setOnStatusCallback(OnStatusCallback callback) {
			this.callback = callback;
		}

	}

}
