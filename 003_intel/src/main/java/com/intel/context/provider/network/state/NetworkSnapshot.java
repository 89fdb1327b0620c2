package com.intel.context.provider.network.state;

import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;

/**
 * Represents a snapshot for the network.
 */
public final class NetworkSnapshot {

    /** The device's IP address. */
    private String ip;

    /** The phone type (e.g GSM, CDMA, etc.). */
    private PhoneType phoneType;

    /** The cell location. */
    private String cellLocation;

    /** The network type id. */
    private int networkType;

    /** Whether the connection is being routed off to the roaming network or not. */
    private boolean roamingActive;

    /** The time when the connection started. */
    private long connectionStart;

    /** The amount of data received since the connection start. */
    private float trafficReceived;

    /** The amount of data sent since the connection start. */
    private float trafficSent;

    /** Wifi specific state, if connected to a WLAN AP. */
    private WifiConnection wifiConnection;

    /*
     * All state is taken from the arguments.
     */
    public NetworkSnapshot(final String ip, final PhoneType phoneType,
            final String cellLocation, final int networkType,
            final WifiConnection wifiConnection, final boolean roamingActive,
            final long connectionStart, final float trafficReceived,
            final float trafficSent) {
        this.ip = ip;
        this.phoneType = phoneType;
        this.cellLocation = cellLocation;
        this.networkType = networkType;
        this.roamingActive = roamingActive;
        this.connectionStart = connectionStart;
        this.trafficReceived = trafficReceived;
        this.trafficSent = trafficSent;
        this.wifiConnection = wifiConnection;
    }

    /**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @param ip the ip to set
     */
    public void setIp(final String ip) {
        this.ip = ip;
    }

    /**
     * @return the phoneType
     */
    public PhoneType getPhoneType() {
        return phoneType;
    }

    /**
     * @param phoneType the phoneType to set
     */
    public void setPhoneType(final PhoneType phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * @return the cellLocation
     */
    public String getCellLocation() {
        return cellLocation;
    }

    /**
     * @param cellLocation the cellLocation to set
     */
    public void setCellLocation(final String cellLocation) {
        this.cellLocation = cellLocation;
    }

    /**
     * @return the networkType
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * @param networkType the networkType to set
     */
    public void setNetworkType(final int networkType) {
        this.networkType = networkType;
    }

    /**
     * @return the roamingActive
     */
    public boolean isRoamingActive() {
        return roamingActive;
    }

    /**
     * @param roamingActive the roamingActive to set
     */
    public void setRoamingActive(final boolean roamingActive) {
        this.roamingActive = roamingActive;
    }

    /**
     * @return the connectionStart
     */
    public long getConnectionStart() {
        return connectionStart;
    }

    /**
     * @param connectionStart the connectionStart to set
     */
    public void setConnectionStart(final long connectionStart) {
        // A negative value is ignored and the previous one is kept, which on a new snapshot is the
        // value given to the constructor.
        if (connectionStart >= 0) {
            this.connectionStart = connectionStart;
        }
    }

    /**
     * @return the trafficReceived
     */
    public float getTrafficReceived() {
        return trafficReceived;
    }

    /**
     * @param trafficReceived the trafficReceived to set
     */
    public void setTrafficReceived(final float trafficReceived) {
        // Negative values are ignored here, and so is NaN, because NaN >= 0 is false. In both
        // cases the previous amount stays.
        if (trafficReceived >= 0) {
            this.trafficReceived = trafficReceived;
        }
    }

    /**
     * @return the trafficSent
     */
    public float getTrafficSent() {
        return trafficSent;
    }

    /**
     * @param trafficSent the trafficSent to set
     */
    public void setTrafficSent(final float trafficSent) {
        // Same rule as for received traffic: negative or NaN values leave the previous amount in
        // place.
        if (trafficSent >= 0) {
            this.trafficSent = trafficSent;
        }
    }

    /**
     * @return True if this is currently associated with a WLAN AP, otherwise False.
     */
    public boolean isWifi() {
        // This depends only on networkType and not on whether a wifiConnection was set.
        // NetworkReceiver checks both before copying wifi fields.
        if (this.networkType == NetworkType.TYPE_WIFI.getNetworkTypeId()) {
            return true;
        }

        return false;
    }

    /**
     * @return the wifiConnection
     */
    public WifiConnection getWifiConnection() {
        return wifiConnection;
    }

    /**
     * @param wifiConnection the wifiConnection to set
     */
    public void setWifiConnection(final WifiConnection wifiConnection) {
        this.wifiConnection = wifiConnection;
    }
}
