package com.intel.context.provider.pedometer.steps;

import com.intel.context.item.Pedometer;

import java.util.Date;

/**
 * Step counter.
 */
public final class StepCounter {

    /**
     * Last number of steps.
     */
    private int lastSteps = -1;
    /**
     * Last day of stepcount.
     */
    private int lastDay = -1;
    /**
     * Total number of steps.
     */
    private int totalSteps = 0;
    /**
     * Total number of steps during midnight.
     * (12 AM - 1 AM)
     */
    private int midnightSteps = 0;
    /**
     * Total number of steps during night.
     * (1 AM - 9 AM)
     */
    private int nightSteps = 0;
    /**
     * Total number of steps during morning.
     * (9 AM - 12 PM)
     */
    private int morningSteps = 0;
    /**
     * Total number of steps during noon.
     * (12 PM - 1 PM)
     */
    private int noonSteps = 0;
    /**
     * Total number of steps during afternoon.
     * (1 PM - 6 PM)
     */
    private int afternoonSteps = 0;
    /**
     * Total number of steps during evening.
     * (6 PM - 12 AM)
     */
    private int eveningSteps = 0;

    /**
     * Step counter.
     * @param date  Date of number of steps
     * @param steps Number of current steps
     * @return Pedometer data item containing step count
     */
    public Pedometer countSteps(final Date date, final int steps) {
        // Turns a running sensor total into per-day totals. For example, readings of 100 and then
        // 130 during hour 10 add 30 to the total and 30 to morning.
        final Pedometer pedometer = new Pedometer(0);
        int currentSteps = 0;

        // The first reading only sets the baseline, so it adds 0 steps.
        if (this.lastSteps != -1) {
            currentSteps = steps - this.lastSteps;
        }
        this.lastSteps = steps;

        // getDay is the weekday (0-6) and getHours the local hour (0-23).
        final int day = date.getDay();
        final int hours = date.getHours();

        //Check for new day
        if (day != this.lastDay) {
            this.totalSteps = 0;
            this.midnightSteps = 0;
            this.nightSteps = 0;
            this.morningSteps = 0;
            this.noonSteps = 0;
            this.afternoonSteps = 0;
            this.eveningSteps = 0;
            this.lastDay = day;
        }

        this.totalSteps = this.totalSteps + currentSteps;
        // Only hour 0 matches here. The buckets are 0, 1-8, 9-11, 12, 13-17 and 18-23.
        if (hours <= 0) {
            this.midnightSteps = this.midnightSteps + currentSteps;
        } else if (hours < 9) {
            this.nightSteps = this.nightSteps + currentSteps;
        } else if (hours < 12) {
            this.morningSteps = this.morningSteps + currentSteps;
        } else if (hours < 13) {
            this.noonSteps = this.noonSteps + currentSteps;
        } else if (hours < 18) {
            this.afternoonSteps = this.afternoonSteps + currentSteps;
        } else {
            this.eveningSteps = this.eveningSteps + currentSteps;
        }

        pedometer.setSteps(this.totalSteps);
        pedometer.setMidnightSteps(this.midnightSteps);
        pedometer.setNightSteps(this.nightSteps);
        pedometer.setMorningSteps(this.morningSteps);
        pedometer.setNoonSteps(this.noonSteps);
        pedometer.setAfternoonSteps(this.afternoonSteps);
        pedometer.setEveningSteps(this.eveningSteps);

        return pedometer;
    }
}
