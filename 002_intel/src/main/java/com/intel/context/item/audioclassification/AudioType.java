package com.intel.context.item.audioclassification;

/**
 * Audio classes, in the order of the sensor hub audio codes.
 */
public enum AudioType {
    CROWD_CHATTER,
    MUSIC,
    MECHANICAL,
    MOTION,
    MALE,
    FEMALE,
    SILENCE,
    SPEECH,
    UNKNOWN
}
