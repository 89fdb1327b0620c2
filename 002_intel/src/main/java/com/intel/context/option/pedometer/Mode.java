package com.intel.context.option.pedometer;

/**
 * Pedometer mode, sent as mode: EVERY_N_HUNDREDS is 0, ON_CHANGE 1.
 */
public enum Mode {
    EVERY_N_HUNDREDS,
    ON_CHANGE
}
