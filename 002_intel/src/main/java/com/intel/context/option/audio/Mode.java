package com.intel.context.option.audio;

/**
 * Audio classification mode, sent as mode: FAST is 0, ON_CHANGE 1, EVERY_ONE_MINUTE 2.
 */
public enum Mode {
    FAST,
    ON_CHANGE,
    EVERY_ONE_MINUTE
}
