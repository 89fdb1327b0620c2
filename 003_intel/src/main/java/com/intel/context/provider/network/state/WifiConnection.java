package com.intel.context.provider.network.state;

import com.intel.context.item.network.NetworkInformation;

import java.util.ArrayList;

/**
 * Represents a WLAN AP connection.
 */
public final class WifiConnection {

    /** The speed of the wifi link. */
    private int linkSpeed;

    /** The AP name. */
    private String ssid;

    /** The security type (e.g. None, WEP, WPA/WPA2). */
    private String securityType;

    /** The signal strength. */
    private final int rssi;

    /** The networks in range other than the connected one. */
    private ArrayList<NetworkInformation> nearNetworks;

    public WifiConnection(final int linkSpeed, final String ssid, final String securityType,
            final int rssi, final ArrayList<NetworkInformation> nearNetworks) {

        // A negative link speed is ignored, and the field stays 0.
        if (linkSpeed >= 0) {
            this.linkSpeed = linkSpeed;
        }

        this.ssid = ssid;
        this.securityType = securityType;
        // rssi is final, so it cannot change after construction, unlike the other fields.
        this.rssi = rssi;
        // nearNetworks is stored as given and may be replaced later with setNearNetworks.
        this.nearNetworks = nearNetworks;
    }

    public int getLinkSpeed() {
        return linkSpeed;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * @param ssid the ssid to set
     */
    public void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    public String getSecurityType() {
        return securityType;
    }

    /**
     * @param securityType the securityType to set
     */
    public void setSecurityType(final String securityType) {
        this.securityType = securityType;
    }

    public int getRssi() {
        return rssi;
    }

    public ArrayList<NetworkInformation> getNearNetworks() {
        return nearNetworks;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to it remain
     * visible here.
     */
    public void setNearNetworks(final ArrayList<NetworkInformation> nearNetworks) {
        this.nearNetworks = nearNetworks;
    }
}
