/*
 * Builds the lift option from two switches, one for the look detector and one for the vertical
 * detector, both on by default. The resulting mask is serialized with Gson and stored under the
 * "option" key.
 */
package com.intel.context.option.lift;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

public class LiftOptionBuilder extends OptionBuilder {

    private boolean lookDetector = true;
    private boolean verticalDetector = true;

    static class InternalOption {
        /**
         * 设置是否需要LookDectetor和VerticalDetector，
         * 如果bit0为1表示支持LookDetector,
         * 如果bit1为1表示支持VerticalDetector,
         * 默认是同时支持这两个检测器。
         */
        public int classMask = 0x3;
    }

    public LiftOptionBuilder setLookDetector(boolean enable) {
        lookDetector = enable;
        return this;
    }

    public LiftOptionBuilder setVerticalDetector(boolean enable) {
        verticalDetector = enable;
        return this;
    }

    @Override
    public Bundle toBundle() {
        InternalOption internalOption = new InternalOption();
        // The four branches cover every combination: look sets bit 0 and vertical sets bit 1. So
        // look only gives 1, vertical only gives 2, both give 3 and neither gives 0.
        if (!lookDetector && !verticalDetector) {
            internalOption.classMask = 0;
        } else if (lookDetector && !verticalDetector) {
            internalOption.classMask = 1;
        } else if (!lookDetector && verticalDetector) {
            internalOption.classMask = 2;
        } else if (lookDetector && verticalDetector) {
            internalOption.classMask = 3;
        }

        Gson gson = new Gson();
        String option = gson.toJson(internalOption);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(option));

        return bundle;
    }
}
