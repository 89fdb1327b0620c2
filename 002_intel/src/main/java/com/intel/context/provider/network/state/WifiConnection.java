package com.intel.context.provider.network.state;

import com.intel.context.item.network.NetworkInformation;

import java.util.ArrayList;

/**
 * A WLAN connection in the network model.
 */
public final class WifiConnection {

    /**
     * The network connection link bandwidth (received from WifiManager).
     */
    private int linkSpeed;

    /**
     * The network connection SSID.
     */
    private String ssid;

    /**
     * The network connection security capabilities.
     */
    private String security;

    /**
     * How strong the signal strength is.
     */
    private final int signalStrength;

    /**
     * A list of other WLAN networks near to this one.
     */
    private ArrayList<NetworkInformation> nearNetworks;

    /**
     * Creates a WLAN connection with the given near networks; they can be
     * replaced later.
     */
    public WifiConnection(final int linkSpeed, final String ssid, final String security, final int signalStrength, final ArrayList<NetworkInformation> nearNetworks) {

        // Negative link speeds are ignored.
        if (linkSpeed >= 0) {
            // A negative speed leaves the field at its default of 0.
            this.linkSpeed = linkSpeed;
        }

        this.ssid = ssid;

        this.security = security;
        // Final, with no setter: the raw RSSI given here is fixed for the life of the connection.
        this.signalStrength = signalStrength;
        // The list is stored as given, not copied; setNearNetworks can replace it later.
        this.nearNetworks = nearNetworks;
    }

    /**
     * Returns the linkSpeed.
     */
    public final int getLinkSpeed() {
        return linkSpeed;
    }

    /**
     * Returns the ssid.
     */
    public final String getSsid() {
        return ssid;
    }

    /**
     * Set the ssid.
     */
    public final void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    /**
     * Returns the security.
     */
    public final String getSecurity() {
        return security;
    }

    /**
     * Set the security.
     */
    public final void setSecurity(final String security) {
        this.security = security;
    }

    /**
     * Returns the signalStrength.
     */
    public final int getSignalStrength() {
        return signalStrength;
    }

    /**
     * Returns the nearNetworks.
     */
    public final ArrayList<NetworkInformation> getNearNetworks() {
        return nearNetworks;
    }

    /**
     * Set the nearNetworks.
     */
    public final void setNearNetworks(final ArrayList<NetworkInformation> nearNetworks) {
        // The list is stored as given, not copied, so later changes by the caller show through.
        this.nearNetworks = nearNetworks;
    }
}
