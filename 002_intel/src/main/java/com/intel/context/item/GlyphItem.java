package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.glyph.GlyphType;

/**
 * This class represents a glyph drawn in the air.
 */
public class GlyphItem extends Item {

    @SerializedName("type")
    private GlyphType mType;

    /**
     * @param type the detected glyph
     */
    public GlyphItem(GlyphType type) {
        mType = type;
    }

    /**
     * @return the detected glyph
     */
    public GlyphType getType() {
        return mType;
    }

    @Override
    public String getContextType() {
        return ContextType.GLYPH.getIdentifier();
    }
}
