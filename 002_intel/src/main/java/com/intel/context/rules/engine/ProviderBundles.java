/*
 * Fixed table of provider settings Bundles, one map per rule operation mode, plus a polling
 * interval in seconds for each mode. Everything is built once in the static initializer. getBundle
 * picks the map matching the mode and returns the stored Bundle for a context type, or null when
 * there is none; AutoSensingConductor passes that result to enableProvider. All state is static,
 * so the instance from getInstance or the constructor carries no data of its own.
 */
package com.intel.context.rules.engine;

import android.os.Bundle;

import com.intel.context.RuleManager;
import com.intel.context.item.ContextType;

import java.util.HashMap;
import java.util.Map;

public final class ProviderBundles {
    private static ProviderBundles instance;
    /**
     * Created at its declaration, which must stay above the static block. Static initializers run
     * in source order, so moving this declaration below the block would replace the filled map
     * with an empty one.
     */
    private static HashMap<ContextType, Bundle> fastBundles = new HashMap<ContextType, Bundle>();
    private static HashMap<ContextType, Bundle> regularBundles;
    private static HashMap<ContextType, Bundle> slowBundles;
    /**
     * Seconds per mode, read through getIntervalSeconds.
     */
    private static Map<RuleManager.RULE_OPERATION_MODE, Integer> modeIntervals;

    /**
     * Public, and it overwrites the shared instance on every call, so getInstance returns
     * whichever instance was built last; none of them holds per-instance state.
     */
    public ProviderBundles() {
        instance = this;
    }

    public static ProviderBundles getInstance() {
        if (instance == null) {
            instance = new ProviderBundles();
        }
        return instance;
    }

    public static Bundle getBundle(RuleManager.RULE_OPERATION_MODE mode, ContextType key) {
        Bundle globalBundle = null; // null means no settings for this provider
        HashMap<ContextType, Bundle> bundle = null;

        // A mode with no case here leaves bundle null, and the method returns null.
        switch (mode) {
        case FAST:
            bundle = fastBundles;
            break;
        case REGULAR:
            bundle = regularBundles;
            break;
        case ECONOMY:
            bundle = slowBundles;
            break;
        }

        if (bundle == null) {
            return globalBundle;
        }

        // Returns the stored Bundle itself, so a caller that edits it changes the settings seen by
        // every later call for that mode and type.
        if (bundle.containsKey(key)) {
            globalBundle = bundle.get(key);
        }

        return globalBundle;
    }

    public static Integer getIntervalSeconds(RuleManager.RULE_OPERATION_MODE mode) {
        // Null for any mode never put in the map. The three shown are 1800 s (30 min), 3600 s (1
        // h) and 43200 s (12 h).
        return modeIntervals.get(mode);
    }

