package com.intel.context.item.lift;

/**
 * Lift gestures: LOOK from the look detector, VERTICAL and NON_VERTICAL from the vertical one.
 */
public enum LiftType {
    NONE,
    LOOK,
    VERTICAL,
    NON_VERTICAL
}
