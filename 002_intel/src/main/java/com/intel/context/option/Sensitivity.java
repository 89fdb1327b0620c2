package com.intel.context.option;

/**
 * Three-level sensitivity; each option builder maps it to its own level value.
 */
public enum Sensitivity {
    LOW,
    MIDDLE,
    HIGH
}
