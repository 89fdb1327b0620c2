/*
 * Builds the activity-recognition option as a bit mask over walking, running, sedentary and
 * jumping. Each instance picks one of two orderings of these types, depending on whether
 * ProcessingUnitChecker accepts the lower-cased name of the inherited mProcUnit. That ordering
 * fixes which bit stands for which type. The constructor selects all four types, setFilter
 * replaces the selection, and toBundle encodes it and serializes it with Gson together with a
 * fixed sensitivity of 1.
 */
package com.intel.context.option.instantactivity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.instantactivity.InstantActivityType;
import com.intel.context.option.OptionBuilder;
import com.intel.context.provider.ProcessingUnitChecker;

import java.util.TreeSet;

/**
 * 动作识别的option配置类
 */
public class InstantActivityOptionBuilder extends OptionBuilder {
    private static InstantActivityType[] defaultTypes = {
            InstantActivityType.WALKING,   /* 步走*/
            InstantActivityType.RUNNING,   /* 跑步 */
            InstantActivityType.SEDENTARY, /* 静坐 */
            InstantActivityType.JUMPING,   /* 跳跃 */
    };
    /**
     * Holds the same four types as defaultTypes, but with JUMPING and SEDENTARY swapped. JUMPING
     * alone therefore encodes as 1 << 2 = 4 here and as 1 << 3 = 8 with defaultTypes.
     */
    private static InstantActivityType[] procUnitTypes = {
            InstantActivityType.WALKING,   /* 步走 */
            InstantActivityType.RUNNING,   /* 跑步 */
            InstantActivityType.JUMPING,   /* 跳跃 */
            InstantActivityType.SEDENTARY
    };
    private TreeSet<InstantActivityType> types = new TreeSet<InstantActivityType>();
    private Bundle bundle;
    private InternalOption internalOption;
    // bit order of classMask depends on the processing unit
    private InstantActivityType[] activityTypes = ProcessingUnitChecker.isSupportedProcUnit(mProcUnit.toString().toLowerCase())
            ? procUnitTypes : defaultTypes;

    /**
     * 内部指定暂时只对动作识别进行有效配置
     */
    static class InternalOption {
        /**
         * classMask用于指定所要检测的activity类型，
         * 此处mask定义：按元素bit顺序排列，初始为0,1:支持,0:不支持.
         */
        public int classMask = -1;
        /**
         * 识别运动的灵敏度
         */
        public final int sensitivity = 1;
    }

    public InstantActivityOptionBuilder() {
        for (int i = 0; i < activityTypes.length; i++) {
            types.add(activityTypes[i]);
        }
    }

    public InstantActivityOptionBuilder setFilter(InstantActivityType[] filter) {
        types.clear();
        for (InstantActivityType type : filter) {
            types.add(type);
        }
        return this;
    }

    @Override
    public Bundle toBundle() {
        bundle = new Bundle();
        internalOption = new InternalOption();

        internalOption.classMask = 0;
        // Bit i marks activityTypes[i]. A selected type that is not in that array sets no bit, and
        // selecting all four gives 15.
        for (int i = 0; i < activityTypes.length; i++) {
            if (types.contains(activityTypes[i])) {
                internalOption.classMask = internalOption.classMask | (1 << i);
            }
        }

        Gson gson = new Gson();
        String option = gson.toJson(internalOption);
        bundle.putString("option", processOption(option));
        return bundle;
    }
}
