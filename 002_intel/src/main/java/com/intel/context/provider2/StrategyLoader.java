/*
 * Builds a sync strategy for each context type in three fixed groups, plus six location-derived
 * types, and registers them with the CloudSyncApi passed in. loadStrategies first parses the
 * built-in provider descriptors from assets into a map keyed by context type identifier. It then
 * fills a ContextType-to-strategy map, applies each entry, and finally sets connectivity to ALL.
 * Failures to set a single strategy are logged and skipped, so the remaining ones are still
 * applied.
 */
package com.intel.context.provider2;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionManager;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class StrategyLoader {

    private static final String LOG_TAG = StrategyLoader.class.getName();
    private CloudSyncApi strategies;
    private Context context;
    private ActionManager actionManager;

    /**
     * These types get the default strategy: sensing false, with both persistent and situation set
     * to true.
     */
    private ContextType[] searchTypes = new ContextType[] {
        ContextType.SEARCH, ContextType.ROUTE, ContextType.LOCATION_VISITS, ContextType.RATING, ContextType.PRIVATE };

    /**
     * These types take their sensing flag from their descriptor, with persistent and situation
     * both false.
     */
    private ContextType[] deviceTypes = new ContextType[] {
        ContextType.CALL, ContextType.APPS, ContextType.BATTERY,
        ContextType.CONTACTS, ContextType.CALENDAR, ContextType.NETWORK, ContextType.INSTALLED_APPS,
        ContextType.DEVICE_INFORMATION, ContextType.MESSAGE, ContextType.AUDIO,
        ContextType.TERMINAL_CONTEXT };

    /**
     * Like the device types, these take their sensing flag from their descriptor, but with
     * situation set to true.
     */
    private ContextType[] locationTypes = new ContextType[] {
        ContextType.LOCATION, ContextType.MUSIC, ContextType.ACTIVITY_RECOGNITION,
        ContextType.PEDOMETER, ContextType.DEVICE_POSITION,

        // Gesture ones
        ContextType.SHAKING, ContextType.GLYPH, ContextType.INSTANT_ACTIVITY, ContextType.TAPPING,
        ContextType.GESTURE_EAR_TOUCH, ContextType.GESTURE_FLICK, ContextType.LIFT,
        ContextType.BEACONS, ContextType.USER_DEFINED_GESTURE };

    public StrategyLoader(Context context, CloudSyncApi strategies, ActionManager actionManager) {
        this.context = context;
        this.strategies = strategies;
        this.actionManager = actionManager;
    }

    /**
     * Applies sync strategies to the context types.
     */
    public final void loadStrategies() {

        // This local map shadows the strategies field; the field, the CloudSyncApi, is reached
        // below only through this.strategies.
        Map<String, ProviderConfig> strategies = this.loadBuiltInProviders();

        Map<ContextType, SyncStrategy> strategyMap = new HashMap<ContextType, SyncStrategy>();

        // The three arrays share no type, so no put here overwrites an earlier one.
        addDefaultStrategies(searchTypes, strategyMap);
        addStrategies(deviceTypes, strategies, strategyMap, false, false);
        addStrategies(locationTypes, strategies, strategyMap, false, true);

        // Special context types derived from the location.
        strategyMap.put(ContextType.PLACE,
            new TimedSyncStrategy(ContextType.LOCATION, 2, false, false, false, false, actionManager, context));
        // Each of the six derived types passes LOCATION as its first argument with a different
        // numeric value, and all four flags false.
        strategyMap.put(ContextType.GEOGRAPHIC,
            new TimedSyncStrategy(ContextType.LOCATION, 8, false, false, false, false, actionManager, context));
        strategyMap.put(ContextType.TIMEZONE,
            new TimedSyncStrategy(ContextType.LOCATION, 12, false, false, false, false, actionManager, context));
        strategyMap.put(ContextType.NEARBY_RESTAURANTS,
            new TimedSyncStrategy(ContextType.LOCATION, 10, false, false, false, false, actionManager, context));
        strategyMap.put(ContextType.WEATHER,
            new TimedSyncStrategy(ContextType.LOCATION, 14, false, false, false, false, actionManager, context));
        strategyMap.put(ContextType.DATE,
            new TimedSyncStrategy(ContextType.LOCATION, 16, false, false, false, false, actionManager, context));

        // HashMap key order is unspecified, so the strategies are set in no fixed order.
        for (ContextType type : strategyMap.keySet()) {
            try {
                this.strategies.setSyncStrategy(type, strategyMap.get(type));
            } catch (SyncException e) {
                // One rejected type only logs a warning; the loop continues with the rest.
                Log.w(LOG_TAG, "Strategy for " + type.toString() + " could not be set.");
            }
        }

        try {
            // Connectivity is set only after every per-type strategy has been attempted, and a
            // failure here is logged at error level.
            this.strategies.setConnectivityStrategy(ConnectivityStrategy.ALL);
        } catch (SyncException e) {
            Log.e(LOG_TAG, "Strategy for " + ConnectivityStrategy.ALL.toString()
                + " could not be set.");
        }
    }

    private void addStrategies(ContextType[] types, Map<String, ProviderConfig> strategies,
        Map<ContextType, SyncStrategy> map, Boolean persistent, Boolean situation) {

        for (ContextType type : types) {
            Boolean sensing;
            // The descriptor map is keyed by the string from ProviderConfig.getContextType(), so
            // this lookup only matches when that string equals the type's identifier.
            if (strategies.get(type.getIdentifier()) != null) {
                sensing = strategies.get(type.getIdentifier()).isPushToCloudSensing();
            } else {
                // A type with no descriptor defaults to sensing true, which includes every type
                // when no descriptor files could be read.
                sensing = true;
            }
            // A null source type, 0, and false are passed for every grouped type; only the last
            // three flags vary between groups.
            map.put(type, new TimedSyncStrategy(null, 0, false, sensing, persistent, situation, this.actionManager, this.context));
        }
    }

    private void addDefaultStrategies(ContextType[] types, Map<ContextType, SyncStrategy> map) {

        for (ContextType type : types) {
            map.put(type, new TimedSyncStrategy(null, 0, false, false, true, true, this.actionManager, this.context));
        }
    }

    /**
     * Reads the xml descriptor files for the built-in providers.
     */
    private Map<String, ProviderConfig> loadBuiltInProviders() {
        // Obtains an array of files under the /assets/builtinproviders directory.
        String[] fileNames = null;
        try {
            fileNames = context.getAssets().list("builtinproviders");
        } catch (IOException e1) {
            Log.e(LOG_TAG,
                    "There was an error obtaining the built-in provider xml files "
                            + "from assets directory.");
            e1.printStackTrace();
            // An empty array makes the parse loop run zero times, so an empty map is returned
            // instead of null.
            fileNames = new String[0];
        }

        // Parses the files into ProviderConfig objects.
        ProviderConfigParser parser = new ProviderConfigParser(context);
        Map<String, ProviderConfig> configs = new HashMap<String, ProviderConfig>();
        for (String fileName : fileNames) {
            try {
                // Asset paths are relative to the assets root, so each name from the listing is
                // prefixed with the same directory that was listed.
                ArrayList<ProviderConfig> list = parser.parseProviders(new StringBuilder("builtinproviders/")
                        .append(fileName).toString());
                for (ProviderConfig providerConfig : list) {
                    // Reads the context type handled by this provider and assigns it to the collection.
                    configs.put(providerConfig.getContextType(), providerConfig);
                }
            } catch (XmlPullParserException e) {
                // A file that fails to parse adds nothing, while configs from files parsed before
                // it are kept.
                Log.e(LOG_TAG, "Error translating file");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error translating file");
                e.printStackTrace();
            } catch (ContextException e) {
                // A descriptor failing verification is skipped without a stack trace, unlike the
                // two parse errors.
                Log.e(LOG_TAG, "Error verifying descriptor");
            }
        }
        return configs;
    }
}
