/*
 * Converts the stap code in JSON {"value":{"stap":n}} into a TappingItem, or returns null when no
 * tap was reported.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TappingItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.tapping.TappingType;

public class TappingISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public TappingItem create(String ishData) {
        Gson gson = new Gson();
        Data data = gson.fromJson(ishData, Data.class);
        // 0 maps to NONE, 1 to SINGLE_TAP and 2 to DOUBLE_TAP. Codes above 2 throw.
        TappingType[] tapTable = {TappingType.NONE, TappingType.SINGLE_TAP, TappingType.DOUBLE_TAP};
        TappingType stap = tapTable[data.value.stap];
        TappingItem tappingItem = null;

        // A NONE reading returns null rather than an item, so callers must check for it.
        if (stap != TappingType.NONE) {
            tappingItem = new TappingItem(stap);
        }

        return tappingItem;
    }

    static class Data {
        static class Value {
            public int stap;
        }
        public Value value;
    }
}
