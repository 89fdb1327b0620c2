package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.callbacks.ActionDispatcher;
import com.intel.context.callbacks.ActionException;
import com.intel.context.callbacks.ActionType;
import com.intel.context.core.ContextServiceError;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.audio.AudioProvider;
import com.intel.context.provider.loader.CustomProviderInfo;
import com.intel.context.provider.loader.ProviderLoader;
import com.intel.context.provider.library.LibraryLoader;
import com.intel.context.provider.location.LocationProvider;
import com.intel.context.provider.activity.ActivityProvider;
import com.intel.context.provider.standard.applications.InstalledApplicationsProvider;
import com.intel.context.provider.standard.pedometer.PedometerProvider;
import com.intel.context.exception.ContextProviderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider manager implementation for handling providers
 */
public class ProviderManager implements IProviderPublisher {

    /**
     * Class name
     */
    private static final String logTag = ProviderManager.class.getName();

    /**
     *  Map of registered providers
     */
    private static final HashMap<String, ProviderState> providers =
            new HashMap<String, ProviderState>();

    /**
     * Map of sub paths for each providers
     */
    private static final HashMap<String, ProviderPaths> providerPaths =
            new HashMap<String, ProviderPaths>();

    private ActionDispatcher triggerManager = null;

    private Context context = null;


    /**
     * The provider maps are static, so all instances share them. Standard providers are registered
     * first and custom ones after, so a custom provider with a standard identifier replaces that
     * entry. Construction only registers providers; none is started until enableProvider is
     * called.
     */
    public ProviderManager(Context context, ActionDispatcher triggerManager) {
        this.context = context;
        this.triggerManager = triggerManager;

        // Standard Providers
        registerProvider(ContextType.LOCATION, new LocationProvider());
        registerProvider(ContextType.CALL,
                new com.intel.context.provider.standard.communication.call.CallProvider());
        registerProvider(ContextType.BATTERY,
                new com.intel.context.provider.standard.battery.BatteryProvider());
        registerProvider(ContextType.APPS,
                new com.intel.context.provider.standard.applications.AppsProvider());
        registerProvider(ContextType.MUSIC,
                new com.intel.context.provider.standard.media.music.MusicProvider());
        registerProvider(ContextType.CALENDAR,
                new com.intel.context.provider.standard.calendar.CalendarProvider());
        registerProvider(ContextType.NETWORK,
                new com.intel.context.provider.standard.network.NetworkProvider());
        registerProvider(ContextType.INSTALLED_APPS, new InstalledApplicationsProvider());
        registerProvider(ContextType.CONTACTS,
                new com.intel.context.provider.standard.communication.contacts.ContactsProvider());
        registerProvider(ContextType.MESSAGE,
                new com.intel.context.provider.standard.communication.message.MessageProvider());
        registerProvider(ContextType.DEVICE_INFORMATION,
                new com.intel.context.provider.standard.device.DeviceInformationProvider());
        registerProvider(ContextType.ACTIVITY_RECOGNITION, new ActivityProvider());
        registerProvider(ContextType.AUDIO, new AudioProvider(new LibraryLoader()));
        registerProvider(ContextType.TERMINAL_CONTEXT,
                new com.intel.context.provider.standard.terminal.TerminalContextProvider());
        // LOCATION_VISITS and RATING each get their own instance, so each is enabled and stopped
        // independently.
        registerProvider(ContextType.LOCATION_VISITS,
                new com.intel.context.provider.rating.LocationVisitRatingProvider());
        registerProvider(ContextType.RATING,
                new com.intel.context.provider.rating.LocationVisitRatingProvider());

        registerProvider(ContextType.PEDOMETER,
                new PedometerProvider());

        // Custom Providers.
        loadCustomProviders();
    }

