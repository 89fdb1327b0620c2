/*
 * Builds the glyph option, which carries only a bit mask of the GlyphType values to recognise. The
 * constructor selects every type but ordinal 0, and setFilter replaces that selection. toBundle
 * encodes the selection, serializes it with Gson and stores the processOption result under
 * "option".
 */
package com.intel.context.option.glyph;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.glyph.GlyphType;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

/**
 * Glyph的option配置类
 */
public class GlyphOptionBuilder extends OptionBuilder {

    private TreeSet<GlyphType> types = new TreeSet<GlyphType>();
    private Bundle bundle;
    private InternalOption internalOption;

    /**
     * 要注册的Glyph对象的支持类型，默认支持所有类型。
     */
    static class InternalOption {
        public int classMask = -1;
    }

    public GlyphOptionBuilder() {
        for (int i = 1; i < GlyphType.values().length; i++) {
            types.add(GlyphType.values()[i]);
        }
    }

    public GlyphOptionBuilder setFilter(GlyphType[] filter) {
        types.clear();
        for (GlyphType type : filter) {
            types.add(type);
        }
        return this;
    }

    @Override
    public Bundle toBundle() {
        // Both fields are replaced on every call, so each returned bundle is a new object.
        internalOption = new InternalOption();
        bundle = new Bundle();

        internalOption.classMask = 0;
        // Bit i-1 marks the type at ordinal i, so selecting ordinals 2 and 4 yields 2 | 8 = 10.
        for (int i = 1; i < GlyphType.values().length; i++) {
            if (types.contains(GlyphType.values()[i])) {
                internalOption.classMask = internalOption.classMask | (1 << (i - 1));
            }
        }

        Gson gson = new Gson();
        String option = gson.toJson(internalOption);
        bundle.putString("option", processOption(option));
        return bundle;
    }
}
