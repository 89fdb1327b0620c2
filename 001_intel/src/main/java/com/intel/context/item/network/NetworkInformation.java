package com.intel.context.item.network;

/**
 * Provides basic information of network
 */
public class NetworkInformation {

    /**
     * String name used to identify Wifis around the device
     */
    private String ssid;
    
    /**
     * Type of security for the network
     */
    private WifiSecurityType securityType;
    
    /**
     * Current signal strength
     */
    private WifiSignalStrength signalStrength;
    
    /**
     * Constructor of class with basic information of network
     * @param ssid String name to identified the Wifi network
     * @param securityType Type of security used by the network
     * @param signalStrength Signal strength of network
     */
    public NetworkInformation(
            String ssid,
            WifiSecurityType securityType,
            WifiSignalStrength signalStrength) {
        // Values are stored as given, with no null checks. The class has no setters, so all three
        // are fixed once constructed, and signal strength is kept as a WifiSignalStrength level
        // rather than a raw reading.
        this.ssid = ssid;
        this.securityType = securityType;
        this.signalStrength = signalStrength;
    }

    /**
     * Gets the SSID of the network
     * @return ssid string
     */
    public final String getSsid() {
        return ssid;
    }	

    /**
     * Gets Wifi security type when is used
     * @return securityType WifiSecurityType used to get the security type of the network
     */
    public final WifiSecurityType getSecurityType() {
        return securityType;
    }

    /**
     * Gets signal strength value of the network
     * @return WifiSignalStrength used get the signal strength value of the network
     */
    public final WifiSignalStrength getSignalStrength() {
        return signalStrength;
    }
}
