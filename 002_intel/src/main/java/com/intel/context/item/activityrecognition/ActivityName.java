package com.intel.context.item.activityrecognition;

/**
 * Physical activities, in the order of the sensor hub activity codes (0 is NONE), then INTRAIN.
 */
public enum ActivityName {
    NONE,
    WALKING,
    RUNNING,
    BIKING,
    INCAR,
    SEDENTARY,
    UNKNOWN,
    RANDOM,
    INTRAIN
}
