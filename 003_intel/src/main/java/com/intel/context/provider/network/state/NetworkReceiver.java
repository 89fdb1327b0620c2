package com.intel.context.provider.network.state;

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

import com.intel.context.util.SizeConverter;
import com.intel.context.item.Network;
import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.item.network.WifiSignalStrength;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.util.TrafficFallback;
import com.intel.context.provider.network.NetworkProvider;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives information about network changes.
 */
public final class NetworkReceiver extends BroadcastReceiver {

	private Context context;

	/**
	 * The publisher for sending network updates.
	 */
	private final IProviderPublisher publisher;

	/**
	 * The time when we started the connection (We use this value to compute the
	 * online time).
	 */
	private static long connectionStartTime = 0;

	/**
	 * The total number of received bytes at the time of the connection (We use
	 * this value for computing the number of bytes received during this
	 * connection).
	 */
	private static long startRxBytes = 0;

	/**
	 * The total number of sent bytes at the time of the connection (We use this
	 * value for computing the number of bytes sent during this connection).
	 */
	private static long startTxBytes = 0;

	/**
	 * The last report time (When was the last item update sent by the receiver
	 * for filtering repeated updates).
	 */
	private static long lastReportTime = 0;

	/**
	 * The last state hash (Keeps track of the latest published update).
	 */
	private static int lastStateHash = 0;

