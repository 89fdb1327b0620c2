/*
 * Lists the flick gestures, including double and axis-only variants, with NO_FLICK for no gesture.
 */
package com.intel.context.item.flick;

/**
 * Types of flick gesture
 *
 */
public enum FlickType {
    NO_FLICK,
    LEFT_FLICK,
    RIGHT_FLICK,
    UP_FLICK,
    DOWN_FLICK,
    LEFT_FLICK_TWICE,
    RIGHT_FLICK_TWICE,
    HORIZONTAL_FLICK,
    HORIZONTAL_TWICE,
    VERTICAL_FLICK,
    VERTICAL_TWICE
}
