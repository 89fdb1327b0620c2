/*
 * Builds the ear-touch gesture option bundle: the type filter and sensor choice set through
 * chained setters become a class mask and a sensor mask in InternalOption, which Gson serializes
 * and processOption extends before it is stored under "option".
 */
package com.intel.context.option.eartouch;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.eartouch.EarTouchType;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

public class GestureEarTouchOptionBuilder extends OptionBuilder {
    /* Members */
    private TreeSet<EarTouchType> typeFilter;
    private Sensors sensors;
    private InternalOption internalOption;
    private Bundle bundle;

    /* Internal option */
    static class InternalOption {
        public int classMask;
        public int sensorMask;

        public InternalOption() {
            // All bits set by default, but toBundle overwrites it with the filter-derived mask
            // before serializing.
            classMask = 0xFFFFFFFF;
        }
    }

    /**
     * Constructor.
     */
    public GestureEarTouchOptionBuilder() {
        super();

        // The default filter holds every type except ordinal 0, the same type toBundle never maps
        // to a bit.
        typeFilter = new TreeSet<EarTouchType>();
        sensors = Sensors.ACCEL_GYRO_PROX;

        /* Default EarTouchType filter */
        for (int i = 1; i < EarTouchType.values().length; i++)
            typeFilter.add(EarTouchType.values()[i]);
    }

    /**
     * Set EarTouchType filter.
     */
    public GestureEarTouchOptionBuilder setFilter(EarTouchType[] values) {
        typeFilter.clear();
        for (EarTouchType value : values) {
            typeFilter.add(value);
        }
        return this;
    }

    /**
     * Set sensor mask.
     */
    public GestureEarTouchOptionBuilder setSensors(Sensors sensors) {
        this.sensors = sensors;
        return this;
    }

    @Override
    public Bundle toBundle() {
        internalOption = new InternalOption();
        bundle = new Bundle();

        /* Process EarTouchType filter */
        internalOption.classMask = 0;
        // The type with ordinal i sets bit i-1, so ordinal 0 has no bit; a filter of ordinals 1
        // and 3 gives bits 0 and 2, mask 5, and an empty filter gives 0.
        for (int i = 1; i < EarTouchType.values().length; i++) {
            if (typeFilter.contains(EarTouchType.values()[i]))
                internalOption.classMask |= (1 << (i - 1));
        }

        /* Process sensors filter */
        internalOption.sensorMask = sensors.getMask();

        /* Serialize & return */
        Gson gson = new Gson();
        String optionValue = gson.toJson(internalOption);
        bundle.putString("option", processOption(optionValue));
        return bundle;
    }
}
