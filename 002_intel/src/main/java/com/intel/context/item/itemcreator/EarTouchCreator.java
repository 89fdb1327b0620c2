/*
 * Converts JSON like {"value":"EarTouch"} into an EarTouchItem via a three-entry table. "None"
 * still produces an item, with type NONE, and unlisted strings produce an item with a null type.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.EarTouchItem;
import com.intel.context.item.Item;
import com.intel.context.item.eartouch.EarTouchType;

import java.util.TreeMap;

public class EarTouchCreator implements IItemCreator {

    private static TreeMap<String, EarTouchType> sMap = new TreeMap<>();
    static {
        sMap.put("None", EarTouchType.NONE);
        sMap.put("EarTouch", EarTouchType.EAR_TOUCH);
        sMap.put("EarTouchBack", EarTouchType.EAR_TOUCH_BACK);
    }

    static class InternalItem {
        String value;
    }

    @Override
    public EarTouchItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        // The lookup is exact and case-sensitive, so "eartouch" maps to null rather than
        // EAR_TOUCH.
        return new EarTouchItem(sMap.get(internalItem.value));
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
