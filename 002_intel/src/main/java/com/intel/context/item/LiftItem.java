package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.lift.LiftType;

/**
 * This class represents a lift gesture, as seen by the look detector and the vertical detector.
 */
public class LiftItem extends Item {

    @SerializedName("look")
    private LiftType mLook;

    @SerializedName("vertical")
    private LiftType mVertical;

    /**
     * @param look the look detector result (NONE or LOOK)
     * @param vertical the vertical detector result (NONE, VERTICAL or NON_VERTICAL)
     */
    public LiftItem(LiftType look, LiftType vertical) {
        mLook = look;
        mVertical = vertical;
    }

    public LiftType getLook() {
        return mLook;
    }

    public LiftType getVertical() {
        return mVertical;
    }

    @Override
    public String getContextType() {
        return ContextType.LIFT.getIdentifier();
    }
}
