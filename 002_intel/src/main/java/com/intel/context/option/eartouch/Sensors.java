package com.intel.context.option.eartouch;

/**
 * Sensors the ear touch gesture uses, sent as sensorMask: bit 0 accelerometer, bit 1 gyroscope,
 * bit 2 proximity.
 */
public enum Sensors {
    ACCEL_GYRO_PROX(0x7);

    private final int mask;

    Sensors(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }
}
