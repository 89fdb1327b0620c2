package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * The Display class contains the representation of the parameters of the display of the device
 *
 */
public class Display {

    /**
     * Natural device orientation
     */
    @SerializedName("naturalOrientation")
    private NaturalOrientation mNaturalOrientation;

    /**
     * Display height
     */
    @SerializedName("height")
    private Integer mHeight;

    /**
     * Display density
     */
    @SerializedName("density")
    private Integer mDensity;

    /**
     * Display size
     */
    @SerializedName("size")
    private Float mSize;

    /**
     * Display width
     */
    @SerializedName("width")
    private Integer mWidth;


    /**
     * Constructor that includes the mandatory values to construct the display
     *
     * @param naturalOrientation natural device orientation
     * @param height             height of the display
     * @param density            density of the display
     * @param size               size of the display
     * @param width              width of the display
     */
    public Display(NaturalOrientation naturalOrientation,
                   int height,
                   int density,
                   float size,
                   int width) {
        // Only the orientation can be rejected. The primitive parameters cannot be null, so every
        // boxed field is non-null after construction.
        setNaturalOrientation(naturalOrientation);
        setHeight(height);
        setDensity(density);
        setSize(size);
        setWidth(width);
    }

    public final void setNaturalOrientation(NaturalOrientation naturalOrientation) {
        if (naturalOrientation == null) {
            throw new IllegalArgumentException("Display 'naturalOrientation' parameter can not be null");
        }
        mNaturalOrientation = naturalOrientation;
    }

    public final NaturalOrientation getNaturalOrientation() {
        return mNaturalOrientation;
    }

    /**
     * The getters unbox the Integer and Float fields. A field left null (for example by
     * deserialization without a value) makes the getter throw NullPointerException.
     */
    public final int getHeight() {
        return mHeight;
    }

    /**
     * No range check is made; zero or negative sizes are stored as given.
     */
    public final void setHeight(int height) {
        mHeight = height;
    }

    public final int getDensity() {
        return mDensity;
    }

    public final void setDensity(int density) {
        mDensity = density;
    }

    public final float getSize() {
        return mSize;
    }

    public final void setSize(float size) {
        mSize = size;
    }

    public final int getWidth() {
        return mWidth;
    }

    public final void setWidth(int width) {
        mWidth = width;
    }
}
