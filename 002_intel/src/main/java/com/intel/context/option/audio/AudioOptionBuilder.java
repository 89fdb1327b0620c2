/*
 * Builds the audio option bundle by mapping the chosen mode to an integer, serializing it with
 * Gson and passing the JSON through processOption before storing it under "option".
 */
package com.intel.context.option.audio;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

public class AudioOptionBuilder extends OptionBuilder {
    private Mode mode;

    public AudioOptionBuilder() {
        super();
        mode = Mode.FAST;
    }

    public AudioOptionBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Internal Option implementation.
     */
    static class InternalOption {
        public int mode;
    }

    @Override
    public Bundle toBundle() {
        InternalOption option = new InternalOption();

        // FAST maps to 0, ON_CHANGE to 1 and EVERY_ONE_MINUTE to 2, so ON_CHANGE serializes as
        // {"mode":1} before the shared keys are added.
        switch (mode) {
            case FAST:
                option.mode = 0;
                break;
            case ON_CHANGE:
                option.mode = 1;
                break;
            case EVERY_ONE_MINUTE:
                option.mode = 2;
                break;
        }

        Gson gson = new Gson();
        String options = gson.toJson(option);
        Bundle bundle = new Bundle();

        bundle.putString("option", processOption(options));
        return bundle;
    }
}
