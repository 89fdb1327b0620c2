package com.intel.common;

import android.content.Context;
import android.provider.Settings.Secure;

/**
 * 
 * Class provides different device identifiers like: UDID, AndroidID.
 * 
 */
public final class DeviceIdProvider {

    private final Context context;
    private SecureSettingsReader settingsReader;

    public DeviceIdProvider(final Context context) {
        // Keeps the application context instead of the one passed in, so the provider does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        settingsReader = new SecureSettingsReader();
    }

    /***********************************************************************************************************************************************
     * AndroidId. The Android id is a 64-bit number (expressed as 16 hex characters) randomly generated on first collection.
     * Missing, too short or the known shared value are rejected.
     ************************************************************************************************************************************************/
    public final String getAndroidId() throws Exception {
        final String androidId = settingsReader.getSecureString(context.getContentResolver(), Secure.ANDROID_ID);

        // A null id, an id shorter than 15 characters and the one fixed value below all throw the
        // same exception, so callers cannot tell the cases apart.
        if ((androidId != null) && (androidId.length() >= 15)) {
            if (androidId.equals("9774d56d682e549c")) {
                throw new Exception("Device is not supported");
            }

            return androidId;
        }

        throw new Exception("Device is not supported");
    }
}
