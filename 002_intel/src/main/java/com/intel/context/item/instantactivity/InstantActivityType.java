package com.intel.context.item.instantactivity;

/**
 * Instant activities, in the order of the sensor hub type codes (0 is UNKNOWN).
 */
public enum InstantActivityType {
    UNKNOWN,
    WALKING,
    RUNNING,
    JUMPING,
    SEDENTARY
}
