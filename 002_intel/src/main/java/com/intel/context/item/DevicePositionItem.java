package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.deviceposition.DevicePositionType;

/**
 * This class represents the position of the device.
 */
public class DevicePositionItem extends Item {

    @SerializedName("position")
    private DevicePositionType mPosition;

    /**
     * @param position the detected device position
     */
    public DevicePositionItem(DevicePositionType position) {
        mPosition = position;
    }

    /**
     * @return the detected device position
     */
    public DevicePositionType getPosition() {
        return mPosition;
    }

    @Override
    public String getContextType() {
        return ContextType.DEVICE_POSITION.getIdentifier();
    }
}
