/*
 * Thin pass-through over the system WifiManager: each method forwards its arguments to the manager
 * call of the same name and returns that call's result unchanged.
 */
package com.intel.context.rules.action.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiController {

    private WifiManager controller;

    public WifiController(Context context) {
        // The manager is looked up once here and reused by every later call.
        controller = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean setWifiEnabled(boolean enabled) {
        // Returns the manager's own success flag; no state is kept here.
        return controller.setWifiEnabled(enabled);
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return controller.getConfiguredNetworks();
    }

    public boolean disconnect() {
        return controller.disconnect();
    }

    public boolean enableNetwork(int networkId, boolean disableOthers) {
        // disableOthers is passed through as given.
        return controller.enableNetwork(networkId, disableOthers);
    }
}