	/**
	 * Create a new NetworkReceiver object.
	 * 
	 * @param pub
	 *            the publisher for sending network updates
	 */
	public NetworkReceiver(final IProviderPublisher pub) {
		publisher = pub;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		this.context = context;
		// Starts with empty strings and PhoneType.NONE, so fields never filled below are published
		// as empty values rather than null.
		NetworkSnapshot networkSnapshot = new NetworkSnapshot("", PhoneType.NONE, "", 0, null,
				false, 0, 0, 0);

		/* Get the active network from the connectivity manager. */
		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active. That case falls to the reset branch at the
		// bottom.
		final NetworkInfo info = conMan.getActiveNetworkInfo();

		/*
		 * Determine if the information arrived within an acceptable time window
		 * from the previous received update (to avoid dumb receiver intents).
		 */
		final Calendar calendar = Calendar.getInstance();
		final long currentDate = calendar.getTimeInMillis();

		if (info != null && info.isConnected()) {
			// Reports within timeWindow ms of the last one are dropped. With the default 120,000
			// ms, a broadcast 90 s after the last report is ignored. All state here is static and
			// so shared by every receiver instance. The traffic baseline is taken only while
			// connectionStartTime is 0, which means after startup or after a disconnect.
			if (publisher != null
					&& (currentDate - lastReportTime) > NetworkProvider.timeWindow) {
				// is this the first connection?
				if (connectionStartTime == 0) {
					/* Mark the connection start. */
					connectionStartTime = Calendar.getInstance().getTimeInMillis();

					/* Mark the total sent and received bytes. */
					startRxBytes = readRxBytes();
					startTxBytes = readTxBytes();
				}

				final TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				/* Get the required networking state information. */
				networkSnapshot.setIp(TrafficFallback.ipAddress());

				final int phoneTypeId = manager.getPhoneType();

				// Need to convert these as the getPhoneType method will return
				// an int
				// and we want PhoneType values.
				PhoneType phoneTypeEnum = PhoneType.NONE;
				// getPhoneType returns an int. It is matched by id, and NONE is kept when no
				// constant matches.
				for (final PhoneType type : PhoneType.values()) {
					if (type.getId() == phoneTypeId) {
						phoneTypeEnum = type;
						break;
					}
				}

				networkSnapshot.setPhoneType(phoneTypeEnum);

				// This is the telephony network type. It is overwritten with the TYPE_WIFI id
				// below once a wifi association is complete.
				networkSnapshot.setNetworkType(manager.getNetworkType());

				networkSnapshot.setRoamingActive(info.isRoaming());

				// When there is no cell location, the value stays the empty string set at
				// construction.
				if (manager.getCellLocation() != null) {
					networkSnapshot.setCellLocation(manager.getCellLocation()
							.toString());
				}

				networkSnapshot.setConnectionStart(connectionStartTime);

				/* Get the amount of received bytes since the connection start. */
				final long rxBytes = readRxBytes();
				// Traffic is the current total counter minus the baseline taken at connection
				// start. A negative result is discarded by the snapshot setter.
				networkSnapshot
						.setTrafficReceived((SizeConverter.bytesToMb(rxBytes
								- startRxBytes)));

				/* Get the amount of sent bytes since the connection start. */
				final long txBytes = readTxBytes();
				networkSnapshot.setTrafficSent((SizeConverter.bytesToMb(txBytes
						- startTxBytes)));

				/* Set the IP address (fall back implementation). */
				networkSnapshot.setIp(TrafficFallback.ipAddress());

				final WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				/* Get the WLAN AP state (if applicable). */
				if (wifiManager.isWifiEnabled()) {
					final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					// Wifi details are added only when the supplicant state is COMPLETED.
					// Otherwise the snapshot has no wifiConnection and no wifi fields are
					// published.
					if (wifiInfo
							.getSupplicantState() == SupplicantState.COMPLETED) {
						/* Update the network type. */
						networkSnapshot.setNetworkType(NetworkType.TYPE_WIFI
								.getNetworkTypeId());

						// SSID and security type start empty. They are filled only if the
						// connected BSSID appears in the scan results; otherwise "" maps to OPEN
						// when published.
						final WifiConnection wifiConnection = new WifiConnection(
								wifiInfo.getLinkSpeed(), "", "",
								wifiInfo.getRssi(), null);

						/* Build a dictionary of near networks. */
						final Map<String, NetworkInformation> nearNetworks = new HashMap<String, NetworkInformation>();

						final WifiInfo info2 = wifiManager.getConnectionInfo();

						for (final ScanResult scanResult : wifiManager
								.getScanResults()) {
							/* Filter-out the current AP from the near list. */
							if (info2.getBSSID() != null
									&& info2.getBSSID().equals(
											scanResult.BSSID)) {
								wifiConnection
										.setSecurityType(scanResult.capabilities);
								wifiConnection.setSsid(scanResult.SSID);
								continue;
							}

							/*
							 * Update the pair {SSID, NetworkInformation} if
							 * there is already some remembered information
							 * about that network in the dictionary.
							 */
							if (nearNetworks.containsKey(scanResult.SSID)) {
								// When several APs share one SSID, a later one replaces the stored
								// entry if its raw level is at least the level of the stored
								// entry's signal strength bucket.
								if (scanResult.level >= nearNetworks.get(
										scanResult.SSID).getSignalStrength()
										.getLevel()) {
									nearNetworks.put(scanResult.SSID,
											toNetworkInformation(scanResult));
								}
							} else {
								/* Add the new pair ({SSID, NetworkInformation}). */
								nearNetworks.put(scanResult.SSID,
										toNetworkInformation(scanResult));
							}
						}

						// Make sure we've removed the currently connected
						// SSID
						if (nearNetworks.containsKey(wifiConnection.getSsid())) {
							// The loop skipped only the exact connected BSSID. Other APs with the
							// connected SSID are removed here.
							nearNetworks.remove(wifiConnection.getSsid());
						}

						wifiConnection.setNearNetworks(new ArrayList<NetworkInformation>(
								nearNetworks.values()));
						networkSnapshot.setWifiConnection(wifiConnection);
					}
				}

				/* Call the mapping from NetworkSnapshot to context items. */
				if (publisher != null && networkSnapshot != null) {
					/* Create a new Network item to be populated. */
					final Network network = new Network();
					network.setPhoneType(networkSnapshot.getPhoneType());
					network.setNetworkType(toNetworkType(networkSnapshot
							.getNetworkType()));
					network.setRoamingActive(networkSnapshot.isRoamingActive());

					if (networkSnapshot.getCellLocation() != null) {
						// Square brackets are stripped, so "[12,34]" becomes "12,34".
						final String cell = networkSnapshot.getCellLocation()
								.replace("[", "").replace("]", "");
						network.setCellLocation(cell);
					}

					final long connectionStart = networkSnapshot
							.getConnectionStart();
					// Whole hours are truncated. For example, 5,400,000 ms (90 min) gives 1.
					final long onlineMillis = Calendar.getInstance().getTimeInMillis()
							- connectionStart;

					// This tests the static start time rather than the snapshot copy. It is 0 only
					// if no connected broadcast has set it yet.
					if (connectionStartTime > 0) {
						/*
						 * onlineTime is kept as hours (if we want minutes or
						 * seconds we have to modify the constant values).
						 */
						network.setOnlineTime((int) (onlineMillis / (60 * 60 * 1000)));
					} else {
						network.setOnlineTime(0);
					}

					network.setTrafficReceived(networkSnapshot
							.getTrafficReceived());
					network.setTrafficSent(networkSnapshot.getTrafficSent());
					network.setIp(networkSnapshot.getIp());

					/* Check for WLAN specific data. */
					if (networkSnapshot.isWifi()
							&& networkSnapshot.getWifiConnection() != null) {

						final WifiConnection wifiConnection = networkSnapshot
								.getWifiConnection();

						network.setLinkSpeed(wifiConnection.getLinkSpeed());
						network.setSsid(wifiConnection.getSsid());
						network.setSecurityType(toSecurityType(wifiConnection
								.getSecurityType()));
						network.setSignalStrength(toSignalStrength(wifiConnection
								.getRssi()));
						network.setNearNetworks(wifiConnection
								.getNearNetworks());
					}

					/* Compute the hash code for the generated context item. */
					final int stateValueHash = ItemHelper.getStateValue(network)
							.hashCode();

					/* Publish the context item. */
					if (publisher != null
							&& lastStateHash != stateValueHash) {
						// Publishing happens only when the state hash differs from the last
						// published one. States with equal hash codes are treated as unchanged,
						// but lastReportTime still advances.
						publisher.updateState(network);

						/* Update the last state hash. */
						lastStateHash = stateValueHash;
					}

					/* Update the latest report time. */
					lastReportTime = Calendar.getInstance().getTimeInMillis();
				}
			}
		} else {
			/* Reset the connection time. */
			connectionStartTime = 0;
			// Disconnected or no active network. The baseline is cleared so the next connection
			// starts fresh online time and traffic counts.
			startRxBytes = 0;
			startTxBytes = 0;
		}
	}

