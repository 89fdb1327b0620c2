/*
 * Maps JSON like {"value":"OnDesk"} to a DevicePositionItem by translating the position string
 * through a static table. A string not in the table yields an item with a null type.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.DevicePositionItem;
import com.intel.context.item.deviceposition.DevicePositionType;

import java.util.TreeMap;

public class DevicePositionCreator implements IItemCreator {

    private static TreeMap<String, DevicePositionType> sMap = new TreeMap<>();
    static {
        sMap.put("Unchanged", DevicePositionType.UNCHANGED);
        sMap.put("OnDesk", DevicePositionType.ON_DESK);
        sMap.put("InHand", DevicePositionType.IN_HAND);
        sMap.put("BagMotion", DevicePositionType.BAG_MOTION);
        sMap.put("BagStatic", DevicePositionType.BAG_STATIC);
        sMap.put("Unknown", DevicePositionType.UNKNOWN);
    }

    /**
     * Gson fills this package-private field by reflection, so the JSON key must be exactly
     * "value".
     */
    static class InternalItem {
        String value;
    }

    @Override
    public DevicePositionItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        // If the JSON lacks "value", the lookup key is null, and a naturally ordered TreeMap
        // throws NullPointerException from get on a null key.
        return new DevicePositionItem(sMap.get(internalItem.value));
    }

    @Override
    public DevicePositionItem create(String data, boolean isISH) {
        return null;
    }

}
