/*
 * Builds the air-gesture option from a set of FlickType values to recognise and a two-level
 * sensitivity. By default every FlickType except the one at ordinal 0 is selected, and setFilter
 * replaces the whole set. toBundle turns the set into a bit mask and the sensitivity into a level,
 * serializes both with Gson and stores the processOption result under "option".
 */
package com.intel.context.option.flick;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.flick.FlickType;
import com.intel.context.option.BiSensitivity;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

/**
 * 空中手势的option配置类
 */
public class GestureFlickOptionBuilder extends OptionBuilder {
    private TreeSet<FlickType> types = new TreeSet<FlickType>();
    private BiSensitivity sensitivity = BiSensitivity.HIGH;

    /**
     * 内部指定暂时只对空中手势进行有效配置
     */
    static class InternalOption {
        /**
         * 指定空中手势识别的手势类别，如果不支持某一种手势则可以通过将其对应的bit位置为0来实现。
         * <p>
         * 默认支持所有手势，即该值为-1。
         * 需要根据所支持的手势类型来设置该值
         */
        public int classMask = -1;

        /**
         * 指定手势识别的灵敏度等级。
         */
        public int level = 0;
    }

    public GestureFlickOptionBuilder() {
        for (int i = 1; i < FlickType.values().length; i++) {
            types.add(FlickType.values()[i]);
        }
    }

    public GestureFlickOptionBuilder setFilter(FlickType[] filter) {
        types.clear();
        for (FlickType type : filter) {
            types.add(type);
        }
        return this;
    }

    public GestureFlickOptionBuilder setSensitivity(BiSensitivity sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    @Override
    public Bundle toBundle() {
        InternalOption internalOption = new InternalOption();

        int mask = 0x00000000;
        // Bit i-1 stands for the FlickType at ordinal i, so ordinal 0 never gets a bit. For
        // example, selecting ordinals 1 and 3 gives 1 + 4 = 5, and an empty set gives 0.
        for (int i = 1; i < FlickType.values().length; ++i) {
            if (types.contains(FlickType.values()[i])) {
                mask += 1 << (i - 1);
            }
        }
        internalOption.classMask = mask;

        // LOW maps to 3 and HIGH to -3. Any other value keeps level at 0.
        switch (sensitivity) {
            case LOW:
                internalOption.level = 3;
                break;
            case HIGH:
                internalOption.level = -3;
                break;
            default:
                break;
        }

        Gson gson = new Gson();
        String option = gson.toJson(internalOption);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(option));

        return bundle;
    }
}
