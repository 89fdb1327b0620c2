/*
 * Parses a step reading from JSON and hands its step_count, stamped with the current time, to a
 * StepCounter that returns the Pedometer item.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.provider.pedometer.steps.StepCounter;

import java.util.Date;

public class PedometerISHCreator implements IItemCreator {
    /**
     * This field is static, so every PedometerISHCreator instance feeds the same StepCounter. Any
     * state the counter keeps spans all instances.
     */
    private static final StepCounter stepCounter = new StepCounter();

    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public Pedometer create(String ishData) {
        Gson gson = new Gson();
        PedometerISHCreator.Data data = gson.fromJson(ishData, PedometerISHCreator.Data.class);
        // Only step_count is passed on; the other parsed fields do not affect the result.
        return stepCounter.countSteps(new Date(), data.value.step_count);
    }

    static class Data {
        static class Value {
            public int step_duration;
            public int step_count;
            public int step_event_counter;
            public int step_type;
        }
        public Value value;
    }
}
