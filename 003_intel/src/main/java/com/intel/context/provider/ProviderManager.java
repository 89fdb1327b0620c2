/*
 * Keeps a registry from context-type identifier to ProviderWrapper and routes enable, disable and
 * running queries to the matching wrapper. The constructor registers a fixed set of built-in
 * providers and then custom providers found by CustomProviderLoader. Custom providers with
 * dependencies are also recorded, so getProviderNames can list their native libraries per ABI.
 * Both maps are static, so every instance shares them, and a later construction replaces existing
 * wrappers with fresh, disabled ones. Providers publish readings back through updateState, which
 * hands them to the trigger manager.
 */
package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.core.ProviderEnableException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.audio.AudioProvider;
import com.intel.context.provider.activity.recognition2.FallbackActivityProvider;
import com.intel.context.provider.apps.InstalledAppsProvider;
import com.intel.context.provider.apps.TaskMonitorProvider;
import com.intel.context.provider.calendar.CalendarProvider;
import com.intel.context.provider.device.DeviceProvider;
import com.intel.context.provider.cache.CacheProvider;
import com.intel.context.provider.network.NetworkProvider;
import com.intel.context.provider.pedometer.FallbackProvider;
import com.intel.context.provider.power.PowerStateProvider;
import com.intel.context.provider.calls.CallStateProvider;
import com.intel.context.provider.contacts.ContactsStateProvider;
import com.intel.context.provider.sms.SmsStateProvider;
import com.intel.context.provider.builtin.terminal.TerminalContextProvider;
import com.intel.context.provider.custom.CustomProviderInfo;
import com.intel.context.provider.custom.CustomProviderLoader;
import com.intel.context.provider.cxx.cdf.SystemWrapper;
import com.intel.context.provider.location.LocationProvider;
import com.intel.context.provider.unsupported.UnsupportedLocationProvider;
import com.intel.context.trigger.TriggerException;
import com.intel.context.trigger.TriggerManager;
import com.intel.context.trigger.TriggerType;
import com.intel.context.exception.ContextProviderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderManager implements IProviderPublisher {

    /**
     * Receives every state update that providers publish; set once in the constructor.
     */
    private TriggerManager trigger = null;
    private Context context = null;
    
    private static final String TAG = ProviderManager.class.getName();
    /**
     * Keyed by ContextType identifier. A repeated identifier replaces the earlier wrapper without
     * stopping it.
     */
    private static final HashMap<String, ProviderWrapper> wrappers = new HashMap<String, ProviderWrapper>();
    /**
     * Filled only by registerProviderWithDependencies, so built-in providers never appear here.
     */
    private static final HashMap<String, ProviderDescriptor> customProviderInfo = new HashMap<String, ProviderDescriptor>();

    public ProviderManager(Context context, TriggerManager trigger) {
        this.context = context;
        this.trigger = trigger;

        registerProvider(ContextType.LOCATION, new LocationProvider());
        registerProvider(ContextType.CALL, new CallStateProvider());
        registerProvider(ContextType.BATTERY, new PowerStateProvider());
        registerProvider(ContextType.APPS, new TaskMonitorProvider());
        registerProvider(ContextType.MUSIC, new CacheProvider());
        registerProvider(ContextType.CALENDAR, new CalendarProvider());
        registerProvider(ContextType.NETWORK, new NetworkProvider());
        registerProvider(ContextType.INSTALLED_APPS, new InstalledAppsProvider());
        registerProvider(ContextType.CONTACTS, new ContactsStateProvider());
        registerProvider(ContextType.MESSAGE, new SmsStateProvider());
        registerProvider(ContextType.DEVICE_INFORMATION, new DeviceProvider());
        registerProvider(ContextType.ACTIVITY_RECOGNITION, new FallbackActivityProvider());
        registerProvider(ContextType.AUDIO, new AudioProvider(new SystemWrapper()));
        registerProvider(ContextType.TERMINAL_CONTEXT, new TerminalContextProvider());
        // LOCATION_VISITS and RATING each get their own instance and wrapper, so their enabled
        // states are independent.
        registerProvider(ContextType.LOCATION_VISITS, new UnsupportedLocationProvider());
        registerProvider(ContextType.RATING, new UnsupportedLocationProvider());
        registerProvider(ContextType.PEDOMETER, new FallbackProvider());

        // Runs after all built-ins are registered. A failure for one custom provider is logged and
        // the rest are still loaded.
        loadCustomProviders();
    }

    private void loadCustomProviders() {
        final CustomProviderLoader loader = new CustomProviderLoader(context);
        for (CustomProviderInfo info : loader.getProviders()) {
            Log.d(TAG, "Identified Custom Provider: " + info.getName());
            String className = info.getClassName();
            try {
                // Registering each custom provider
                Log.d(TAG, "Registering Custom Provider: " + info.getName());
                // The class is loaded by name and created through its no-argument constructor. A
                // class that is not an IStateProvider throws ClassCastException, which the
                // RuntimeException handler catches, so that entry is logged and skipped while the
                // loop continues.
                Class<?> clazz = Class.forName(className);
                IStateProvider provider = (IStateProvider) clazz.newInstance();
                ContextType customType = new ContextType(info.getName(), info.getName(), info.getClass());
                // Only providers that declare dependencies are recorded in customProviderInfo and
                // so reach getProviderNames.
                if (info.getDependencies() == null) {
                    registerProvider(customType, provider);
                } else {
                    registerProviderWithDependencies(customType, provider, info.getDependencies());
                }
            }
            catch (ClassNotFoundException e) {
                Log.e(TAG, "Unable to find class " + className, e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to acccess class " + className, e);
            }
            catch (InstantiationException e) {
                Log.e(TAG, "Unable to instantiate class " + className, e);
            }
            catch (RuntimeException e) {
                Log.e(TAG, "Unable to instantiate class " + className, e);
            }
        }
    }
    
    // Returns the dependency entries prefixed with "<abi>/", without that prefix
    public static List<String> getProviderNames(final String abi) {
        // Example: with abi 'x86', a dependency 'x86/libfoo.so' yields 'libfoo.so', while
        // 'armeabi/libfoo.so' or a bare 'libfoo.so' is skipped. The result is empty until some
        // ProviderManager has registered custom providers with dependencies.
        final List<String> names = new ArrayList<String>();
        for (final String type : customProviderInfo.keySet()) {
            for (final String deps : customProviderInfo.get(type).getDependencies()) {
                if (deps.startsWith(abi + "/")) {
                    names.add(deps.substring(deps.indexOf("/") + 1));
                }
            }
        }
        return names;
    }

    /**
     * Synchronized on this instance only while the map is static, so it orders registrations made
     * through one manager.
     */
    private synchronized void registerProvider(final ContextType type, final IStateProvider provider) {
        String key = type.getIdentifier();
        Log.d(ProviderManager.TAG, "Putting to the PROVIDERS_MAP: "+key);
        ProviderManager.wrappers.put(key, new ProviderWrapper(provider));
    }
    
    /**
     * Registers the provider first, then stores a descriptor holding the dependencies copied into
     * a new ArrayList and an empty string as the third argument.
     */
    private void registerProviderWithDependencies(ContextType type, IStateProvider provider, String... deps) {
        registerProvider(type, provider);
        List<String> depList = new ArrayList<String>();
        for (String dep : deps) {
            depList.add(dep);
        }
        customProviderInfo.put(type.getIdentifier(), new ProviderDescriptor(type, depList, ""));
    }
    
    /**
     * Providers receive this manager as their publisher in ProviderWrapper.start and report
     * through here. Each item goes to the trigger manager as a STATE_UPDATE with no extra data,
     * and trigger failures are logged rather than passed back to the provider.
     */
    public final synchronized void updateState(final Item state) {
        Log.i(ProviderManager.TAG, "State updated: " + state.getContextType());
        try {
            this.trigger.execute(TriggerType.STATE_UPDATE, state, null);
        } catch (TriggerException e) {
            Log.e(ProviderManager.TAG, "Error executing trigger: ", e);
        }
    }

    /**
     * A null or unregistered state throws the unchecked IllegalArgumentException. Starting an
     * enabled provider throws ProviderEnableException.
     */
    public final void enableProvider(final Context context, final ContextType state, final Bundle bundle) throws ContextProviderException, ProviderEnableException {
        if (state == null) {
            throw new IllegalArgumentException("state parameter must not be null");
        }
        Log.d(ProviderManager.TAG, "Trying to enable the provider: "+state.getIdentifier());
        final ProviderWrapper wrapper = ProviderManager.wrappers.get(state.getIdentifier());
        if (wrapper != null) {
            // The wrapper starts the provider with this manager as publisher and marks it enabled
            // only if start returns normally.
            wrapper.start(context, this, bundle);
            return;
        }
        else {
            throw new IllegalArgumentException("State Provider not registered");
        }
    }

    /**
     * A null state throws NullPointerException from getIdentifier, and an unregistered one throws
     * IllegalArgumentException. Disabling a provider that is not enabled does nothing, and a stop
     * failure is logged by stopProvider, not thrown.
     */
    public final void disableProvider(final ContextType state) throws ContextProviderException {
        final ProviderWrapper wrapper = ProviderManager.wrappers.get(state.getIdentifier());
        if (wrapper != null) {
            stopProvider(wrapper);
            return;
        }
        throw new IllegalArgumentException("State Provider not registered");
    }

    /**
     * Stops every enabled wrapper, DEVICE_INFORMATION included; if one fails it is logged and the
     * rest are still stopped.
     */
    public final void disableAllProviders() {
        for (final ProviderWrapper wrapper : ProviderManager.wrappers.values()) {
            stopProvider(wrapper);
        }
    }

    /**
     * Unlike the ContextType overload, an unregistered identifier throws here.
     */
    public static final boolean isProviderRunning(final String state) throws ContextProviderException {
        final ProviderWrapper wrapper = ProviderManager.wrappers.get(state);
        if (wrapper != null) {
            return wrapper.isEnabled();
        }
        else {
            throw new ContextProviderException("State Provider not registered");
        }
    }

    /**
     * Skipping disabled wrappers means stopping the same provider twice is harmless.
     */
    private static void stopProvider(final ProviderWrapper wrapper) {
        try {
            if (wrapper.isEnabled()) {
                wrapper.stop();
            }
        }
        catch (final ContextProviderException e) {
            Log.e(ProviderManager.TAG, "Error stopping provider: "+e.getMessage());
        }
    }

    // The DEVICE_INFORMATION provider is not counted
    public static boolean isAnyProviderRunning() {
        // Stops at the first running provider. For example, with DEVICE_INFORMATION and LOCATION
        // enabled it returns true, but with only DEVICE_INFORMATION enabled, as right after
        // LocalService starts, it returns false.
        boolean found = false;
        for (final Map.Entry<String, ProviderWrapper> entry : wrappers.entrySet()) {
            if (entry.getKey().equals(ContextType.DEVICE_INFORMATION.getIdentifier())) {
                continue;
            }
            try {
                if (isProviderRunning(entry.getKey())) {
                    found = true;
                    Log.d(ProviderManager.TAG, "Provider " + entry.getKey() + " is running");
                    break;
                } else {
                    Log.d(ProviderManager.TAG, "The provider " + entry.getKey() + " is NOT running");
                }
            }
            catch (ContextProviderException e) {
                Log.e(ProviderManager.TAG, "Error verifying if providers are running");
            }
        }
        return found;
    }

    /**
     * Returns false both for a stopped provider and for an identifier that is not registered; a
     * null type throws NullPointerException.
     */
    public static boolean isProviderRunning(final ContextType type) {
        boolean result = false;
        try {
            result = isProviderRunning(type.getIdentifier());
        } catch (final ContextProviderException e) {
            Log.e(ProviderManager.TAG, "Error verifying if providers are running");
        }
        return result;
    }
}
