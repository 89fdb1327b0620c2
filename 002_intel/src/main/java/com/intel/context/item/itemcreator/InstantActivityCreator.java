/*
 * Converts JSON like {"value":"Instant_Running"} into an InstantActivityItem by translating the
 * string through a four-entry table.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.InstantActivityItem;
import com.intel.context.item.Item;
import com.intel.context.item.instantactivity.InstantActivityType;

import java.util.TreeMap;

public class InstantActivityCreator implements IItemCreator {

    /**
     * Every key carries the "Instant_" prefix, so a bare "Running" finds no entry and the item
     * gets a null type.
     */
    private static TreeMap<String, InstantActivityType> sMap = new TreeMap<>();
    static {
        sMap.put("Instant_Walking", InstantActivityType.WALKING);
        sMap.put("Instant_Running", InstantActivityType.RUNNING);
        sMap.put("Instant_Sedentary", InstantActivityType.SEDENTARY);
        sMap.put("Instant_Jumping", InstantActivityType.JUMPING);
    }

    static class InternalItem {
        String value;
    }

    @Override
    public InstantActivityItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        return new InstantActivityItem(sMap.get(internalItem.value));
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
