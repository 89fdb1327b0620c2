package com.intel.context.provider.pedometer;

/**
 * Interface that receives accelerometer data and counts steps accordingly.
 */
public interface StepCounter
{

    /**
     * Resets the step counter.
     */
    public void reset();

    /**
     * Counts steps based on data from the accelerometer.
     *
     * @param x x value of the accelerometer.
     * @param y y value of the accelerometer.
     * @param z z value of the accelerometer.
     * @return Number of steps counted
     */
    public int countStep(float x, float y, float z);
}
