package com.intel.context.provider.steps;

import com.intel.context.item.Pedometer;

import java.util.Date;

/**
 * Turns readings of a running step counter into totals for the current day, split into time slots.
 * State carries over between calls, so one instance should follow one counter.
 */
public class StepCounter {

    private int lastCounter = -1;
    private int lastDay = -1;

    private int steps = 0;
    private int midnightSteps = 0;
    private int nightSteps = 0;
    private int morningSteps = 0;
    private int noonSteps = 0;
    private int afternoonSteps = 0;
    private int eveningSteps = 0;

    /**
     * Adds the steps counted since the last call to the totals of the day and
     * of the time slot the given date falls in.
     */
    public Pedometer update(Date date, int currentCount) {
        Pedometer pe = new Pedometer(0);

        // The first reading only sets the baseline and adds zero steps.
        int deltaCount = 0;
        if (this.lastCounter != -1) {
            deltaCount = currentCount - this.lastCounter;
        }
        this.lastCounter = currentCount;

        // check if it's a new day
        int currentDay = date.getDay();
        int currentHour = date.getHours();
        if (currentDay != this.lastDay) {
            // If we are analyzing the steps of a new day, we restart the counters
            steps = 0;
            midnightSteps = 0;
            nightSteps = 0;
            morningSteps = 0;
            noonSteps = 0;
            afternoonSteps = 0;
            eveningSteps = 0;
            this.lastDay = currentDay;
        }

        steps += deltaCount;
        // Slots by hour: 0 midnight, 1–8 night, 9–11 morning, 12 noon, 13–17 afternoon, 18–23
        // evening. A reading at 12:40 counts as noon.
        if (currentHour <= 0) {
            midnightSteps += deltaCount;
        } else if (currentHour < 9) {
            nightSteps += deltaCount;
        } else if (currentHour < 12) {
            morningSteps += deltaCount;
        } else if (currentHour < 13) {
            noonSteps += deltaCount;
        } else if (currentHour < 18) {
            afternoonSteps += deltaCount;
        } else {
            eveningSteps += deltaCount;
        }

        // Now we update the pedometer to return the accumulated steps
        pe.setSteps(steps);
        pe.setMidnightSteps(midnightSteps);
        pe.setNightSteps(nightSteps);
        pe.setMorningSteps(morningSteps);
        pe.setNoonSteps(noonSteps);
        pe.setAfternoonSteps(afternoonSteps);
        pe.setEveningSteps(eveningSteps);

        return pe;
    }

}
