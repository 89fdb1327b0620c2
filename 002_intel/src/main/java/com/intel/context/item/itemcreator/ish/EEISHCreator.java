/*
 * Reads a calorie count from JSON of the form {"value":{"calorie":n}} and wraps it in an EEItem.
 * Both create overloads return the same result.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.EEItem;
import com.intel.context.item.Item;
import com.intel.context.item.itemcreator.IItemCreator;

public class EEISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return create(ishData);
    }

    static class InternalItem {
        InternalSubItem value;

        /**
         * Gson can build instances through this private no-arg constructor by reflection.
         */
        private InternalItem() {}
    }

    static class InternalSubItem {
        int calorie;

        private InternalSubItem() {}
    }

    /**
     * Holds the last parsed reading, and each create call replaces it.
     */
    private InternalItem internalItem;

    @Override
    public EEItem create(String ishData) {
        Gson gson = new Gson();
        internalItem = gson.fromJson(ishData, InternalItem.class);
        return new EEItem(internalItem.value.calorie);
    }
}
