package com.intel.context.item.beacons;

/**
 * Proximity of the device to a beacon.
 */
public enum BeaconStatus {
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN
}
