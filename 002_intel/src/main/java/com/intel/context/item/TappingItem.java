package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.tapping.TappingType;

/**
 * This class represents a tapping gesture.
 */
public class TappingItem extends Item {

    @SerializedName("type")
    private TappingType mType;

    /**
     * @param type the detected tapping type
     */
    public TappingItem(TappingType type) {
        mType = type;
    }

    /**
     * @return the detected tapping type
     */
    public TappingType getType() {
        return mType;
    }

    @Override
    public String getContextType() {
        return ContextType.TAPPING.getIdentifier();
    }
}
