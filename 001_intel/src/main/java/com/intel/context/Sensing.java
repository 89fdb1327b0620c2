package com.intel.context;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.core.ConnectionCallback;
import com.intel.context.core.ContextServiceConnector;
import com.intel.context.core.ContextServiceError;
import com.intel.context.core.ILocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.ContextType;
import com.intel.context.item.Custom;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;
import com.intel.context.sensing.SetItemCallback;
import com.intel.context.statemanager.ContextStateManager;
import com.intel.errors.ServiceLocator;
import com.intel.context.exception.ContextProviderException;

/**
 * Context Sensing Client API.
 * <p>
 * This is the SDK initial point. The first operation is to start the Context Daemon, then you can 
 * enable context types sensing and then get and register for changes in context types.
 * <br><br>
 * The service reference must be included in the app manifest file <code>AndroidManifest.xml</code>.
 */
public final class Sensing {
	
	private static final String TAG = Sensing.class.getName();
	
	private Context context; 
	/**
	 * The connector belongs to this instance, while the bound service is static and shared by
	 * every Sensing object.
	 */
	private ContextServiceConnector connector = new ContextServiceConnector();
	private InternalStartServiceCallback serviceCallback;
	private SensingStatusListener statusListener;
	private ContextStateManager stateManager;
	
	/**
	 * This is set only in InternalStartServiceCallback.onSuccess and cleared only in stop after a
	 * successful unbind.
	 */
	private static ILocalService service;
	
	/**
	 * Create a new instance.
	 * @param context
	 * application context
	 */
	public Sensing(Context context){
		if(context == null){
			throw new IllegalArgumentException("appContext cannot be null");
		}
		
		this.context = context;
		// This constructor has no status listener; the init callback is supplied later by start.
		this.serviceCallback = new InternalStartServiceCallback(null, null);
		this.stateManager = ServiceLocator.getStateManager();
		
		// The returned client is not kept; the call happens during construction, before the
		// instance is registered.
		ServiceLocator.getContextClient(this.context);
		com.intel.common.ServiceLocator.register(this);
	}
	
	/**
	 * Create a new instance.
	 * @param context
	 * app context
	 * @param statusListener
	 * context service status listener
	 */
	public Sensing(Context context, SensingStatusListener statusListener){
		if(context == null){
			throw new IllegalArgumentException("appContext cannot be null");
		}
		
		this.context = context;
		this.statusListener = statusListener;
		this.serviceCallback = new InternalStartServiceCallback(this.statusListener, null);
		this.stateManager = ServiceLocator.getStateManager();
		
		ServiceLocator.getContextClient(this.context);
		com.intel.common.ServiceLocator.register(this);
	}
	
	/**
	 * Start Context Sensing Core
	 */
	public final synchronized void start(InitCallback initCallback) {
		// The service stays null until onSuccess runs, so this check only reflects a connection
		// that has completed.
		if(Sensing.service == null) {
			Log.i(TAG, "Starting Context Daemon"); 
			// The init callback is stored before binding so the bind result reaches it; passing
			// null keeps the callback already stored.
			try{
				//Set the callback
				this.serviceCallback.setOnInitCallback(initCallback);
				this.statusListener = this.serviceCallback.statusListener;
				
				//We bind to the service giving our service callback
				boolean connectedToService = connector.bind(this.context, this.serviceCallback);
				
				// A failed bind is reported through the init callback rather than thrown, and the
				// service stays null.
				if(!connectedToService) {
					this.serviceCallback.onError(new ContextError(
							"Error starting Context Daemon. Make sure you included the service reference in the app manifest.", 
							ErrorCode.SERVICE_BOUND_ERROR));
				}
			}catch(SecurityException excep){
				// SecurityException is caught before RuntimeException so it maps to
				// SERVICE_SECURITY_ERROR rather than GENERIC_ERROR.
				this.serviceCallback.onError(
						new ContextError("Error starting Context Daemon.", 
										 ErrorCode.SERVICE_SECURITY_ERROR));
			}catch(RuntimeException runtimeEx){
				this.serviceCallback.onError(
						new ContextError("Error starting Context Daemon.", 
								 		 ErrorCode.GENERIC_ERROR));
			}
		}else{
			//We are already connected
			Log.i(TAG, "Context Daemon already started. Skipping initialization.");
			// A second start while connected is reported as an error, not as success.
			this.serviceCallback.setOnInitCallback(initCallback);
			this.serviceCallback.onError(new ContextError("Context Daemon already started.", ErrorCode.SERVICE_START_ERROR));
		}
	}
	
