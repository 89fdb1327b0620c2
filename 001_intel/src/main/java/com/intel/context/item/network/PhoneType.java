package com.intel.context.item.network;

/**
 * This enum defines the different types of phones that can be connected.
 *
 */
public enum PhoneType {

    /**
     * Ids follow the Android TelephonyManager phone type values.
     */
    NONE(0),

    GSM(1),

    CDMA(2),

    SIP(3);

    private int id;

    private PhoneType(int id) {
        this.id = id;
    }

    /**
     * Gets the Id for the provided PhoneId enum
     * 
     * @return int number associated to phone type
     */
    public final int getId() {
        return this.id;
    }
}
