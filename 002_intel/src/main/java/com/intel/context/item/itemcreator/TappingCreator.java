/*
 * Converts JSON like {"value":"SingleTapping"} into a TappingItem, returning null when the string
 * maps to NONE.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TappingItem;
import com.intel.context.item.tapping.TappingType;

import java.util.TreeMap;

public class TappingCreator implements IItemCreator {

    private static TreeMap<String, TappingType> sMap = new TreeMap<>();
    static {
        // The keys spell "Tapping" while the enum uses TAP, so "SingleTap" has no entry.
        sMap.put("None", TappingType.NONE);
        sMap.put("SingleTapping", TappingType.SINGLE_TAP);
        sMap.put("DoubleTapping", TappingType.DOUBLE_TAP);
    }

    static class InternalItem {
        String value;
    }

    @Override
    public TappingItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        TappingItem item = null;
        TappingType tappingType = sMap.get(internalItem.value);
        // "None" yields null, while "DoubleTapping" yields a DOUBLE_TAP item. An unlisted string
        // maps to null, which is not NONE, so it yields an item with a null type.
        if (tappingType != TappingType.NONE) {
            item = new TappingItem(tappingType);
        }
        return item;
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