	/**
	 * Stop Context Sensing
	 * @throws IllegalArgumentException
	 * if the Context Daemon was not started before
	 */
	public final synchronized void stop() {
		// Stopping without a connected service throws instead of reporting through the listener.
		if(this.context != null && Sensing.service != null) {
				if (service != null) {
					try {
						// Providers are disabled before unbinding; a failure here is only logged
						// and the unbind still goes ahead.
						disableSensing();
					} catch (ContextProviderException e) {
						Log.e(TAG, "Exception trying to disable context types sensing. " + e.getMessage());
					}
				
					try {
						connector.unbind(this.context);
						
						Log.i(TAG, "Context Daemon finished");
						
						// The listener hears SERVICE_STOPPED before it is cleared below.
						if(this.statusListener != null) {
							this.statusListener.onEvent(new SensingEvent(
												SensingEvent.Code.SERVICE_STOPPED,
												"Context Daemon stopped"));
						}
						
						// The service and listener are cleared only after a successful unbind; if
						// unbinding throws, the service stays set and stop can be called again.
						Sensing.service = null;
						this.statusListener = null;
					}catch(SecurityException excep){
						Log.e(TAG, "Exception trying to stop Context Daemon. " + excep.getMessage());
						
						if(this.statusListener != null) {
							// Unbind failures are reported through onFail and are not thrown to
							// the caller.
							this.statusListener.onFail(
								new ContextError("Error stopping Context Daemon", 
										ErrorCode.SERVICE_SECURITY_ERROR));
						}
					}catch(RuntimeException runtimeEx){
						if(this.statusListener != null) {
							this.statusListener.onFail(
									new ContextError("Error starting Context Daemon.", 
											 ErrorCode.GENERIC_ERROR));
						}
					}
				} else {
					Log.w(TAG, "There is no Context Daemon instance or the instance was not started.");
				}
		} else {
			throw new IllegalArgumentException("Context Daemon was not started before.");
		}
	}
	
