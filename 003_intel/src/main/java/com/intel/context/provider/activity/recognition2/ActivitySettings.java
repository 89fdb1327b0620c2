/*
 * Validates an activity-recognition settings Bundle once, in the constructor, and exposes the
 * resulting mode and optional activity filter through getters. applySettings checks the value
 * types, rejects unknown keys, and checks each value against the fixed MODES and ACTIVITIES tables
 * before storing anything. Any invalid Bundle throws ContextProviderException, so no object is
 * built from it.
 */
package com.intel.context.provider.activity.recognition2;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.util.ValueUtils;
import com.intel.context.exception.ContextProviderException;

import java.util.ArrayList;
import java.util.List;

public final class ActivitySettings {

    private String mode = null;
    /**
     * Stays null when no ACTIVITY_FILTER is given. Otherwise it is a list copy of the supplied
     * array, in the original order with duplicates kept.
     */
    private List<String> activityFilter = null;

    /**
     * Allowed MODE values. A missing MODE, or a null Bundle, falls back to "regular".
     */
    private static final String[] MODES = new String[] {
            "instant", "fast", "regular", "slow"
    };

    private static final String[] ACTIVITIES = new String[] {
            "biking", "walking", "running","incar", "intrain", "random", "sedentary"
    };


    public ActivitySettings(Bundle settings) throws ContextProviderException {

        applySettings(settings);
    }

    public final String getMode() {

        return mode;
    }

    public final List<String> getActivityFilter() {

        return activityFilter;
    }

    private void applySettings(Bundle settings) throws ContextProviderException {

        // Defaults are kept in locals and copied to the fields only after every check has passed.
        String mode = "regular";
        String[] activityFilter = null;

        if (settings != null) {

            // ACTIVITIES.getClass() is String[].class, so ACTIVITY_FILTER must be a string array.
            if (!ValueUtils.isTypeCompatible(settings, String.class, "MODE") ||
                    !ValueUtils.isTypeCompatible(settings, ACTIVITIES.getClass(), "ACTIVITY_FILTER")) {

                String msg = "Settings has an invalid type";
                Log.e("ActivityRecognition", msg);
                throw new ContextProviderException(msg);
            }

            // Any key besides MODE and ACTIVITY_FILTER is an error. For example, a Bundle that
            // also holds "INTERVAL" throws.
            for (String key : settings.keySet()) {
                if (!key.equals("MODE") && !key.equals("ACTIVITY_FILTER")) {
                    String msg = "Settings has an invalid option. '" + key + "' is not supported";
                    Log.e("ActivityRecognition", msg);
                    throw new ContextProviderException(msg);
                }
            }

            mode = settings.getString("MODE");
            activityFilter = settings.getStringArray("ACTIVITY_FILTER");

            if (mode == null) {
                mode = "regular";
            } else if (!ValueUtils.containsValue(mode, MODES)) {
                String msg = "Settings has an invalid value. '" + mode + "' is not supported";
                Log.e("ActivityRecognition", msg);
                throw new ContextProviderException(msg);
            }

            if (activityFilter != null) {
                for (String activity : activityFilter) {
                    // Each filter entry must be one of ACTIVITIES. For example, ["walking",
                    // "flying"] throws on "flying".
                    if (!ValueUtils.containsValue(activity, ACTIVITIES)) {
                        String msg = "Settings has an invalid value. '" + activity
                                + "' is not supported";
                        Log.e("ActivityRecognition", msg);
                        throw new ContextProviderException(msg);
                    }
                }
            }
        }

        this.mode = mode;

        if (activityFilter != null) {

            // Example: ["walking", "walking"] becomes a two-element list, and an empty array gives
            // an empty list rather than null.
            this.activityFilter = new ArrayList<String>();
            for (String activity : activityFilter) {

                this.activityFilter.add(activity);
            }
        }
    }

}
