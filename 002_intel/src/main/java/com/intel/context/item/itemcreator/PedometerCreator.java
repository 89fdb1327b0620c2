/*
 * Reads a step count from {"value":{"steps":n}} and passes it, together with the current time, to
 * one static StepCounter. That counter's countSteps result is returned as the Pedometer.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;
import com.intel.context.provider.pedometer.steps.StepCounter;

import java.util.Date;

public class PedometerCreator implements IItemCreator {

    static class InternalItem {
        InternalSubItem value;

        /**
         * Gson builds these objects by reflection, so the private constructors do not block
         * parsing.
         */
        private InternalItem() {}
    }

    static class InternalSubItem {
        int steps;

        private InternalSubItem() {}
    }

    /**
     * A single static counter shared by all calls and instances, so each parsed reading goes
     * through the same StepCounter.
     */
    private final static StepCounter sPedoItemFac = new StepCounter();

    @Override
    public Pedometer create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        // A missing "value" key leaves value null and throws NullPointerException here. A missing
        // "steps" key passes 0.
        Pedometer pedometer = sPedoItemFac.countSteps(new Date(), internalItem.value.steps);
        return pedometer;
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
