package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents a pan, zoom and tilt movement as three deltas.
 */
public class PanZoomTiltItem extends Item {

    @SerializedName("deltX")
    private int mDeltaX;

    @SerializedName("deltY")
    private int mDeltaY;

    @SerializedName("deltZ")
    private int mDeltaZ;

    public PanZoomTiltItem(int deltaX, int deltaY, int deltaZ) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mDeltaZ = deltaZ;
    }

    public int getDeltaX() {
        return mDeltaX;
    }

    public int getDeltaY() {
        return mDeltaY;
    }

    public int getDeltaZ() {
        return mDeltaZ;
    }

    @Override
    public String getContextType() {
        return ContextType.PANZOOMTILT.getIdentifier();
    }
}
