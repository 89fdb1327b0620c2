/*
 * Stand-in for the Estimote beacon SDK's Beacon (the SDK is not served on Maven Central).
 * A beacon as a ranging scan sees it; a run builds these and hands them to
 * BeaconManager.setBeaconsInRange.
 */
package com.estimote.sdk;

public class Beacon {
    private final String proximityUUID;
    private final String macAddress;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    /**
     * @param measuredPower the beacon's calibrated RSSI at 1 m, in dBm
     * @param rssi the signal strength received, in dBm
     */
    public Beacon(String proximityUUID, String macAddress, int major, int minor, int measuredPower,
            int rssi) {
        this.proximityUUID = proximityUUID;
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    int getMajor() {
        return major;
    }

    int getMinor() {
        return minor;
    }

    int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }
}
