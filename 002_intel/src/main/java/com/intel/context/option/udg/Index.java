package com.intel.context.option.udg;

/**
 * Slot of a user-defined gesture; NONE is a match with no enrolled gesture.
 */
public enum Index {
    NONE,
    FIRST,
    SECOND
}
