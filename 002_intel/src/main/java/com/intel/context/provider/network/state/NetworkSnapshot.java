package com.intel.context.provider.network.state;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;

/**
 * A snapshot of the network connection of the device at a given time.
 */
public final class NetworkSnapshot {

    /**
     * IP of the current connection (either a WLAN or cellular network).
     */
    private String ip;

    /**
     * Type of phone network.
     */
    private PhoneType phoneType;

    /**
     * The current cell location.
     */
    private String cellLocation;

    /**
     * The current network type (3G, EDGE etc.). see TelephonyManager for values
     * and meaning.
     */
    private int networkType;

    /**
     * roaming state - on or off.
     */
    private boolean roamingActive;

    /**
     * The timestamp in which the connection started (unix timestamp).
     */
    private long connectionStart;

    /**
     * The received traffic since the session started.
     */
    private float trafficReceived;

    /**
     * The sent traffic since the session started.
     */
    private float trafficSent;

    /**
     * The WLAN network connection, in case the device is using WIFI.
     */
    private WifiConnection wifiConnection;

    /**
     * Creates a snapshot from the arguments; a negative or NaN start time or
     * traffic value is dropped and that field keeps its default value.
     */
    public NetworkSnapshot(final String ip, final PhoneType phoneType, final String cellLocation, final int networkType, final WifiConnection wifiConnection, final boolean roamingActive, final long connectionStart, final float trafficReceived, final float trafficSent) {
        this.ip = ip;
        this.phoneType = phoneType;
        this.cellLocation = cellLocation;
        this.networkType = networkType;
        this.roamingActive = roamingActive;

        if (connectionStart >= 0) {
            this.connectionStart = connectionStart;
        }

        if (trafficReceived >= 0.0f) {
            this.trafficReceived = trafficReceived;
        }

        if (trafficSent >= 0.0f) {
            this.trafficSent = trafficSent;
        }
        this.wifiConnection = wifiConnection;
    }

    /**
     * Returns the ip.
     */
    public final String getIp() {
        return ip;
    }

    /**
     * Set the ip.
     */
    public final void setIp(final String ip) {
        this.ip = ip;
    }

    /**
     * Returns the phoneType.
     */
    public final PhoneType getPhoneType() {
        return phoneType;
    }

    /**
     * Set the phoneType.
     */
    public final void setPhoneType(final PhoneType phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Returns the cellLocation.
     */
    public final String getCellLocation() {
        return cellLocation;
    }

    /**
     * Set the cellLocation.
     */
    public final void setCellLocation(final String cellLocation) {
        this.cellLocation = cellLocation;
    }

    /**
     * Returns the networkType.
     */
    public final int getNetworkType() {
        return networkType;
    }

    /**
     * Set the networkType.
     */
    public final void setNetworkType(final int networkType) {
        this.networkType = networkType;
    }

    /**
     * Returns the roamingActive.
     */
    public final boolean isRoamingActive() {
        return roamingActive;
    }

    /**
     * Set the roamingActive.
     */
    public final void setRoamingActive(final boolean roamingActive) {
        this.roamingActive = roamingActive;
    }

    /**
     * Returns the connectionStart.
     */
    public final long getConnectionStart() {
        return connectionStart;
    }

    /**
     * Set the connectionStart.
     */
    public final void setConnectionStart(final long connectionStart) {
        // A negative value is dropped and the previous value is kept, so setConnectionStart(-5) on
        // a snapshot built with 0 leaves 0.
        if (connectionStart >= 0) {
            this.connectionStart = connectionStart;
        }
    }

    /**
     * Returns the trafficReceived.
     */
    public final float getTrafficReceived() {
        return trafficReceived;
    }

    /**
     * Set the trafficReceived.
     */
    public final void setTrafficReceived(final float trafficReceived) {
        // A negative value is dropped and the previous value kept, e.g. a byte delta taken after
        // the counters went backwards; NaN also fails this test.
        if (trafficReceived >= 0.0f) {
            this.trafficReceived = trafficReceived;
        }
    }

    /**
     * Returns the trafficSent.
     */
    public final float getTrafficSent() {
        return trafficSent;
    }

    /**
     * Set the trafficSent.
     */
    public final void setTrafficSent(final float trafficSent) {
        // Same rule as trafficReceived: a negative or NaN value leaves the previous figure in
        // place.
        if (trafficSent >= 0.0f) {
            this.trafficSent = trafficSent;
        }
    }

    /**
     * Whether or not the type of the connection is WIFI.
     * 
     * @return true if the type of the connection is WIFI. Otherwise, returns
     *         false.
     */
    public final boolean isWifi() {
        // Only true once NetworkReceiver has replaced the telephony code with the WIFI code, which
        // it does only for a completed WLAN association.
        if (networkType == AwareClientUtils.networkTypeToCode(NetworkType.WIFI)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the wifiConnection.
     */
    public final WifiConnection getWifiConnection() {
        return wifiConnection;
    }

    /**
     * Set the wifiConnection.
     */
    public final void setWifiConnection(final WifiConnection wifiConnection) {
        // The object is stored as given, not copied, so later changes to it show through this
        // snapshot.
        this.wifiConnection = wifiConnection;
    }
}
