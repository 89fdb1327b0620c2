/*
 * Turns connectivity broadcasts into published network state items. onReceive reads the active
 * network. While a connection stays up and the report window has passed, it fills a
 * NetworkSnapshot from telephony data, traffic counters and, on a completed Wi-Fi link, the scan
 * results. It then copies the snapshot into a Network item and publishes it only when the item's
 * state hash differs from the last one published. The session start, byte baselines, last report
 * time and last hash are static, so every receiver instance shares them. A broadcast seen while
 * disconnected clears the session.
 */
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

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.Network;
import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.network2.NetworkProvider;
import com.intel.context.provider.network.NetworkStats;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.util.SizeConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Receives broadcast messages sent when the network connection state changes.
 */
public final class NetworkReceiver extends BroadcastReceiver {

    /**
     * The context of the last received broadcast.
     */
    private Context context;
    /**
     * The publisher used to publish network updates.
     */
    private final IProviderPublisher publisher;

    /**
     * The timestamp of the beginning of a session.
     */
    private static long sessionStart = 0;

    /**
     * Received bytes at the start of the session.
     */
    private static long rxBaseline = 0;

    /**
     * Sent bytes at the start of the session.
     */
    private static long txBaseline = 0;

    /**
     * The time of last report.
     */
    private static long lastReportTime = 0;

    /**
     * Private attribute used to control last time the state was received based
     * on state hash.
     */
    private static int lastStateHash = 0;

    /**
     * Create a new network receiver.
     * 
     * @param toPublisher
     *            the publisher used to publish updates from this manager
     */
    public NetworkReceiver(final IProviderPublisher toPublisher) {
        this.publisher = toPublisher;
    }

