package com.intel.context.item.call;

/**
 * Ringer mode of the device while a call rings.
 */
public enum NotificationType {
    SILENT,
    VIBRATE,
    NORMAL,
    UNKNOWN
}
