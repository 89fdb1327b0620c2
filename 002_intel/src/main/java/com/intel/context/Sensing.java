package com.intel.context;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.common.ContextRegistrar;
import com.intel.context.core.ILocalService;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.core.ServiceCallback;
import com.intel.context.core.ServiceConnector;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Custom;
import com.intel.context.item.Item;
import com.intel.context.provider.ProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;
import com.intel.context.sensing.SetItemCallback;
import com.intel.context.statemanager.StateManagerApi;
import com.intel.util.ContextLocator;

/**
 * Gives access to the Context Sensing Daemon: starting and stopping it, enabling sensing
 * of context types, and reading, setting or listening to context items.
 */
public final class Sensing {
    private static final String logTag = Sensing.class.getName();
    
    private ServiceConnector serviceConnector = new ServiceConnector();
    
    private Context context;
    /**
     * Static and shared by all Sensing instances. Once any instance has started the daemon, start
     * on another instance reports SERVICE_START_ERROR, and the other instances can enable sensing
     * without starting it themselves.
     */
    private static ILocalService localService;
    private SensingStatusListener statusListener;
    private InternalStartServiceCallback startCallback;
    private StateManagerApi stateManager;
    
    /**
     * Class constructor.
     *
     * @param context The application/service context from which the API is created.
     */
    public Sensing(final Context context) {
        if (context == null) throw new IllegalArgumentException("Argument 'context' cannot be null.");
        this.context = context;
        // startCallback exists from construction, so start only has to attach the InitCallback
        // before binding.
        this.startCallback = new InternalStartServiceCallback(null, null);
        this.stateManager = ContextLocator.getStateManager();
        ContextLocator.getContextProvider(this.context);
        ContextRegistrar.register(this);
    }
    
    /**
     * Class constructor.
     *
     * @param context The application/service context from which the API is created. 
     * @param statusListener Optional parameter to listen to different events fired 
     * on Context Daemon status.
     */
    public Sensing(final Context context, final SensingStatusListener statusListener) {
        if (context == null) throw new IllegalArgumentException("Argument 'context' cannot be null.");
        this.context = context;
        this.statusListener = statusListener;
        // The status listener is handed to startCallback here, which reports SERVICE_STARTED. stop
        // reports SERVICE_STOPPED through the field instead.
        this.startCallback = new InternalStartServiceCallback(this.statusListener, null);
        this.stateManager = ContextLocator.getStateManager();
        ContextLocator.getContextProvider(this.context);
        ContextRegistrar.register(this);
    }
    
    /**
     * Starts Context Daemon.
     *
     * @param callback Callback to confirm Context Daemon start or receive an error in case 
     * it fails.
     */
    public final synchronized void start(final InitCallback callback) {
        if (callback == null) throw new IllegalArgumentException("Argument 'callback' cannot be null.");
        if (localService == null) {
            try {
                // setOnInitCallback ignores null, and null was already rejected above, so the
                // callback from this call is always the one that gets the bind result.
                this.startCallback.setOnInitCallback(callback);
                this.statusListener = this.startCallback.statusListener;
                boolean bound = serviceConnector.bind(context, this.startCallback);
                // A false result is reported only through the callback. start then returns
                // normally without throwing.
                if (!bound) {
                    callback.onError(new ContextError("Error starting Context Daemon. " +
                            "Make sure you included the service reference in the app manifest.", ErrorCode.SERVICE_BOUND_ERROR));
                }
            } catch (SecurityException ex) {
                callback.onError(new ContextError(
                        "Error starting Context Daemon.", ErrorCode.SERVICE_SECURITY_ERROR));
            } catch (RuntimeException e) {
                callback.onError(new ContextError(
                        "Error starting Context Daemon.", ErrorCode.GENERIC_ERROR));
            }
        } else {
            callback.onError(new ContextError("Context Daemon already started.", ErrorCode.SERVICE_START_ERROR));
        }
    }
    
    /**
     * Stops Context Daemon.
     */
    public final synchronized void stop() {
        if (context != null && localService != null) {
            if (localService != null) {
                try {
                    // Providers are disabled before unbinding. A failure here is only logged, so
                    // unbinding still happens.
                    disableSensing();
                } catch (ContextProviderException e) {
                    Log.e(logTag, "Exception trying to disable context types sensing");
                }
                try {
                    serviceConnector.unbind(context);
                    if (statusListener != null) {
                        statusListener.onEvent(new SensingEvent(SensingEvent.Code.SERVICE_STOPPED, "Context Daemon stopped"));
                    }
                    // Cleared only when unbind did not throw. On failure the service stays marked
                    // as started, and stop can be called again.
                    localService = null;
                    // startCallback keeps its own reference to the listener, so a later start on
                    // this instance still reports SERVICE_STARTED to it.
                    statusListener = null;
                } catch (SecurityException e) {
                    Log.e(logTag, "Exception trying to stop Context Daemon.");
                    if (statusListener != null) {
                        statusListener.onFail(new ContextError("Error stopping Context Daemon", ErrorCode.SERVICE_SECURITY_ERROR));
                    }
                } catch (RuntimeException e) {
                    if (statusListener != null) {
		        statusListener.onFail(new ContextError(
				    "Error starting Context Daemon.", ErrorCode.GENERIC_ERROR));
                    }
                }
            } else
                Log.w(logTag, "There is no Context Daemon instance or the instance was not started.");
        } else {
            // Stopping when no daemon is started is a caller error. It throws instead of being
            // reported through the listener.
            throw new IllegalArgumentException("Context Daemon was not started before.");
        }
    }
    
