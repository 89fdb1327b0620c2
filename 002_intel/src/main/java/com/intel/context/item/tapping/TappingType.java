package com.intel.context.item.tapping;

/**
 * Types of tapping gesture. NONE comes first: it has no bit in the option class mask.
 */
public enum TappingType {
    NONE,
    SINGLE_TAP,
    DOUBLE_TAP
}
