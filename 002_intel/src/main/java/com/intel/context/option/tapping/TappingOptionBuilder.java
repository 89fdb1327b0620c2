/*
 * Builds the tapping option from a set of TappingType values and a three-level sensitivity. The
 * defaults are every type except ordinal 0, and MIDDLE. setFilter replaces the whole set. toBundle
 * encodes the set as a bit mask and the sensitivity as a level, then serializes both with Gson
 * under the "option" key.
 */
package com.intel.context.option.tapping;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.tapping.TappingType;
import com.intel.context.option.OptionBuilder;
import com.intel.context.option.Sensitivity;

import java.util.TreeSet;

/**
 * 敲击definition的option配置类
 */
public class TappingOptionBuilder extends OptionBuilder {

    private TreeSet<TappingType> types = new TreeSet<TappingType>();
    private Sensitivity sensitivity = Sensitivity.MIDDLE;

    /**
     * 内部指定暂时只对敲击definition进行有效配置
     * classMask: 用以标识敲击definition所支持的具体的敲击类型，按bit从低到高的
     * 顺序排列，每bit表示一种敲击类型(见{@link TappingType})，bit置1表示需检测该类型动作
     * <p>
     * level: 灵敏度等级
     * 5 LOW
     * 0 MIDDLE
     * -5 HIGH
     * <p>
     */
    static class InternalOption {
        public int classMask = -1;
        public int level = 0;
    }

    public TappingOptionBuilder() {
        for (int i = 1; i < TappingType.values().length; i++) {
            types.add(TappingType.values()[i]);
        }
    }

    public TappingOptionBuilder setFilter(TappingType[] filter) {
        types.clear();
        for (TappingType type : filter) {
            types.add(type);
        }
        return this;
    }

    public TappingOptionBuilder setSensitivity(Sensitivity sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    @Override
    public Bundle toBundle() {
        InternalOption internalOption = new InternalOption();

        int mask = 0x00000000;
        // Bit i-1 marks the TappingType at ordinal i, so a type at ordinal 0 never contributes.
        // Selecting ordinals 1 and 2 gives 1 + 2 = 3, and an empty filter gives 0.
        for (int i = 1; i < TappingType.values().length; ++i) {
            if (types.contains(TappingType.values()[i])) {
                mask += 1 << (i - 1);
            }
        }
        internalOption.classMask = mask;

        // LOW gives 5, MIDDLE gives 0 and HIGH gives -5. So HIGH with ordinals 1 and 2 serializes
        // as classMask 3 and level -5.
        switch (sensitivity) {
            case LOW:
                internalOption.level = 5;
                break;
            case MIDDLE:
                internalOption.level = 0;
                break;
            case HIGH:
                internalOption.level = -5;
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
