package com.intel.context.option.audio;

/**
 * Sampling interval of the native audio provider for each audio mode. NativeAudioProvider indexes
 * values() with the mode value, so the order follows {@link Mode}; it needs at least 20 seconds.
 */
public enum IntervalAllPlat {
    FAST(20),
    ON_CHANGE(20),
    EVERY_ONE_MINUTE(60);

    private final int timeInterval;

    IntervalAllPlat(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * @return the interval in seconds
     */
    public int getTimeInterval() {
        return timeInterval;
    }
}
