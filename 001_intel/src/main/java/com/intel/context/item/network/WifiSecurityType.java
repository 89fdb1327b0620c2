package com.intel.context.item.network;

/**
 * This enumm defines the different types of security available for the Wifi networks
 *
 */
public enum WifiSecurityType {

    OPEN(""),
    WPA2("WPA2"),
    WPA("WPA"),
    WEP("WEP");

    /**
     * String value of type used as a level of security
     */
    private String securityType;
    
    /**
     * constructor of enum
     * @param securityType String value of type
     */
    private WifiSecurityType(String securityType) {
        // The label goes through the public setter. An enum constant is a single shared instance,
        // so a later setter call changes the label for every user of that constant.
        this.setSecurityType(securityType);
    }

    /**
     * Gets security type
     * @return securityType string value of security type
     */
    public final String getSecurityType() {
        return this.securityType;
    }

    /**
     * Sets Wifi security type
     * @param securityType special type of security requires for the wifi network
     */
    public final void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

}