    /**
     * Enables Context State Sensing for the specified context type.
     *
     * @param type The context type to enable sensing.
     * @param settings Optional parameter to pass configuration data to the specified Context State Provider.
     * @throws ContextProviderException Exception thrown when Context Sensing Daemon service is not started
     * or the provider cannot be enabled.
     */
    public final synchronized void enableSensing(final ContextType type, final Bundle settings) throws ContextProviderException {
        if (type == null) throw new IllegalArgumentException("Argument 'type' cannot be null.");
        if (localService != null) {
            try {
                localService.enableProvider(type, settings);
            } catch (ProviderEnableException ex) {
                Log.e(logTag, "Error");
                // Also goes to the InitCallback last given to start, through startCallback. That
                // callback can therefore get onError here even after it already got onSuccess.
                startCallback.onError(new ContextError("Error enabling provider " + type.getShortName(), ErrorCode.PROVIDER_ERROR));
                throw new ContextProviderException(ex.getMessage());
            } catch (ContextProviderException ex) {
                Log.e(logTag, "Error");
                throw new ContextProviderException("Error enabling provider - " + type.getShortName() + ex.getMessage());
            } catch (IllegalArgumentException ex) {
                Log.e(logTag, "Error enabling sensing");
                throw new IllegalArgumentException("Error enabling provider " + type.getShortName());
            }
        } else {
            Log.e(logTag, "Error enabling context type sensing. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
    }
    
    /**
     * Enables Context State Sensing for the specified custom context type.
     *
     * @param customTypeUrn The URN or alias of the custom context type to enable sensing.
     * @param settings Optional parameter to pass configuration data to the specified Context State Provider.
     * @throws ContextProviderException Exception thrown when Context Sensing Daemon service is not started
     * or the custom type is unknown.
     */
    public final synchronized void enableSensing(final String customTypeUrn, final Bundle settings) throws ContextProviderException {
        if (customTypeUrn == null) throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        ContextType type = resolveCustomType(customTypeUrn);
        enableSensing(type, settings);
    }
    
    /**
     * Disables Context State Sensing for the specified context type.
     *
     * @param type The context type to disable sensing.
     * @throws ContextProviderException Exception thrown when Context Sensing Daemon service is not started.
     */
    public final synchronized void disableSensing(final ContextType type) throws ContextProviderException {
        if (type == null) throw new IllegalArgumentException("Argument 'type' cannot be null.");
        if (localService != null) {
            try {
                localService.disableProvider(type);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error disabling context type sensing. " +
                        "Make sure the specified context type exists.");
                throw new ContextProviderException("Specified context type does not exists");
            }
        } else {
            Log.e(logTag, "Error disabling context type sensing. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
    }
    
    /**
     * Disables Context State Sensing for the specified custom context type.
     *
     * @param customTypeUrn The URN or alias of the custom context type to disable sensing.
     * @throws ContextProviderException Exception thrown when Context Sensing Daemon service is not started.
     */
    public final synchronized void disableSensing(final String customTypeUrn) throws ContextProviderException {
        if (customTypeUrn == null) throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        ContextType type = resolveCustomType(customTypeUrn);
        disableSensing(type);
    }
    
    /**
     * Disables Context State Sensing for all enabled context types.
     *
     * @throws ContextProviderException Exception thrown when Context Sensing Daemon service is not started.
     */
    public final synchronized void disableSensing() throws ContextProviderException {
        if (localService != null) {
            // stop calls this before unbinding, so sensing is turned off while the service is
            // still bound.
            localService.disableProviders();
        } else {
            Log.e(logTag, "Error disabling sensing. Please call enableSensing before disableSensing");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
    }
    
    /**
     * Adds a listener to receive event updates for the specified context type.
     *
     * @param type The context type to listen.
     * @param listener The listener interface.
     * @throws ContextProviderException Exception thrown when Context Sensing Daemon service is not started.
     */
    public final void addContextTypeListener(final ContextType type, final ContextTypeListener listener) throws ContextProviderException {
        if (type == null) throw new IllegalArgumentException("Argument 'type' cannot be null.");
        if (listener == null) throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        if (localService != null) {
            stateManager.addListener(type, listener);
        } else {
            Log.e(logTag, "Error adding context type listener. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
    }
    
    /**
     * Adds a listener to receive event updates for the specified custom context type.
     *
     * @param customTypeUrn The URN or alias of the custom context type to listen.
     * @param listener The listener interface.
     * @throws ContextProviderException Exception thrown when Context Sensing Daemon service is not started.
     */
    public final void addContextTypeListener(final String customTypeUrn, final ContextTypeListener listener) throws ContextProviderException {
        if (customTypeUrn == null) throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        if (listener == null) throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        // The daemon is checked before the type is resolved, so a missing daemon is reported even
        // when the alias is unknown.
        if (localService != null) {
            ContextType contextType = resolveCustomType(customTypeUrn);
            addContextTypeListener(contextType, listener);
        } else {
            Log.e(logTag, "Error adding context type listener. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
    }
    
    /**
     * Resolves the given custom type URN or alias to a custom context type. A valid URN is used
     * as is; otherwise it is looked up as an alias.
     * 
     * @param customTypeUrn An URN or alias representing a custom state identifier
     * @return The custom context type for the resolved identifier
     * @throws ContextProviderException If no identifier is found for the given alias
     */
    private ContextType resolveCustomType(final String customTypeUrn) throws ContextProviderException {
        String identifier = null;
        // A valid URN is used unchanged. Only other strings go through the alias lookup, and a
        // null result from it becomes a ContextProviderException.
        if (AwareClientUtils.isValidUrn(customTypeUrn)) {
            identifier = customTypeUrn;
        } else if (localService == null) {
            throw new ContextProviderException("Context Sensing Daemon not started.");
        } else {
            identifier = ProviderManager.findIdentifierByAlias(customTypeUrn);
        }
        if (null == identifier) {
            throw new ContextProviderException("Unknown customTypeUrn identifier. URN identifier must be the fully "
                    + "qualified name or the alias  of the custom state you want to listen.");
        }
        // A new ContextType is built on every call, with the identifier as both of its names and
        // Custom as the item class.
        return new ContextType(identifier, identifier, Custom.class, true, false);
    }
    
    /**
     * Removes a listener of context type event updates.
     *
     * @param listener The listener interface.
     * @throws ContextProviderException Exception thrown when the listener cannot be removed.
     */
    public final void removeContextTypeListener(final ContextTypeListener listener) throws ContextProviderException {
        if (listener == null) throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        // Unlike adding a listener, removing one does not require the daemon to be started.
        // getItem and setItem also go straight to the state manager.
        stateManager.removeListener(listener);
    }
    
    /**
     * Sets the specified context item.
     *
     * @param item The item to set.
     * @param callback The callback interface.
     * @throws ContextProviderException Exception thrown when the item cannot be set.
     */
    public final void setItem(final Item item, final SetItemCallback callback) throws ContextProviderException {
        // item and callback are passed on without null checks.
        stateManager.setItem(item, callback);
    }
    
    /**
     * Gets the persisted latest version for the specified context type.
     *
     * @param type The context type to get.
     * @param callback The callback interface.
     * @throws ContextProviderException Exception thrown when the item cannot be read.
     */
    public final void getItem(final ContextType type, final GetItemCallback callback) throws ContextProviderException {
        if (type == null) throw new IllegalArgumentException("Argument 'type' cannot be null.");
        if (callback == null) throw new IllegalArgumentException("Argument 'callback' cannot be null.");
        stateManager.getItem(type, callback);
    }
    
    /**
     * Gets the persisted latest version for the specified custom context type.
     *
     * @param customTypeUrn The URN or alias of the custom context type to get.
     * @param callback The callback interface.
     * @throws ContextProviderException Exception thrown when the custom type is unknown or the item cannot be read.
     */
    public final void getItem(final String customTypeUrn, final GetItemCallback callback) throws ContextProviderException {
        if (customTypeUrn == null) throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        ContextType contextType = resolveCustomType(customTypeUrn);
        getItem(contextType, callback);
    }
    
    /**
     * Provides Context Daemon connection help.
     */
    class InternalStartServiceCallback implements ServiceCallback {
        private InitCallback initCallback = null;
        private SensingStatusListener statusListener = null;
        
        public InternalStartServiceCallback(SensingStatusListener statusListener, InitCallback initCallback) {
            this.statusListener = statusListener;
            this.initCallback = initCallback;
        }
        
        public void setOnInitCallback(final InitCallback initCallback) {
            if (initCallback != null) {
                this.initCallback = initCallback;
            }
        }
        
        public void setOnStatusListener(final SensingStatusListener statusListener) {
            if (statusListener != null) {
                this.statusListener = statusListener;
            }
        }
        
        @Override
        public void onSuccess(final ILocalService localService) {
            // Stored before initCallback.onSuccess runs, so code in that callback can call
            // enableSensing or addContextTypeListener right away. The field is static, so every
            // Sensing instance sees this service from here on.
            Sensing.localService = localService;
            if (initCallback != null) initCallback.onSuccess();
            if (statusListener != null) {
                statusListener.onEvent(new SensingEvent(SensingEvent.Code.SERVICE_STARTED, "Context Daemon started"));
            }
        }
        
        @Override
        public void onError(ContextError error) {
            Log.e(logTag, "Error");
            if (initCallback != null) initCallback.onError(error);
        }
    }
}
