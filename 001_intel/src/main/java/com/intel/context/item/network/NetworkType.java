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
    TYPE_1xRTT(7, "1xRTT"),

    TYPE_CDMA(4, "CDMA"),

    TYPE_EDGE(2, "EDGE"),

    TYPE_EVDO_0(5, "EVDO_0"),

    TYPE_EVDO_A(6, "EVDO_A"),

    TYPE_GPRS(1, "GPRS"),

    TYPE_HSDPA(8, "HSDPA"),

    TYPE_HSPA(10, "HSPA"),

    TYPE_HSUPA(9, "HSUPA"),

    TYPE_IDEN(11, "IDEN"),

    TYPE_UMTS(3, "UMTS"),

    TYPE_UNKNOWN(0, "UNKNOWN"),

    TYPE_LTE(13, "LTE"),

    TYPE_HSPAP(15, "HSPAP"),

    TYPE_EVDO_B(12, "EVDO_B"),

    TYPE_EHRPD(14, "EHRPD"),

    TYPE_WIFI(-1, "WIFI");	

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
