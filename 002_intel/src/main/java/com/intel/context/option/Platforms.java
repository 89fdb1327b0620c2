package com.intel.context.option;

/**
 * Sensing platform found by ProcessingUnitChecker: no sensor hub service (NATIVE), the PSH
 * sensor hub or the ISH sensor hub.
 */
public enum Platforms {
    NATIVE,
    PSH,
    ISH
}
