package com.intel.context.item.deviceinformation;

/**
 * Orientation of the display when the device is in its natural position.
 */
public enum NaturalOrientation {
    PORTRAIT,
    LANDSCAPE
}
