package com.intel.context.option;

/**
 * Whether the sensor hub keeps sensing while the device sleeps. OptionBuilder sends it as shCont:
 * PAUSE_ON_SLEEP is 0 and NOPAUSE_ON_SLEEP is 1.
 */
public enum ContinuousFlag {
    PAUSE_ON_SLEEP,
    NOPAUSE_ON_SLEEP
}
