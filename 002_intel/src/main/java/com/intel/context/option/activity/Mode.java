package com.intel.context.option.activity;

/**
 * Activity recognition mode; ActivityOptionBuilder maps it to the logN, logM and summary values.
 */
public enum Mode {
    FAST,
    NORMAL,
    POWER_SAVING
}