	/**
	 * Enable Sensing for a known context type only
	 * @param type context type from predefined context types
	 * @param config extra configuration for the provider Bundle. Accept null as parameter. 
	 * @throws 
	 * ContextProviderException if there is a provider error
	 */
	public final synchronized void enableSensing(ContextType type, Bundle config) 
			throws ContextProviderException {
		
		if(type == null){
			throw new IllegalArgumentException("type cannot be null");
		}
		
		if (service != null) {
			try {
				// A ContextServiceError is both forwarded to the init callback through
				// serviceCallback.onError and thrown as ContextProviderException.
				service.enableProvider(type, config);
				Log.i(TAG, "Context sensing enabled for: " + type.toString());
			} catch (ContextServiceError se) {
				Log.e(TAG, "Error: " + se.getMessage());
				this.serviceCallback.onError(
						new ContextError("Error enabling provider " + type.getShortName(), 
								ErrorCode.PROVIDER_ERROR));
				throw new ContextProviderException(se.getMessage());
			} catch(ContextProviderException e) {
				Log.e(TAG, "Error: " + e.getMessage());
				// The provider's own message is replaced by one naming the type's short name; the
				// original appears only in the log.
				throw new ContextProviderException("Error enabling provider " + type.getShortName());
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error enabling sensing of specified context type. " +
								   "Make sure the context provider is available in the system. " +
								   "Root cause: " + e.getMessage());
				// The rethrown exception carries only the short name; the root cause appears only
				// in the log.
				throw new IllegalArgumentException("Error enabling provider " + type.getShortName());
			}
		} else {
			//We should notify if we try to enable context type sensing without starting client
			Log.e(TAG, "Error enabling context type sensing. Please enable Context Sensing Daemon.");
			// Enabling requires a connected daemon; nothing is queued for later.
			throw new ContextProviderException("Context Daemon not started, Please enable Context Sensing Daemon.");
		}
	}
	
	/**
	 * Enable Sensing for the context type specified by the context type uri.
	 * @param customTypeUri context type uri 
	 * @param config extra configuration for the provider Bundle. Accept null as parameter.
	 * @throws ContextProviderException if there is a provider error.
	 */
	public final synchronized void enableSensing(String customTypeUri, Bundle config) 
			throws ContextProviderException {
		
		if(customTypeUri == null){
			throw new IllegalArgumentException("customTypeUri cannot be null");
		}
		
		// The URI is used as both the name and the short name of a ContextType whose items are
		// Custom.
		ContextType customType = new ContextType(customTypeUri, customTypeUri, Custom.class);
		enableSensing(customType, config);
	}
	
	/**
	 * Disable Sensing for a specified context type
	 * @param type
	 * context type to stop sensing
	 * @throws ContextProviderException if there is a provider error
	 */
	public final synchronized void disableSensing(ContextType type) throws ContextProviderException {
		
		if(type == null){
			throw new IllegalArgumentException("type cannot be null");
		}
		
		if (service != null) {
			try {
				service.disableProvider(type);
				Log.i(TAG, "Sensing disabled for: " + type.toString());
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error disabling context type sensing. Make sure the specified context type exists.");
				// IllegalArgumentException from the service is turned into
				// ContextProviderException, so callers see one exception type.
				throw new ContextProviderException("Specified context type does not exists");
			}
		} else {
			//We should notify if we try to disable context type sensing without starting client
			Log.e(TAG, "Error disabling context type sensing. Please enable Context Sensing Daemon.");
			throw new ContextProviderException("Context Daemon not started, Please enable Context Sensing Daemon.");
		}
	}
	
	/**
	 * Disable sensing for the specified context type uri
	 * @param customTypeUri
	 * context type uri
	 * @throws 
	 * ContextProviderException if there is an error disabling the provider for the context type specified
	 */
	public final synchronized void disableSensing(String customTypeUri) throws ContextProviderException {
		// Builds the same Custom ContextType as enableSensing(String, Bundle).
		ContextType customType = new ContextType(customTypeUri, customTypeUri, Custom.class);
		disableSensing(customType);
	}
	
	
	/**
	 * Stop context sensing of all the currently enabled context types
	 * @throws 
	 * ContextProviderException if there is a provider error
	 */
	public final synchronized void disableSensing() throws ContextProviderException {
		if (service != null) {
			// Disables every enabled provider at once; stop relies on this before unbinding.
			service.disableProviders();
		} else{
			Log.e(TAG, "Error disabling sensing. Please call enableSensing before disableSensing");
			throw new ContextProviderException("Context Daemon not initialized");
		}
	}
	
	/**
	 * Add a ContextTypeListener to receive events when a new Context Item is available
	 * @param type
	 * Context Type we want to get notifications from
	 * @param listener
	 * Object implementing ContextTypeListener interface used to notify new Context Available
	 * @throws ContextProviderException
	 * if specified context type is not valid
	 */
	public final void addContextTypeListener(ContextType type, ContextTypeListener listener) 
			throws ContextProviderException{
		
		if(listener == null){
			throw new IllegalArgumentException("listener cannot be null");
		}
		
		if(type == null){
			throw new IllegalArgumentException("type cannot be null");
		}
		
		Log.i(TAG, "Adding Listener to: " + type);
		// Listener calls go straight to the state manager and do not require the daemon to be
		// started.
		this.stateManager.addListener(type, listener);
	}
	
	/**
	 * Add a listener to a context type uri
	 * @param customTypeUri
	 * @param listener
	 * @throws
	 * ContextProviderException if specified context type uri is not valid.
	 */
	public final void addContextTypeListener(String customTypeUri, ContextTypeListener listener)
			throws ContextProviderException{
		
		ContextType customType = new ContextType(customTypeUri, customTypeUri, Custom.class);
		addContextTypeListener(customType, listener);
	}
	
	/**
	 * Remove an existing ContextTypeListener
	 * @param listener
	 * Listener previously registered to be removed
	 * @throws
	 * ContextProviderException if there is a provider error
	 */
	public final void removeContextTypeListener(ContextTypeListener listener) 
			throws ContextProviderException {
		if(listener == null){
			throw new IllegalArgumentException("listener cannot be null");
		}
		
		Log.i(TAG, "Removing Listener");
		this.stateManager.removeListener(listener);
	}
	
	/**
	 * Set the current value of an Item, the value will be set for the ContextType of that Item
	 * @param item
	 * Item with the value we want to set for the ContextType obtained from that Item
	 * @param callback
	 * Callback called as soon as the value is set
	 * @throws 
	 * ContextProviderException if there is an error setting the item
	 */
	public final void setItem(Item item, SetItemCallback callback) throws ContextProviderException {
		Log.i(TAG, "Set Item");
		// Item and callback go to the state manager without checks here.
		this.stateManager.setItem(item, callback);
	}
	
	/**
	 * Obtain the current or latest value for the <b>type</b> specified.
	 * @param type
	 * Context Type item we want to get
	 * @param callback
	 * Callback that will receive data when it is ready
	 * @throws 
	 * ContextProviderException if there is an error getting the item for <b>type</b>
	 */
	public final void getItem(ContextType type, GetItemCallback callback) 
			throws ContextProviderException {
		// The type is checked before the callback, so with both null the type error is the one
		// reported.
		if(type == null){
			throw new IllegalArgumentException("type cannot be null");	
		}
		
		if(callback == null){
			throw new IllegalArgumentException("callback cannot be null");
		}
		
		Log.i(TAG, "Get Item" );
		this.stateManager.getItem(type, callback);
	}
	
	/**
	 * Obtain the current or latest value for the context type uri specified.
	 * @param customTypeUri
	 * context type uri.
	 * @param callback
	 * @throws
	 * ContextProviderException
	 */
	public final void getItem(String customTypeUri, GetItemCallback callback)
			throws ContextProviderException{
		
		// A null URI is rejected before a ContextType is built from it.
		if(customTypeUri == null){
			throw new IllegalArgumentException("customTypeUri cannot be null");
		}
		
		ContextType customType = new ContextType(customTypeUri, customTypeUri, Custom.class);
		this.getItem(customType, callback);
	}
	
	/**
	 * Internal Service Callback for internal messages communication
	 *
	 */
	class InternalStartServiceCallback implements ConnectionCallback {
		private SensingStatusListener statusListener;
		private InitCallback initCallback;
		
		public InternalStartServiceCallback(SensingStatusListener statusListener, 
									   		InitCallback initCallback) {
			this.statusListener = statusListener;
			this.initCallback = initCallback;
		}
		
		public void setOnInitCallback(InitCallback initCallback){
			// Null arguments leave the stored callback in place, so a later start(null) keeps the
			// earlier one.
			if(initCallback != null) {
				this.initCallback = initCallback;
			}
		}
		
		public void setOnStatusListener(SensingStatusListener statusListener) {
			if(statusListener != null){
				this.statusListener = statusListener;
			}
		}
		
		@Override
		public void onSuccess(ILocalService service) {
			// The static service is set before any callback fires, so handlers in onSuccess can
			// already call enableSensing.
			Sensing.service = service;
			//Fire the callback if defined
			if(this.initCallback != null) {
				this.initCallback.onSuccess();
			}
			// Notify service was started
			if(this.statusListener != null) {
				this.statusListener.onEvent(new SensingEvent(
						SensingEvent.Code.SERVICE_STARTED, 
						"Context Daemon started"));
			}
		}

		@Override
		public void onError(ContextError error) {
			// Errors are logged and forwarded to the init callback only; the status listener is
			// not notified.
			Log.e(TAG, "Context Sensing Error: " +
					error.getMessage());
			
			//Fire the callback if defined
			if(this.initCallback != null) {
				this.initCallback.onError(error);
			}
		}	
	}
}
