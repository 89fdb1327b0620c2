package com.intel.context.item.network;

/**
 * This enum defines an standard way are representing the network type. It contains equivalency
 * between TelephonyManager constants and our network type description values.
 *
 */
public enum NetworkType {

    /**
     * Ids follow the Android TelephonyManager network type values 0 to 15. WIFI uses -1, outside
     * that range, so it cannot clash with a telephony id. Constants are not listed in id order.
     */
    _1xRTT(7, "1xRTT"),

    CDMA(4, "CDMA"),

    EDGE(2, "EDGE"),

    EVDO_0(5, "EVDO_0"),

    EVDO_A(6, "EVDO_A"),

    GPRS(1, "GPRS"),

    HSDPA(8, "HSDPA"),

    HSPA(10, "HSPA"),

    HSUPA(9, "HSUPA"),

    IDEN(11, "IDEN"),

    UMTS(3, "UMTS"),

    UNKNOWN(0, "UNKNOWN"),

    LTE(13, "LTE"),

    HSPAP(15, "HSPAP"),

    EVDO_B(12, "EVDO_B"),

    EHRPD(14, "EHRPD"),

    WIFI(-1, "WIFI");	

    /**
     * int value of the network
     */
    private int networkTypeId;
    
    /**
     *  Type name of the network
     */
    private String typeName;

    /**
     * Constructor of enum
     * 
     * @param networkTypeId Level of enum
     * @param typeName String name of enum
     */
    private NetworkType(int networkTypeId, String typeName) {
        this.networkTypeId = networkTypeId;
        this.typeName = typeName;
    }

    /**
     * Gets network type identifier.
     * @return networkTypeId integer value of network type 
     */
    public final int getNetworkTypeId() {
        return networkTypeId;
    }

    /**
     * Gets network type name
     * @return typeName string value
     */
    public final String getTypeName() {
        return typeName;
    }

    /**
     * Gets a network type instance by name.
     * 
     * @param typeName String name of network type
     * @return networkType enum of Nerwork type associated to the given name
     */
    public static NetworkType getValueOf(String typeName) {
        // Matches typeName exactly and case-sensitively, so "LTE" works, but "TYPE_LTE", "lte" or
        // null all fall through to the exception.
        for (NetworkType networkType : NetworkType.values()) {
            if (networkType.getTypeName().equals(typeName)) {
                return networkType; 
            }
        }
        throw new IllegalArgumentException("typeName does not exist in the enum");
    }
}
