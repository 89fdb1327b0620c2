package com.intel.common;

import android.content.ContentResolver;
import android.provider.Settings.Secure;

/**
 * 
 * Class provides a single method which wraps the call to Secure.getString
 */
public class SecureSettingsReader {

    /**
     * Returns null when the setting is not present.
     */
    public String getSecureString(ContentResolver cr, String name) {
        return Secure.getString(cr, name);
    }

}
