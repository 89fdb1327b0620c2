/*
 * Builds the shaking option, which has no settings. toBundle always serializes a classMask of 0,
 * replacing the field's default of -1, and stores the processOption result under "option".
 */
package com.intel.context.option.shaking;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

public class ShakingOptionBuilder extends OptionBuilder{

    static class InternalOption {
        /**
         * 检测动作类型的掩码，1代表支持
         */
        public int classMask = -1;
    }

    @Override
    public Bundle toBundle() {
        InternalOption internalOption = new InternalOption();
        internalOption.classMask = 0;

        Gson gson = new Gson();
        String option = gson.toJson(internalOption);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(option));

        return bundle;
    }
}
