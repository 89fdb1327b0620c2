package com.intel.context.option;

/**
 * Enum of biometrics sensitivity.
 *
 */
public enum BiSensitivity {
    /**
     * Declaration order fixes ordinal(): LOW is 0 and HIGH is 1.
     */
    LOW, HIGH
}
