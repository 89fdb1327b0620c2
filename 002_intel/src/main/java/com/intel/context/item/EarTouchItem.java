package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.eartouch.EarTouchType;

/**
 * This class represents an ear touch gesture.
 */
public class EarTouchItem extends Item {

    @SerializedName("type")
    private EarTouchType mType;

    /**
     * @param type the detected ear touch type
     */
    public EarTouchItem(EarTouchType type) {
        mType = type;
    }

    /**
     * @return the detected ear touch type
     */
    public EarTouchType getType() {
        return mType;
    }

    @Override
    public String getContextType() {
        return ContextType.GESTURE_EAR_TOUCH.getIdentifier();
    }
}
