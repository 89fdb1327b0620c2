package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.Type;
import com.intel.context.action.ActionId;
import com.intel.context.action.ActionTriggerException;
import com.intel.context.action.IActionTrigger;
import com.intel.context.core.StartedStateProviderException;
import com.intel.context.error.ContextProviderException;
import com.intel.context.item.Item;
import com.intel.context.provider.cxx.cdf.NativeLayerAccessWrapper;
import com.intel.context.provider.cxx.cdf.ProviderNativeContextSource;
import com.intel.context.provider.cxx.cdf.SystemWrapper;
import com.intel.context.provider.device.activity.ActivityProvider;
import com.intel.context.provider.device.applications.CurrentAppsProvider;
import com.intel.context.provider.device.applications.InstalledAppsProvider;
import com.intel.context.provider.device.battery.BatteryProvider;
import com.intel.context.provider.device.calendar.CalendarProvider;
import com.intel.context.provider.device.information.DeviceInformationProvider;
import com.intel.context.provider.device.media.music.MusicProvider;
import com.intel.context.provider.device.network.NetworkProvider;
import com.intel.context.provider.device.telephony.call.CallProvider;
import com.intel.context.provider.device.telephony.contacts.ContactsProvider;
import com.intel.context.provider.device.telephony.message.MessageProvider;
import com.intel.context.provider.location.LocationTrackingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The registry class for a map of providers and their state.
 * 
 * 
 */
public class ProviderRegistry implements IProviderPublisher {
    private static final String LOG_TAG = ProviderRegistry.class.getName();

    /**
     * this stores the state provider and the flag stating it is enabled or
     * disabled
     */
    private HashMap<Type, ProviderInfo> mProviders = new HashMap<Type, ProviderInfo>();
    /**
     * This map is static, so every ProviderRegistry shares it and each constructor puts the same
     * entries again. Only types registered with libraries or natively appear here, and both static
     * lookups below read it.
     */
    private final static HashMap<Type, ContextSourceInfo> NATIVE_PROVIDERS_MAP = new HashMap<Type, ContextSourceInfo>();
    private IActionTrigger mActionTrigger = null;

    /**
     * Registers every built-in provider without starting any. Registering the same type again
     * would replace the earlier ProviderInfo.
     */
    public ProviderRegistry(IActionTrigger actionTrigger) {
        mActionTrigger = actionTrigger;

        /**
         * Registration of providers has a specific format. If the provider has associated libraries
         * to it, it can register only using: register(Type, IStateProvider, String ... ).
         * 
         * If the library is going to be dynamically loaded, the provider has to be registered
         * using: register(Type, IStateProvider ) and the start method has to take care of loading
         * the proper library.
         * */
        register(Type.LOCATION, new LocationTrackingService());
        register(Type.CALL, new CallProvider());
        register(Type.BATTERY, new BatteryProvider());
        register(Type.APPS, new CurrentAppsProvider());
        register(Type.MUSIC, new MusicProvider());
        register(Type.CALENDAR, new CalendarProvider());
        register(Type.NETWORK, new NetworkProvider());
        register(Type.INSTALLED_APPS, new InstalledAppsProvider());
        register(Type.CONTACTS, new ContactsProvider());
        register(Type.MESSAGE, new MessageProvider());
        register(Type.DEVICE_INFORMATION, new DeviceInformationProvider());

        // This is the only registration with libraries, so it alone adds an entry to
        // NATIVE_PROVIDERS_MAP, with an empty identifier.
        register(Type.ACTIVITY_RECOGNITION, new ActivityProvider(new NativeLayerAccessWrapper(), new SystemWrapper()),
                "libActivityInstant.so", "libActivitySourceInstant.so", "libActivitySource.so");
    }

    /**
     * Types come in HashMap order, which is unspecified, and names within one type keep their
     * registration order. The result is empty when no type has libraries.
     */
    public static List<String> getNativeLibrariesNames() {
        ArrayList<String> retVal = new ArrayList<String>();
        Type type;
        for (Iterator<Type> iterator = NATIVE_PROVIDERS_MAP.keySet().iterator(); iterator.hasNext();) {
            type = iterator.next();
            retVal.addAll(NATIVE_PROVIDERS_MAP.get(type).getLibraryName());
        }
        return retVal;
    }