	/**
	 * Read the total number of bytes received.
	 * This method tries to retrieve the information using
	 * {@link TrafficStats#getTotalRxBytes()}. In case of failure it fallbacks
	 * to an alternative implementation {@link TrafficFallback#rxBytesFallback}.
	 * 
	 * @return the total number of bytes received
	 */
	private static long readRxBytes() {
		long rxBytes = TrafficStats.getTotalRxBytes();

		// UNSUPPORTED (-1) means the platform gives no counter, so the fallback reading is used
		// instead.
		if (rxBytes == TrafficStats.UNSUPPORTED) {
			rxBytes = TrafficFallback.rxBytesFallback();
		}

		return rxBytes;
	}

	/**
	 * Read the total number of bytes sent.
	 * This method tries to retrieve the information using
	 * {@link TrafficStats#getTotalTxBytes()}. In case of failure it fallbacks
	 * to an alternative implementation {@link TrafficFallback#txBytesFallback}.
	 * 
	 * @return the total number of bytes sent
	 */
	private static long readTxBytes() {
		long txBytes = TrafficStats.getTotalTxBytes();

		if (txBytes == TrafficStats.UNSUPPORTED) {
			txBytes = TrafficFallback.txBytesFallback();
		}

		return txBytes;
	}

	/**
	 * Map the context item network information from the given scan result
	 * 
	 * @param scanResult
	 *            the scan result for which this function maps the context item
	 *            network information
	 * @return the context item network information from the given scan result
	 */
	private NetworkInformation toNetworkInformation(final ScanResult scanResult) {

		return new NetworkInformation(scanResult.SSID,
				toSecurityType(scanResult.capabilities),
				toSignalStrength(scanResult.level));
	}

	/**
	 * Map from the security capabilities to the context security type.
	 * 
	 * @param securityCapabilities
	 *            security capabilities for which this methods maps the context
	 *            security type
	 * @return the context item security type or Open if the security type
	 *         does not match any of the known security types (WEP, WPA/WPA2)
	 */
	private static WifiSecurityType toSecurityType(
			final String securityCapabilities) {

		// WPA2 must be tested before WPA because "WPA2" contains "WPA". For example,
		// "[WPA2-PSK-CCMP][ESS]" maps to WPA2, and an empty string maps to OPEN.
		if (securityCapabilities.contains("WPA2")) {
			return WifiSecurityType.WIFI_SECURITY_TYPE_WPA2;
		} else if (securityCapabilities.contains("WPA")) {
			return WifiSecurityType.WIFI_SECURITY_TYPE_WPA;
		} else if (securityCapabilities.contains("WEP")) {
			return WifiSecurityType.WIFI_SECURITY_TYPE_WEP;
		} else {
			return WifiSecurityType.WIFI_SECURITY_TYPE_OPEN;
		}
	}

	/**
	 * Map from the network type Id to {@link Network} context item network type
	 * representation.
	 * 
	 * @param networkTypeId
	 *            the id for which we have to determine the named network type
	 * @return the context item network type or Unknown if the id does not
	 *         match any of the known network types (GPRS, EDGE, etc.).
	 */
	private static NetworkType toNetworkType(final int networkTypeId) {

		// The first constant with a matching id wins. Ids with no match map to TYPE_UNKNOWN.
		for (final NetworkType networkType : NetworkType.values()) {
			if (networkType.getNetworkTypeId() == networkTypeId) {
				return networkType;
			}
		}

		return NetworkType.TYPE_UNKNOWN;
	}

	/**
	 * Map from the signal level to the {@link WifiSignalStrength} representation.
	 * 
	 * @param signalLevel
	 *            the given signal level
	 * @return {@link WifiSignalStrength} representation of the given signal
	 *         level or Low if the signal level is above all the known
	 *         bounds.
	 */
	private static WifiSignalStrength toSignalStrength(final int signalLevel) {

		for (final WifiSignalStrength signalStrength : WifiSignalStrength
				.values()) {
			// This returns the first constant whose level is at or above the signal, so the
			// constants must be declared in ascending level order. A signal above every level
			// yields LOW.
			if (signalLevel <= signalStrength.getLevel()) {
				return signalStrength;
			}
		}

		return WifiSignalStrength.LOW;
	}
}