    @Override
    public void onReceive(final Context appContext, final Intent intent) {
        this.context = appContext;
        // Starts from empty values: connection start 0 and traffic 0.0f; the code below overwrites
        // only what it can read.
        NetworkSnapshot state = new NetworkSnapshot("", PhoneType.NONE, "", 0, null, false, 0, 0.0f, 0.0f);
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        final long nowTime = Calendar.getInstance().getTimeInMillis();

        // Connected
        if (info != null && !(info != null && !info.isConnected())) {

            // Throttles reports: with a window of 120000 ms, a broadcast 90 s after the last
            // report returns at the else branch without resetting the session.
            if (this.publisher != null && (nowTime - lastReportTime) > NetworkProvider.timeWindow) {

                // Start the session if it has not started yet.
                if (sessionStart == 0) {
                    // The first report of a connection fixes the start time and the byte counters
                    // that later traffic figures are measured against.
                    sessionStart = Calendar.getInstance().getTimeInMillis();
                    rxBaseline = readRxBytes();
                    txBaseline = readTxBytes();
                }

                TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                state.setIp(NetworkStats.getIpAddress());
                state.setPhoneType(parseType(tel.getPhoneType()));

                state.setNetworkType(tel.getNetworkType());
                state.setRoamingActive(info.isRoaming());

                if (tel.getCellLocation() != null) {
                    state.setCellLocation(tel.getCellLocation().toString());
                }

                state.setConnectionStart(sessionStart);

                // Traffic is the growth of the counters since the baseline, converted to MB; a
                // negative difference, as when the counters fall below the baseline, is ignored by
                // the snapshot setter and leaves 0.0f.
                state.setTrafficReceived(SizeConverter.bytesToMb(readRxBytes() - rxBaseline));
                state.setTrafficSent(SizeConverter.bytesToMb(readTxBytes() - txBaseline));
                // The IP address is read again.
                state.setIp(NetworkStats.getIpAddress());

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Only a fully associated link counts as Wi-Fi; its type code replaces the
                    // telephony network type read earlier, which makes isWifi() true further down.
                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        state.setNetworkType(AwareClientUtils.networkTypeToCode(NetworkType.WIFI));

                        // SSID and security start empty and are filled by buildNearNetworks only
                        // if a scan result matches the connected BSSID.
                        WifiConnection wifiConnection = new WifiConnection(wifiInfo.getLinkSpeed(), "", "",
                                wifiInfo.getRssi(), null);
                        wifiConnection.setNearNetworks(buildNearNetworks(wifiManager, wifiConnection));

                        state.setWifiConnection(wifiConnection);
                    }
                }
                
                if (publisher != null && state != null) {

                    Network networkState = new Network();

                    // Copy the snapshot into the network item.
                    networkState.setPhoneType(state.getPhoneType());
                    // Converts the integer code back to the NetworkType used by the published
                    // item.
                    networkState.setNetworkType(AwareClientUtils.networkTypeFromCode(state.getNetworkType()));
                    networkState.setRoamingActive(state.isRoamingActive());

                    // Strip the brackets from the cell location.
                    if (state.getCellLocation() != null) {
                        // Removes the square brackets, so "[1,2,3]" becomes "1,2,3".
                        String location = state.getCellLocation().replace("[", "");
                        location = location.replace("]", "");
                        networkState.setCellLocation(location);
                    }

                    // Connection Start timestamp.
                    long startTime = state.getConnectionStart();
                    long now = Calendar.getInstance().getTimeInMillis();
                    // Elapsed whole hours, truncated: 5,400,000 ms since the session start gives
                    // 1.
                    int totalOnlineTime = (int) ((now - startTime) / 3600000);
                    networkState.setOnlineTime(sessionStart > 0 ? totalOnlineTime : 0);
                    networkState.setTrafficReceived(state.getTrafficReceived());
                    networkState.setTrafficSent(state.getTrafficSent());
                    networkState.setIp(state.getIp());

                    if (state.isWifi() && state.getWifiConnection() != null) {

                        WifiConnection wifi = state.getWifiConnection();
                        networkState.setLinkSpeed(wifi.getLinkSpeed());
                        networkState.setSsid(wifi.getSsid());
                        networkState.setSecurityType(parseSecurityType(wifi.getSecurity()));
                        networkState.setSignalStrength(AwareClientUtils.signalStrengthFromLevel(wifi.getSignalStrength()));
                        networkState.setNearNetworks(wifi.getNearNetworks());
                    }

                    // Only the hash of the item's state value is compared, so an unchanged network
                    // does not publish again.
                    int actualStateHash = ItemHelper.getStateValue(networkState).hashCode();

                    if (publisher != null && lastStateHash != actualStateHash) {
                        publisher.updateState(networkState);
                        lastStateHash = actualStateHash;
                    }

                    // The report time advances even when publishing was skipped because the hash
                    // matched.
                    lastReportTime = Calendar.getInstance().getTimeInMillis();
                }
            } else {
                return;
            }
        } else {
            // Disconnected or no active network: clearing the session makes the next connected
            // report take new baselines. The last report time and hash are kept.
            rxBaseline = 0;
            txBaseline = 0;
            sessionStart = 0;
        }
    }

    /**
     * Returns the rxBytes.
     */
    private static long readRxBytes() {
        // Uses the platform's total counter and falls back to NetworkStats when the platform
        // reports it as unsupported.
        long rx = TrafficStats.getTotalRxBytes();

        if (rx == TrafficStats.UNSUPPORTED) {
            rx = NetworkStats.getRxBytes();
        }
        return rx;
    }

    /**
     * Returns the txBytes.
     */
    private static long readTxBytes() {
        // Same fallback as readRxBytes, for sent bytes.
        long tx = TrafficStats.getTotalTxBytes();

        if (tx == TrafficStats.UNSUPPORTED) {
            tx = NetworkStats.getTxBytes();
        }
        return tx;
    }

    /**
     * Build the near networks.
     * 
     * @param wifiManager
     *            - the manager
     * @param networkConnection
     *            - the network connection
     * @return the near networks
     */
    private ArrayList<NetworkInformation> buildNearNetworks(final WifiManager wifiManager,
            final WifiConnection networkConnection) {
        // Keyed by SSID, so several access points that share a name collapse into one entry.
        HashMap<String, NetworkInformation> nearNetworksSet = new HashMap<String, NetworkInformation>();
        WifiInfo info = wifiManager.getConnectionInfo();

        for (ScanResult scannedNetwork : wifiManager.getScanResults()) {
            // in case we are in the network
            if (info.getBSSID() != null && info.getBSSID().equals(scannedNetwork.BSSID)) {
                // The scan entry of the connected access point supplies the connection's
                // capabilities and SSID and is not added to the near list.
                networkConnection.setSecurity(scannedNetwork.capabilities);
                networkConnection.setSsid(scannedNetwork.SSID);
            } else {
                // avoid networks with the same SSID but with weaker signal
                if (nearNetworksSet.containsKey(scannedNetwork.SSID)) {

                    // Compares the raw scan level with a level recovered from the stored strength;
                    // an equal or stronger reading replaces the entry, so the strongest access
                    // point per SSID wins.
                    if (scannedNetwork.level >= AwareClientUtils.signalStrengthToLevel(nearNetworksSet.get(
                            scannedNetwork.SSID).getSignalStrength())) {
                        nearNetworksSet.put(scannedNetwork.SSID, toNetworkInformation(scannedNetwork));
                    }
                } else {
                    nearNetworksSet.put(scannedNetwork.SSID, toNetworkInformation(scannedNetwork));
                }
            }
        }

        // Also drops other access points that share the connected SSID; if no scan matched, the
        // SSID is still "" and only an entry with an empty SSID is removed.
        if (nearNetworksSet.containsKey(networkConnection.getSsid())) {
            nearNetworksSet.remove(networkConnection.getSsid());
        }

        return new ArrayList<NetworkInformation>(nearNetworksSet.values());
    }

    /**
     * Convert ScanResult in NetworkInformation.
     * 
     * @param scanResult
     *            - the scanResult
     * @return the NetworkInformation
     */
    private NetworkInformation toNetworkInformation(final ScanResult scanResult) {

        NetworkInformation info = new NetworkInformation();
        info.setSsid(scanResult.SSID);
        info.setSecurityType(parseSecurityType(scanResult.capabilities));
        // Converts the raw scan level to the strength value used by the item.
        info.setSignalStrength(AwareClientUtils.signalStrengthFromLevel(scanResult.level));

        return info;
    }

    /**
     * Parse a WifiSecurityType from a capabilities string.
     * 
     * @param capabilities
     *            - the capabilities
     * @return the WifiSecurityType value
     */
    private static WifiSecurityType parseSecurityType(final String capabilities) {
        // WPA2 is tested before WPA because any string containing "WPA2" also contains "WPA"; a
        // string with no match, including "", is reported as OPEN.
        if (capabilities.contains("WPA2")) {
            return WifiSecurityType.WPA2;
        } else if (capabilities.contains("WPA")) {
            return WifiSecurityType.WPA;
        } else if (capabilities.contains("WEP")) {
            return WifiSecurityType.WEP;
        } else {
            return WifiSecurityType.OPEN;
        }
    }

    /**
     * Parse a PhoneType value.
     * 
     * @param value
     *            - the integer value
     * @return the PhoneType value
     */
    private static PhoneType parseType(final int value) {
        // Reverses phoneTypeToCode by trying each constant; a code no constant maps to yields
        // NONE.
        for (PhoneType type : PhoneType.values()) {
            if (phoneTypeToCode(type) == value) {
                return type;
            }
        }
        return PhoneType.NONE;
    }

    /**
     * Translates a phone type into the code used by TelephonyManager.
     * 
     * @param value
     *            phone type.
     * @return Integer value defined in TelephonyManager.
     */
    private static int phoneTypeToCode(final PhoneType value) {
        int networkType = 0;

        // Maps four PhoneType constants to TelephonyManager codes; null or any other constant
        // throws, and parseType would pass that exception on.
        if (value == null) {
            throw new IllegalArgumentException("Invalid NetworkType");
        }

        if (value.equals(PhoneType.CDMA)) {
            networkType = TelephonyManager.PHONE_TYPE_CDMA;
        } else if (value.equals(PhoneType.GSM)) {
            networkType = TelephonyManager.PHONE_TYPE_GSM;
        } else if (value.equals(PhoneType.NONE)) {
            networkType = TelephonyManager.PHONE_TYPE_NONE;
        } else if (value.equals(PhoneType.SIP)) {
            networkType = TelephonyManager.PHONE_TYPE_SIP;
        } else {
            throw new IllegalArgumentException("Invalid NetworkType");
        }
        return networkType;
    }

}
