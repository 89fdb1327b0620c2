/*
 * Builds the pedometer option from a reporting mode and a step count. Both are serialized with
 * Gson as a mode code plus a resolution under the "option" key.
 */
package com.intel.context.option.pedometer;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

/**
 * 计步器的option配置类
 */
public class PedometerOptionBuilder extends OptionBuilder {

    private Mode mode = Mode.ON_CHANGE;
    private int nHundreds = 0;

    static class InternalOption {
        /**
         * 功能模式Option格式:
         * 0:每N步1数据, 1:步数变化推送数据
         * N为自定义每隔多少步上报一次
         * 此处暂时定为传入N步的参数
         */
        public int mode = 1;

        /**
         * 每N步返回一帧数据
         */
        public int resolution = 0;
    }

    public PedometerOptionBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public PedometerOptionBuilder setNHundreds(int n) {
        nHundreds = n;
        return this;
    }

    @Override
    public Bundle toBundle() {
        InternalOption internalOption = new InternalOption();

        // EVERY_N_HUNDREDS maps to code 0 and ON_CHANGE to 1, and any other mode keeps the default
        // 1. nHundreds is passed unchecked, so EVERY_N_HUNDREDS with 2 gives
        // {"mode":0,"resolution":2}.
        if (mode == Mode.EVERY_N_HUNDREDS)
            internalOption.mode = 0;
        else if (mode == Mode.ON_CHANGE)
            internalOption.mode = 1;
        internalOption.resolution = nHundreds;

        Gson gson = new Gson();
        String option = gson.toJson(internalOption);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(option));

        return bundle;
    }
}
