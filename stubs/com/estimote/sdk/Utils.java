/*
 * Stand-in for the Estimote beacon SDK's Utils (the SDK is not served on Maven Central).
 * Distance from the log-distance path loss model with free-space exponent 2:
 * d = 10 ^ ((measuredPower - rssi) / 20) metres.
 */
package com.estimote.sdk;

public final class Utils {

    public enum Proximity {
        UNKNOWN, IMMEDIATE, NEAR, FAR
    }

    private Utils() {
    }

    /** Estimated distance in metres, or -1 when the beacon gives no signal reading. */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }

    /** Immediate under 0.5 m, near up to 3 m, far beyond. */
    public static Proximity computeProximity(Beacon beacon) {
        double accuracy = computeAccuracy(beacon);
        if (accuracy < 0) {
            return Proximity.UNKNOWN;
        }
        if (accuracy < 0.5) {
            return Proximity.IMMEDIATE;
        }
        if (accuracy <= 3.0) {
            return Proximity.NEAR;
        }
        return Proximity.FAR;
    }
}