    /**
     * Returns the first type whose stored identifier equals the argument, or null when none does.
     * With duplicate identifiers, which type is returned depends on HashMap order.
     */
    public static Type getTypeFromIdentifier(String identifier) {
        Type retVal = null;
        Type type;
        for (Iterator<Type> iterator = NATIVE_PROVIDERS_MAP.keySet().iterator(); iterator.hasNext();) {
            type = iterator.next();
            if (NATIVE_PROVIDERS_MAP.get(type).getIdentifier().equals(identifier)) {
                retVal = type;
                break;
            }
        }
        return retVal;
    }

    /**
     * Register a state provider in the map
     * 
     * @param type
     *            the state to associate with the provider
     * @param provider
     *            the provider to register
     */
    private synchronized void register(Type type, IStateProvider provider) {
        mProviders.put(type, new ProviderInfo(provider));
    }

    /**
     * Register a state provider in the map, with libraries associated to it
     * 
     * @param type
     *            the state to associate with the provider
     * @param provider
     *            the provider to register
     */
    private void register(Type type, IStateProvider provider, String... library) {
        register(type, provider);

        // The varargs are copied into a new list, so later changes to the caller's array do not
        // reach the stored info.
        List<String> libraryNames = new ArrayList<String>();
        for (String s : library)
            libraryNames.add(s);

        NATIVE_PROVIDERS_MAP.put(type, new ContextSourceInfo(type, libraryNames, ""));

    }

    /**
     * Register a state provider in the map, with options
     * 
     * @param type
     *            the state to associate with the provider
     * @param libraryName
     *            the provider library name
     * @param options
     *            the provider options
     */
    private void registerNative(Type type, String libraryName, String identifier, String options, String publisherClass) {
        // The native source gets its library, identifier and options here. The Bundle passed to
        // start later is not used by it.
        register(type, new ProviderNativeContextSource(libraryName, identifier, options, publisherClass));

        List<String> library = new ArrayList<String>();
        library.add(libraryName);

        NATIVE_PROVIDERS_MAP.put(type, new ContextSourceInfo(type, library, identifier));
    }

    /**
     * Publish a new state
     * 
     * @param type
     *            the type of state
     * @param data
     *            the new data
     */
    @Override
    public final synchronized void updateState(Type type, Item data) {
        // The registry lock is held for the whole trigger call, so updates from different
        // providers run one at a time. Only data reaches the trigger; type is used for the log
        // line alone. A trigger failure is logged and not rethrown to the provider.
        Log.i(LOG_TAG, "State updated: " + type.toString());
        try {
            mActionTrigger.execute(ActionId.STATE_UPDATE, data);
        } catch (ActionTriggerException e) {
            Log.e(LOG_TAG, "Error executing trigger: ", e);
        }
    }

    /**
     * Enable a provider by type
     * 
     * @param type
     *            the type of the state provider we want to use
     * 
     * @param options
     *            any options the provider needs
     * @throws ContextProviderException
     *             if the provider cannot start for any reason.
     */
    public final void start(Context context, Type type, Bundle options) throws ContextProviderException,
            StartedStateProviderException {
        // This registry is passed as the publisher, so the provider's updates arrive in
        // updateState. An unregistered type throws the unchecked IllegalArgumentException, and a
        // second start throws StartedStateProviderException.
        ProviderInfo prov = mProviders.get(type);
        if (prov != null) {
            prov.start(context, this, options);
        } else
            throw new IllegalArgumentException("State Provider not registered");
    }

    /** Disable a provider */
    public final void stop(Type type) throws ContextProviderException {
        // Provider errors are logged by stopProvider and not thrown to the caller. Only an unknown
        // type throws.
        ProviderInfo prov = mProviders.get(type);
        if (prov != null)
            stopProvider(prov);
        else
            throw new IllegalArgumentException("State Provider not registered");
    }

    /** Disable all providers */
    public final void stopProviders() {
        // A failure in one provider is logged inside stopProvider, and the loop goes on with the
        // rest.
        for (ProviderInfo prov : mProviders.values()) {
            stopProvider(prov);
        }
    }

    /** Disable a provider */
    private void stopProvider(ProviderInfo prov) {

        try {
            // Providers not marked started are skipped, so a second stop after a successful one
            // does nothing.
            if (prov.isStarted()) {
                prov.stop();
            }
        } catch (ContextProviderException e) {
            Log.e(LOG_TAG, "Error stopping provider: " + e.getMessage());
        }

    }

}
