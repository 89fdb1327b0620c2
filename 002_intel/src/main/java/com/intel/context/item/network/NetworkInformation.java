package com.intel.context.item.network;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Information about the Network.
 *
 */
public class NetworkInformation {
    /**
     * No constructor sets these, so every field starts unset and its getter throws
     * NoSuchElementException until the matching setter stores a value.
     */
    @SerializedName("ssid")
    private String mSsid;
    @SerializedName("securityType")
    private WifiSecurityType mSecurityType;
    @SerializedName("signalStrength")
    private WifiSignalStrength mSignalStrength;

    /**
     * Set NetworkInformation ssid.
     *
     * @param ssid Ssid of the AP
     */
    public final void setSsid(String ssid) {
        // Setters accept null, which puts the field back in the unavailable state.
        mSsid = ssid;
    }

    /**
     * Set NetworkInformation security type.
     *
     * @param security Security type of the network
     */
    public final void setSecurityType(WifiSecurityType security) {
        mSecurityType = security;
    }

    /**
     * Set NetworkInformation signal strength.
     *
     * @param strength Signal strength of the network
     */
    public final void setSignalStrength(WifiSignalStrength strength) {
        mSignalStrength = strength;
    }

    /**
     * Get NetworkInformation ssid.
     *
     * @return Ssid of the AP
     */
    public final String getSsid() {
        // A missing value throws instead of returning null, so callers must catch the exception or
        // know the field was set.
        if (null == mSsid) {
            throw new NoSuchElementException("ssid Unavailable");
        }
        return mSsid;
    }

    /**
     * Get NetworkInformation security type.
     *
     * @return Security type of the network
     */
    public final WifiSecurityType getSecurityType() {
        if (null == mSecurityType) {
            throw new NoSuchElementException("securityType Unavailable");
        }
        return mSecurityType;
    }

    /**
     * Get NetworkInformation signal strength.
     *
     * @return Signal strength of the network
     */
    public final WifiSignalStrength getSignalStrength() {
        if (null == mSignalStrength) {
            throw new NoSuchElementException("signalStrength Unavailable");
        }
        return mSignalStrength;
    }
}
