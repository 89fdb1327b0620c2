/*
 * Maps a JSON reading {"value":{"pos":n}} to a DevicePositionItem by using pos as an index into a
 * fixed table of DevicePositionType values.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.DevicePositionItem;
import com.intel.context.item.deviceposition.DevicePositionType;
import com.intel.context.item.itemcreator.IItemCreator;

public class DevicePositionISHCreator implements IItemCreator {
    @Override
    public DevicePositionItem create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public DevicePositionItem create(String ishData) {
        Gson gson = new Gson();
        DevicePositionISHCreator.Data data = gson.fromJson(ishData, DevicePositionISHCreator.Data.class);
        // A code's position in this table is its value: 0 gives UNCHANGED and 4 gives BAG_STATIC.
        // Codes above 5 have no entry and throw.
        DevicePositionType[] devicePosArray = {DevicePositionType.UNCHANGED, DevicePositionType.ON_DESK,
                DevicePositionType.IN_HAND, DevicePositionType.BAG_MOTION, DevicePositionType.BAG_STATIC,
                DevicePositionType.UNKNOWN};
        return new DevicePositionItem(devicePosArray[data.value.pos]);
    }

    static class Data {
        static class Value {
            public int pos;
        }
        public Value value;
    }
}