    /*
     * Provider settings for each rule operation mode,
     * used when a rule enables a provider automatically.
     */
    static {
        // Each entry gets its own new Bundle before the variable is reused. Putting values without
        // a fresh Bundle would make two types share, and overwrite, one Bundle.
        Bundle ped = new Bundle();
        ped.putString("MODE", "fast");
        fastBundles.put(ContextType.PEDOMETER, ped);

        Bundle audio = new Bundle();
        audio.putLong("INTERVAL", 20);
        fastBundles.put(ContextType.AUDIO, audio);

        Bundle ar = new Bundle();
        ar.putString("MODE", "fast");
        fastBundles.put(ContextType.ACTIVITY_RECOGNITION, ar);

        Bundle app = new Bundle();
        // MONITOR_INTERVAL is stored with putInt for some types and putLong for others. Keep the
        // type when editing, since Bundle getters return the default when the stored type differs.
        app.putInt("MONITOR_INTERVAL", 3000);
        fastBundles.put(ContextType.APPS, app);

        ped = new Bundle();
        ped.putInt("MONITOR_INTERVAL", 60000);
        ped.putString("OPERATION_MODE", "FULL_MODE");
        // Held in ped although it is the BATTERY entry; only the map key decides which provider
        // receives it.
        fastBundles.put(ContextType.BATTERY, ped);

        Bundle location = new Bundle();
        location.putInt("MONITOR_INTERVAL", 15000);
        location.putString("OPERATION_MODE", "FULL_MODE");
        fastBundles.put(ContextType.LOCATION, location);

        app = new Bundle();
        app.putInt("SCAN_INTERVAL", 3000);
        app.putInt("MONITOR_INTERVAL", 7000);
        fastBundles.put(ContextType.BEACONS, app);

        Bundle cal = new Bundle();
        // The trailing comments show these MONITOR_INTERVAL values are in milliseconds: 900000 /
        // 60000 = 15 min.
        cal.putLong("MONITOR_INTERVAL", 900000); // 15 min
        fastBundles.put(ContextType.CALENDAR, cal);

        Bundle call = new Bundle();
        call.putInt("RINGS_PER_NOTIFICATION", 2);
        fastBundles.put(ContextType.CALL, call);

        app = new Bundle();
        app.putLong("MONITOR_INTERVAL", 3600000); // 1h
        fastBundles.put(ContextType.CONTACTS, app);

        app = new Bundle();
        app.putLong("MONITOR_INTERVAL", 600000); // 10min
        fastBundles.put(ContextType.NETWORK, app);


        // The regular and economy maps list the same eleven types as fast. A type missing from one
        // map would get a null bundle only in that mode.
        regularBundles = new HashMap<ContextType, Bundle>();

        ped = new Bundle();
        ped.putString("MODE", "regular");
        regularBundles.put(ContextType.PEDOMETER, ped);

        audio = new Bundle();
        audio.putLong("INTERVAL", 120);
        regularBundles.put(ContextType.AUDIO, audio);

        ar = new Bundle();
        ar.putString("MODE", "regular");
        regularBundles.put(ContextType.ACTIVITY_RECOGNITION, ar);

        app = new Bundle();
        app.putInt("MONITOR_INTERVAL", 10000);
        regularBundles.put(ContextType.APPS, app);

        ped = new Bundle();
        ped.putInt("MONITOR_INTERVAL", 120000);
        ped.putString("OPERATION_MODE", "MEDIUM_MODE");
        regularBundles.put(ContextType.BATTERY, ped);

        location = new Bundle();
        location.putInt("MONITOR_INTERVAL", 60000);
        location.putString("OPERATION_MODE", "MEDIUM_MODE");
        regularBundles.put(ContextType.LOCATION, location);

        app = new Bundle();
        app.putInt("SCAN_INTERVAL", 5000);
        app.putInt("MONITOR_INTERVAL", 25000);
        regularBundles.put(ContextType.BEACONS, app);

        cal = new Bundle();
        cal.putLong("MONITOR_INTERVAL", 1800000); // 30 min
        regularBundles.put(ContextType.CALENDAR, cal);

        call = new Bundle();
        call.putInt("RINGS_PER_NOTIFICATION", 3);
        regularBundles.put(ContextType.CALL, call);

        app = new Bundle();
        app.putLong("MONITOR_INTERVAL", 10800000); // 3h
        regularBundles.put(ContextType.CONTACTS, app);

        app = new Bundle();
        app.putLong("MONITOR_INTERVAL", 1800000); // 30min
        regularBundles.put(ContextType.NETWORK, app);

        slowBundles = new HashMap<ContextType, Bundle>();

        ped = new Bundle();
        ped.putString("MODE", "slow");
        slowBundles.put(ContextType.PEDOMETER, ped);

        audio = new Bundle();
        audio.putLong("INTERVAL", 3600);
        slowBundles.put(ContextType.AUDIO, audio);

        ar = new Bundle();
        ar.putString("MODE", "slow");
        slowBundles.put(ContextType.ACTIVITY_RECOGNITION, ar);

        app = new Bundle();
        app.putInt("MONITOR_INTERVAL", 20000);
        slowBundles.put(ContextType.APPS, app);

        ped = new Bundle();
        // BATTERY keeps 120000 in both regular and economy; only OPERATION_MODE differs between
        // the two.
        ped.putInt("MONITOR_INTERVAL", 120000);
        ped.putString("OPERATION_MODE", "ECONOMIZER_MODE");
        slowBundles.put(ContextType.BATTERY, ped);

        location = new Bundle();
        location.putInt("MONITOR_INTERVAL", 120000);
        location.putString("OPERATION_MODE", "ECONOMIZER_MODE");
        slowBundles.put(ContextType.LOCATION, location);

        app = new Bundle();
        // Economy BEACONS scans more often than fast (1000 against 3000), while its monitor
        // interval grows to 119000.
        app.putInt("SCAN_INTERVAL", 1000);
        app.putInt("MONITOR_INTERVAL", 119000);
        slowBundles.put(ContextType.BEACONS, app);

        cal = new Bundle();

        cal.putLong("MONITOR_INTERVAL", 3600000); // 1h
        slowBundles.put(ContextType.CALENDAR, cal);

        call = new Bundle();

        call.putInt("RINGS_PER_NOTIFICATION", 4);
        slowBundles.put(ContextType.CALL, call);

        app = new Bundle();
        app.putLong("MONITOR_INTERVAL", 21600000); // 6h
        slowBundles.put(ContextType.CONTACTS, app);

        app = new Bundle();
        app.putLong("MONITOR_INTERVAL", 7200000); // 2h
        slowBundles.put(ContextType.NETWORK, app);

        modeIntervals = new HashMap<RuleManager.RULE_OPERATION_MODE, Integer>();
        // These are the only three modes given an interval.
        modeIntervals.put(RuleManager.RULE_OPERATION_MODE.FAST, 1800);
        modeIntervals.put(RuleManager.RULE_OPERATION_MODE.REGULAR, 3600);
        modeIntervals.put(RuleManager.RULE_OPERATION_MODE.ECONOMY, 43200);
    }
}
