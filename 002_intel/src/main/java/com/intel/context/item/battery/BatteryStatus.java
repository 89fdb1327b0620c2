package com.intel.context.item.battery;

/**
 * Charging status of the battery.
 */
public enum BatteryStatus {
    UNKNOWN,
    CHARGING,
    DISCHARGING,
    NOT_CHARGING,
    FULL
}
