/*
 * Validates a provider settings Bundle and turns it into a mode string and an optional list of
 * activity names. All checks run in the constructor, so an instance exists only when the whole
 * Bundle passed. Only MODE, a String from instant, fast, regular and slow, and ACTIVITY_FILTER, a
 * String array of known activity names, are accepted. Any other key, wrong type or unknown value
 * throws ContextProviderException, and a null Bundle or a missing MODE gives mode regular.
 */
package com.intel.context.provider.activity;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.util.BundleUtils;
import com.intel.context.exception.ContextProviderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ActivitySettings {

    private String mode = null;

    /**
     * Null when no filter was given; otherwise a new list filled from the Bundle's array, so
     * callers must handle both cases.
     */
    private List<String> activityFilter = null;

    /**
     * Names an ACTIVITY_FILTER entry must match; the array's class object also serves as the
     * expected String[] type in the type check.
     */
    private static final String[] KNOWN_ACTIVITIES = {
        "biking", "walking", "running", "incar", "intrain", "random", "sedentary"
    };

    private static final String[] MODES = {
        "instant", "fast", "regular", "slow"
    };

    public ActivitySettings(Bundle settings) throws ContextProviderException {
        parseSettings(settings);
    }

    public String getMode() {
        return mode;
    }

    public List<String> getActivityFilter() {
        return activityFilter;
    }

    private void parseSettings(Bundle settings) throws ContextProviderException {

        String mode = "regular";
        String[] activityFilter = null;

        if (settings != null) {

            // Both type checks run before the key scan, so a type failure is reported ahead of an
            // unsupported key.
            if (!(BundleUtils.hasValidType(settings, String.class, "MODE")
                    && BundleUtils.hasValidType(settings, KNOWN_ACTIVITIES.getClass(),
                    "ACTIVITY_FILTER"))) {
                Log.e("ActivityRecognition", "Settings has an invalid type");
                throw new ContextProviderException("Settings has an invalid type");
            }

            // Every key must be one of the two supported names; for example, a Bundle holding MODE
            // and DELAY throws on DELAY even when MODE is valid.
            Set<String> keys = settings.keySet();
            for (String key : keys) {
                if (!(key.equals("MODE") || key.equals("ACTIVITY_FILTER"))) {
                    Log.e("ActivityRecognition", "Settings has an invalid option. '"
                            + key + "' is not supported");
                    throw new ContextProviderException("Settings has an invalid option. '"
                            + key + "' is not supported");
                }
            }

            mode = settings.getString("MODE");
            activityFilter = settings.getStringArray("ACTIVITY_FILTER");

            // A Bundle without MODE, such as one holding only ACTIVITY_FILTER, keeps the default
            // regular.
            if (mode == null) {
                mode = "regular";
            } else {
                if (!BundleUtils.containsValue(mode, MODES)) {
                    Log.e("ActivityRecognition", "Settings has an invalid value. '"
                            + mode + "' is not supported");
                    throw new ContextProviderException("Settings has an invalid value. '"
                            + mode + "' is not supported");
                }
            }

            if (activityFilter != null) {
                // The first unknown entry aborts parsing; an empty array passes and yields an
                // empty filter list.
                for (String activity : activityFilter) {
                    if (!BundleUtils.containsValue(activity, KNOWN_ACTIVITIES)) {
                        Log.e("ActivityRecognition", "Settings has an invalid value. '"
                                + activity + "' is not supported");
                        throw new ContextProviderException("Settings has an invalid value. '"
                                + activity + "' is not supported");
                    }
                }
            }
        }

        // Fields are assigned only after every check has passed.
        this.mode = mode;

        if (activityFilter != null) {
            this.activityFilter = new ArrayList<String>();
            for (String activity : activityFilter) {
                this.activityFilter.add(activity);
            }
        }
    }
}
