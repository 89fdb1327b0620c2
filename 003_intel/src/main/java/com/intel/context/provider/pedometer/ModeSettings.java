/*
 * Validates a provider settings Bundle and extracts the pedometer mode, which is one of instant,
 * fast, regular or slow. The mode defaults to slow when the Bundle is null or has no MODE value.
 * Parsing happens once, in the constructor, and invalid input surfaces as an
 * IllegalArgumentException rather than the declared ContextProviderException.
 */
package com.intel.context.provider.pedometer;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.util.ValueUtils;
import com.intel.context.exception.ContextProviderException;

public final class ModeSettings
{

    private static final String[] VALID_MODES = {"instant", "fast", "regular", "slow"};

    private String mode = null;

    public ModeSettings(final Bundle settings) throws ContextProviderException
    {
        parseSettings(settings);
    }

    public final String getMode()
    {
        return mode;
    }

    /**
     * Stores and returns the mode, which is never null once this returns. Example: MODE "fast"
     * gives "fast", an empty Bundle gives "slow", and MODE "walk" or any extra key such as "RATE"
     * throws.
     */
    private String parseSettings(final Bundle settings)
    {
        mode = "slow";
        if (settings != null) {
            if (!ValueUtils.isTypeCompatible(settings,
                                                 String.class,
                                                 "MODE")) {
                Log.e("PedometerProvider", "Settings has an invalid type");
                throw new IllegalArgumentException("Settings has an invalid type");
            }

            for (final String option : settings.keySet()) {
                if (!option.equals("MODE")) {
                    Log.e("PedometerProvider", "Settings has an invalid option. '" + option +
                                               "' is not supported");
                    throw new IllegalArgumentException("Settings has an invalid option. '" +
                                                       option + "' is not supported");
                }
            }

            // getString gives null when the key is absent; the check below turns that into slow.
            mode = settings.getString("MODE");

            if (mode == null) {
                mode = "slow";
            }
            else if (!ValueUtils.containsValue(mode, VALID_MODES)) {
                Log.e("PedometerProvider", "Settings has an invalid value. '" + mode +
                                           "' is not supported");
                throw new IllegalArgumentException("Settings has an invalid value. '" + mode +
                                                   "' is not supported");
            }
        }

        return mode;
    }
}
