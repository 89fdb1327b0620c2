/*
 * Thin pass-through over the system Wi-Fi service: the constructor looks the service up once, and
 * each method forwards its arguments and returns the service's result unchanged.
 */
package com.intel.context.rules.action.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiManagerWrapper {
	private WifiManager wifiManager;
	
	public boolean setWifiEnabled(boolean enabled) {
		return wifiManager.setWifiEnabled(enabled);
	}
	
	public List<WifiConfiguration> getConfiguredNetworks() {
		return wifiManager.getConfiguredNetworks();
	}
	
	public boolean disconnect() {
        return wifiManager.disconnect();
	}
	
	public boolean enableNetwork(int networkId, boolean disableOthers) {
		return wifiManager.enableNetwork(networkId, disableOthers);
	}
	
	public WifiManagerWrapper(Context context) {
		super();
        // If this lookup returns null, every later call throws NullPointerException.
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}	
}
