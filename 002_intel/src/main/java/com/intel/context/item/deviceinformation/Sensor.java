package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Sensor information data structure
 *
 */
public class Sensor {

    /**
     * Readable sensor type (e.g. Accelerometer)
     */
    @SerializedName("type")
    private String mType;

    /**
     * Sensor name given by the vendor
     */
    @SerializedName("name")
    private String mName;

    /**
     * public sensor constructor
     *
     * @param type readable sensor type
     */
    public Sensor(String type) {
        mType = type;
    }

    public final String getType() {
        return mType;
    }

    public final void setName(String name) {
        mName = name;
    }

    public final String getName() {
        return mName;
    }
}
