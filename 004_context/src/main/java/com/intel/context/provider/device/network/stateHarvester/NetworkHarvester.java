package com.intel.context.provider.device.network.stateHarvester;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.intel.context.Type;
import com.intel.context.common.ConvertUtils;
import com.intel.context.item.NetworkItem;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.device.network.NetworkProvider;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief NetworkHarvester class provides the methods necessary to update the
 *        network interface states.
 * 
 */
public class NetworkHarvester extends BroadcastReceiver {

	private String TAG = "NetworkHarvester";	
	
	private IProviderPublisher mPublisher;
	private NetworkItem item;
	
	/**
	 * These are static, so the session baseline and the throttle state persist across harvester
	 * instances and provider restarts. A timeConnected of 0 means no session has started.
	 */
	private static long timeConnected = 0;
	private static long bytesReceived = 0;
	private static long bytesSent = 0;
	private static long lastTimeUpdated = 0;
	private static int lastStateHashCode = 0;
	
	public NetworkHarvester(IProviderPublisher publisher) {
		this.mPublisher = publisher;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		ConnectivityManager connectivyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivyManager.getActiveNetworkInfo();
				
		if ((networkInfo != null) && networkInfo.isConnected()) {
			
			// Throttles the work to at most once per TIME_WINDOW, whether the alarm or a
			// connectivity change triggered it.
			if ((mPublisher != null) && (Calendar.getInstance().getTimeInMillis()- lastTimeUpdated > NetworkProvider.TIME_WINDOW)) {
				
				// The first connected pass of a session records the start time and the traffic
				// counters that later deltas are measured from.
				if (timeConnected == 0) {
					timeConnected = Calendar.getInstance().getTimeInMillis();
					bytesReceived = TrafficStats.getTotalRxBytes();
					bytesSent = TrafficStats.getTotalTxBytes();
				}	
				
				this.item = new NetworkItem();
				
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				
				this.item.setPhoneType(getPhoneType(telephonyManager.getPhoneType()));	
				
				this.item.setNetworkType(getNetworkType(telephonyManager.getNetworkType()));
				
				this.item.setRoamingActive(networkInfo.isRoaming());				
				
				// getCellLocation() can be null, and the field is then left unset.
				if (telephonyManager.getCellLocation() != null) {
					this.item.setCellLocation(getCellLocation(telephonyManager.getCellLocation().toString()));	
				}	

				this.item.setOnlineTime(getHours(getTimeOnline(timeConnected)));	

				this.item.setTrafficReceived(getBytesReceived());

				this.item.setTrafficSent(getBytesSent());
				
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				
				// When the device is associated with an access point, the Wi-Fi details overwrite
				// the network type set above.
				if (wifiManager.isWifiEnabled()) {			
					getWifiInfo(wifiManager);
				}	
				
				// Publishes only when the sensed value changed since the last publish. The hash is
				// static, so it is kept across instances.
				int currentStateHashCode = this.item.getSensingValue().hashCode();
				
				if ((mPublisher != null) && (lastStateHashCode != currentStateHashCode)) {				
					mPublisher.updateState(Type.NETWORK, this.item);
					lastStateHashCode = currentStateHashCode;
				}
				
				// Set even when nothing was published, so the window also spaces out the checks.
				lastTimeUpdated = Calendar.getInstance().getTimeInMillis();             
			}	
			
		} else { // It isn't connected.
			// Disconnecting ends the session, and the next connected pass records a fresh
			// baseline.
			bytesReceived = 0;
			bytesSent = 0;	
			timeConnected = 0;	
		}
	}	
	
	/**
	 * Strips the brackets from the toString() form, e.g. "[12,34]" becomes "12,34".
	 */
	private String getCellLocation(String cellLocation) {
		cellLocation = cellLocation.replace("[", "");
		cellLocation = cellLocation.replace("]", "");
		return cellLocation;
	}
	
	/**
	 * Method responsible for transmitted mega bytes statistics.
	 * @return the amount of bytes sent in MB since the connection was established.
	 */
	private float getBytesSent() {
		long bytes = TrafficStats.getTotalTxBytes();
		// TrafficStats returns UNSUPPORTED (-1) where the statistic is not available, and 0 is
		// reported then.
		if(bytes >= 0){
			return ConvertUtils.bytesToMb(bytes - bytesSent);
		}
		return 0;
	}
	
	/**
	 * Method responsible for received mega bytes statistics.
	 * @return the amount of bytes received in MB since the connection was established.
	 */
	private float getBytesReceived() {
		long bytes = TrafficStats.getTotalRxBytes();
		// Same rule as getBytesSent(): a negative total reports 0.
		if(bytes >= 0){
			return ConvertUtils.bytesToMb(bytes - bytesReceived);
		}
		return 0;
	}

