package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.ShakingItem;

/**
 * Maps the top-level value string ("None" or "Shaking") to a ShakingItem.
 */
public class ShakingCreator implements IItemCreator {

    static class InternalItem {
        String value;
    }

    @Override
    public ShakingItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        ShakingItem item = null;
        // "None" gives a null result instead of an item.
        if ("Shaking".equals(internalItem.value)) {
            item = new ShakingItem();
        }
        return item;
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
