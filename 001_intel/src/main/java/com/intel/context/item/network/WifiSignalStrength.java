package com.intel.context.item.network;

/**
 * This enum gives the different signal strength levels of the networks
 *
 */
public enum WifiSignalStrength {

    /**
     * Levels rise with signal quality, and the constants are declared in that order, so ordinal
     * comparison agrees with level comparison.
     */
    VERY_LOW(-80),

    LOW(-70),

    GOOD(-60),

    VERY_GOOD(-40),
    
    EXCELLENT(-30);

    /**
     * Level of signal strength in the network
     */
    private int level;
    
    /**
     * Constructor of enum
     * @param level Signal level
     */
    private WifiSignalStrength(int level) {
        this.level = level;
    }

    /**
     * Gets level value for Wifi signal strength
     * @return integer value of level of signal
     */
    public final int getLevel() {
        return this.level;
    }

}
