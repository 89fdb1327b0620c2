/*
 * Turns Wi-Fi on or off and, when an SSID is given, disconnects and enables the matching saved
 * network on a background thread, so apply returns without waiting.
 */
package com.intel.context.rules.action.wifi;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.util.List;

public final class WifiNetworkSwitcher {
	private final String logTag = WifiNetworkSwitcher.class.getSimpleName();
	
	private WifiManagerWrapper wifiController;
	private boolean enabled;
	private String ssid;
	
	
	public WifiNetworkSwitcher(WifiManagerWrapper wifiController, boolean enabled, String ssid) {
		super();
		
		// A non-empty SSID requires enabled to be true; a null or empty SSID only switches the
		// Wi-Fi state.
		if (ssid != null && ssid.length() > 0) {
			if (!enabled) {
				throw new IllegalArgumentException("When specified a ssid the enabled parameter must be set to TRUE");
			}
			
		}
		
		this.wifiController = wifiController;
		this.enabled = enabled;
		this.ssid = ssid;
	}
	
	public final void apply() {
		// With a null controller, apply does nothing.
		if (wifiController != null) {
			wifiController.setWifiEnabled(enabled);
			
			if (ssid != null && ssid.length() > 0) {
				Thread thread = new Thread(new SsidReconnectTask());
				thread.start();
			}
			
			
			
		}
	}
	
  final class SsidReconnectTask implements Runnable {
    
		public final void run() {
			wifiController.disconnect();
			// Wait until the configured networks are available
			int retries = 0;
			List<WifiConfiguration> networks = wifiController.getConfiguredNetworks();
			// Retries up to three times, 1.5 s apart, so at most 4.5 s of sleep while the list is
			// null; an interrupt is only logged and polling goes on.
			while (networks == null && retries < 3) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					Log.e(logTag, e.getMessage());
				}
				networks = wifiController.getConfiguredNetworks();
				retries ++;
			}
			
			networks = 
					wifiController.getConfiguredNetworks();
			if (networks != null) {
			
				for (WifiConfiguration conf:networks) {
				  // Quotes are stripped from the stored SSID before the case-insensitive compare;
				  // each match is enabled with all other networks disabled.
				  String clearedConfSsid = conf.SSID.replaceAll("\"", "");
					if  (
					    clearedConfSsid.equalsIgnoreCase(ssid)) {
						wifiController.enableNetwork(conf.networkId, true);
					}
				}
			}
		}
		
    
  }
}