	/**
	 * Method responsible for providing the time online statistic.
	 * @param connectedTime - the time in which the device connected.
	 * @return the time online for the device.
	 */
	private long getTimeOnline(long connectedTime) {
		long connectedUntil = Calendar.getInstance().getTimeInMillis();
		long time = connectedUntil - connectedTime;
		return time;
	}

	/**
	 * Method responsible for providing the WiFi statistics.
	 * @param wifiManager - information about the state of Wi-Fi connectivity.
	 */
	private void getWifiInfo(WifiManager wifiManager) {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
		
		if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED){
		 
			// 16 maps to "WIFI" in getNetworkType().
			item.setNetworkType(getNetworkType(16));
			item.setLinkSpeed(wifiInfo.getLinkSpeed());
			//Signal Strength considering only the access point connected.
			item.setSignalStrenght(getSignalStrenght(wifiInfo.getRssi()));		
			//Nearby available access point list.
			List<ScanResult> wifiList = wifiManager.getScanResults();	
			JSONArray jArrayNearNetworks = new JSONArray();
			
			for (ScanResult scanResult : wifiList) {
				// The scan entry for the associated access point supplies the security type and
				// SSID. Every other entry goes into the nearby list.
				if (wifiInfo.getBSSID().equals(scanResult.BSSID)) {		
					item.setSecurityType(getSecurityType(scanResult.capabilities));
					item.setSsid(scanResult.SSID);
				}
				else {					
					try {
						JSONObject jdata = new JSONObject().put("ssid", 
								scanResult.SSID).put("securityType", 
										getSecurityType(scanResult.capabilities)).put(
												"signalStrenght", getSignalStrenght(scanResult.level));
						jArrayNearNetworks.put(jdata);
					} catch (JSONException e) {
						// A failed entry is logged and skipped, and the rest of the list is still
						// built.
						Log.e(TAG, e.getMessage());
					}
				}
			}			
			item.setNearNetworks(jArrayNearNetworks);
		} 
	}
	
	private String getSecurityType(String securityType) {		
		// Empty capabilities means no security. WPA2 is tested before WPA because "WPA2" also
		// contains "WPA".
		if (securityType.length() == 0) {
			return "OPEN";
		}
		if (securityType.contains("WPA2")) {
			return "WPA2";
		}
		if (securityType.contains("WPA")) {
			return "WPA";
		}
		if (securityType.contains("WEP")) {
			return "WEP";
		}
		return "UNKNOWN";
	}
	
	/**
	 * Method responsible for providing the Phone Type statistic.
	 * @param phoneType - value of the phone type.
	 * @return the name of the phone type.
	 */
	private String getPhoneType(int phoneType) {
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_GSM:
			return "GSM";
		case TelephonyManager.PHONE_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.PHONE_TYPE_SIP:
			return "SIP";
		case TelephonyManager.PHONE_TYPE_NONE:
			return "NONE";
		default:
			return "UNKNOWN";
		}
	}
	
	/**
	 * Method responsible for providing the Network Type statistic.
	 * @param networkType - value of the network type.
	 * @return the name of the network type.
	 */
	private String getNetworkType(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1XRTT";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "EHRPD";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPAP";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "IDEN";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case 16:
			return "WIFI";
		default:
			return "UNKNOWN";
		}
	}
	
	/**
	 * Method responsible for providing the Signal Strength statistics.
	 * @param signalStrength - value of the signal strength.
	 * @return the name of the signal strength.
	 */
	private String getSignalStrenght(int signalStrength) {		
		// Thresholds are RSSI in dBm, checked from the weakest up, and the first match wins.
		// Values of -40 and above return UNKNOWN.
		if (signalStrength <= -80) {
			return "VERY_LOW";
		}
		
		if (signalStrength <= -70) {
			return "LOW";
		}		
		
		if (signalStrength <= -60) {
			return "GOOD";
		}
		
		if (signalStrength <= -50) {
			return "VERY_GOOD";
		}
		
		if (signalStrength < -40) {
			return "EXCELENT";
		}
		
		return "UNKNOWN";
	}	
	
	/**
	 * Integer division truncates, so 9,000,000 ms gives 2. Returns 0 when no session has started.
	 */
	private int getHours(long mseconds) {
		if (timeConnected > 0) {
			return (int) (mseconds / (1000 * 60 * 60));
		}
		return 0;
	}
}
