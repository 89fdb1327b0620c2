/*
 * Rule action that sets the Wi-Fi state, optionally for a named network. Each execute builds a new
 * WifiManagerWrapper and WifiNetworkSwitcher from mEnabled and mSsid and calls apply.
 */
package com.intel.context.rules.action;

import android.content.Context;

import com.intel.context.rules.action.wifi.WifiNetworkSwitcher;
import com.intel.context.rules.action.wifi.WifiNetworkSwitcher.WifiManagerWrapper;

/**
 * The actions to switch wifi state.
 *
 */
public final class ChangeWifi implements IRuleAction {
    /*
    * Turnoff = false
    */
    private boolean mEnabled;
    
    /**
     * Stays null when the boolean constructor is used.
     */
    private String mSsid;

    public ChangeWifi(boolean enabled) {
        this.mEnabled = enabled;
    }

    /**
     * An SSID always implies enabled; null or empty SSIDs are rejected before the field is set.
     */
    public ChangeWifi(String ssid) {
        this(true);

        if (ssid == null || ssid.length() == 0) {
            throw new IllegalArgumentException(
                    "The ssid must be not null and length greater than 0");
        }

        mSsid = ssid;
    }

    @Override
    public void execute(Context context) {
        WifiManagerWrapper wrapper = new WifiManagerWrapper(context);
        WifiNetworkSwitcher bridge = new WifiNetworkSwitcher(wrapper, mEnabled, mSsid);

        bridge.apply();
    }
}
