package com.intel.context.item.eartouch;

/**
 * Ear touch gestures. NONE comes first: it has no bit in the option class mask.
 */
public enum EarTouchType {
    NONE,
    EAR_TOUCH,
    EAR_TOUCH_BACK
}
