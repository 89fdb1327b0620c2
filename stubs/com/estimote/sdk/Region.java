/*
 * Stand-in for the Estimote beacon SDK's Region (the SDK is not served on Maven Central).
 * A null UUID, major or minor matches any value.
 */
package com.estimote.sdk;

public class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
