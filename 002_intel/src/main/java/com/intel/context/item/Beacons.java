package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.beacons.BeaconInfo;

import java.util.List;

/**
 * This class defines the context item for the beacons in range of the device.
 */
public final class Beacons extends Item {

    @SerializedName("beacons")
    private List<BeaconInfo> mBeacons;

    /**
     * @param beacons the beacons in range
     */
    public Beacons(List<BeaconInfo> beacons) {
        mBeacons = beacons;
    }

    public List<BeaconInfo> getBeacons() {
        return mBeacons;
    }

    @Override
    public String getContextType() {
        return ContextType.BEACONS.getIdentifier();
    }
}