    /**
     * Loads custom providers
     */
    private void loadCustomProviders() {
        ProviderLoader loader = new ProviderLoader(context);
        ArrayList<CustomProviderInfo> customProviders = loader.loadProviders();

        for (CustomProviderInfo customProvider : customProviders) {
            Log.d(logTag, "Identified Custom Provider: " + customProvider.getName());
            String providerClassName = customProvider.getClassName();
            // Each custom provider is handled in its own try. A class that is missing or cannot be
            // constructed is logged and skipped, and the rest still load. newInstance needs an
            // accessible no-argument constructor.
            try {
                Log.d(logTag, "Registering Custom Provider: " + customProvider.getName());
                Class<?> classDescriptor = Class.forName(providerClassName);
                ContextProvider instance =
                        (ContextProvider) classDescriptor.newInstance();
                ContextType providerState = new ContextType(customProvider.getName(),
                        customProvider.getName(), customProvider.getClass());
                // Paths are recorded only when the descriptor declares them; they are what
                // findSubPaths searches.
                if (customProvider.getPaths() == null) {
                    registerProvider(providerState, instance);
                } else {
                    registerProviderWithPaths(providerState, instance, customProvider.getPaths());
                }
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Unable to find class " + providerClassName, e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Unable to acccess class " + providerClassName, e);
            } catch (InstantiationException e) {
                Log.e(logTag, "Unable to instantiate class " + providerClassName, e);
            } catch (RuntimeException e) {
                Log.e(logTag, "Unable to instantiate class " + providerClassName, e);
            }

        }
    }

    /**
     * Finds the sub paths for a provided path
     * 
     * @param path
     *            parent path
     * @return the sub paths
     */
    public static List<String> findSubPaths(String path) {

        // Scans every provider's paths for entries below the given path. The appended "/" keeps
        // "loc" from matching "location/x". The parent path and the slash after it are dropped, so
        // path "a" with entry "a/b/c" yields "b/c". With no match the result is an empty list, never
        // null.
        List<String> subPaths = new ArrayList<String>();
        for (String key : providerPaths.keySet()) {
            ProviderPaths pPaths = providerPaths.get(key);
            for (String currPath : pPaths.getPaths()) {
                if (currPath.startsWith(path + "/")) {
                    currPath = currPath.substring(path.length() + 1);
                    subPaths.add(currPath);
                }
            }
        }

        return subPaths;
    }

    /**
     * Registers a provider
     * 
     * @param providerState
     *            The state to put
     * @param provider
     *            The provider to put
     */
    private synchronized void registerProvider(ContextType providerState, ContextProvider provider) {

        // Keyed by identifier. Registering the same identifier again replaces the earlier entry
        // with a new, disabled ProviderState.
        String typeId = providerState.getIdentifier();
        Log.d(logTag, "Putting to the PROVIDERS_MAP: " + typeId);
        providers.put(typeId, new ProviderState(provider));
    }

    /**
     * Registers a provider with paths
     * 
     * @param providerState
     *            The state to put
     * @param provider
     *            The provider to put
     */
    private void registerProviderWithPaths(ContextType providerState, ContextProvider provider,
            String... paths) {
        registerProvider(providerState, provider);
        // The varargs array is copied into a new list, so the stored paths do not share the
        // caller's array.
        List<String> list = new ArrayList<String>();
        for (String path : paths) {
            list.add(path);
        }
        ProviderPaths pt = new ProviderPaths(providerState, list, "");

        providerPaths.put(providerState.getIdentifier(), pt);
    }

    /**
     * Dispatches a state update to the registered actions
     * 
     * @param state
     *            the updated item
     */
    @Override
    public final synchronized void updateState(Item state) {
        // A failing action is logged and swallowed, so the publishing provider never sees the
        // error. The method is synchronized, so updates reaching this instance are dispatched one
        // at a time.
        Log.i(logTag, "State updated: " + state.getContextType());
        try {
            triggerManager.dispatch(ActionType.STATE_UPDATE, state, null);
        } catch (ActionException e) {
            Log.e(logTag, "Error executing trigger: ", e);
        }
    }

    /**
     * This method asks for enable an specific provider.
     * 
     * @param context
     *            Current Android context
     * @param state
     *            ProviderState to ask for enable a state provider
     * @param configuration
     *            Data for configuring a state provider
     * @throws ContextProviderException
     *             when the provider cannot be enabled.
     * @throws ContextServiceError
     *             when the provider is already enabled.
     */
    public final void enableProvider(Context context, ContextType state, Bundle configuration)
            throws ContextProviderException, ContextServiceError {
        // A null type fails here. An unregistered type gets IllegalArgumentException, and one that
        // is already enabled gets ContextServiceError from ProviderState.
        if (state == null) {
            throw new IllegalArgumentException("state parameter must not be null"); // NOPMD
        }
        Log.d(logTag, "Trying to enable the provider: " + state.getIdentifier());
        ProviderState sProvider = providers.get(state.getIdentifier());
        if (sProvider != null) {
            sProvider.enable(context, this, configuration);
        } else {
            throw new IllegalArgumentException("State Provider not registered");
        }
    }

    /**
     * This method asks for disable an specific provider.
     * 
     * @param state
     *            ProviderState to ask for disable a state provider
     */
    public final void disableProvider(ContextType state) throws ContextProviderException {
        // Disabling a registered provider that is not running does nothing. Errors from stop are
        // logged by stopProvider, not thrown.
        ProviderState sProvider = providers.get(state.getIdentifier());
        if (sProvider != null) {
            stopProvider(sProvider);
        } else {
            throw new IllegalArgumentException("State Provider not registered");
        }
    }

    /**
     * Stops all providers
     */
    public final void stopAll() {
        // A provider that fails to stop is logged, and the loop goes on with the rest.
        for (ProviderState state : providers.values()) {
            stopProvider(state);
        }
    }

    /**
     * Verifies if a provider is runniong
     * 
     * @param typeId
     *            to identify the provider
     * @return a boolean indicating if the provider is running
     * @throws ContextProviderException
     *             when the type hasn't been registered
     */
    public static final boolean isProviderRunning(String typeId) throws ContextProviderException {
        // Unlike isTypeRunning, an unknown identifier is an error here rather than false.
        ProviderState sProvider = providers.get(typeId);
        if (sProvider != null) {
            return sProvider.isEnabled();
        } else {
            throw new ContextProviderException("State Provider not registered");
        }
    }

    /**
     * Stop a provider
     * 
     * @param state
     *            The provider to stop
     */
    private static void stopProvider(ProviderState state) {
        // Only enabled providers are stopped, so calling this again on a stopped provider does not
        // call stop a second time.
        try {
            if (state.isEnabled()) {
                state.disable();
            }
        } catch (ContextProviderException e) {
            Log.e(logTag, "Error stopping provider: " + e.getMessage());
        }
    }

    /**
     * This method verifies if some provider is runnig.
     * 
     * @return true if any provider is running otherwise false.
     */
    public static boolean isAnyProviderRunning() {
        for (Map.Entry<String, ProviderState> e : providers.entrySet()) {
            // Device information is left out, so when it is the only enabled provider the result
            // is still false.
            if (e.getKey().equals(ContextType.DEVICE_INFORMATION.getIdentifier())) {
                continue;
            }
            try {
                if (isProviderRunning(e.getKey()) == true) {
                    Log.d(logTag, "Provider " + e.getKey() + " is running");
                    return true;
                } else {
                    Log.d(logTag, "The provider " + e.getKey() + " is NOT running");
                }
            } catch (ContextProviderException e1) {
                Log.e(logTag, "Error verifying if providers are running");
            }
        }
        return false;
    }

    /**
     * This method indicates if a provider type is running.
     * 
     * @return True if the providers with stateType is running otherwise false.
     */
    public static boolean isTypeRunning(ContextType type) {
        boolean ret = false;
        String typeId = type.getIdentifier();
        try {
            // An unregistered type is logged and reported as not running.
            ret = isProviderRunning(typeId);
        } catch (ContextProviderException e) {
            Log.e(logTag, "Error verifying if providers are running");
        }

        return ret;
    }
}
