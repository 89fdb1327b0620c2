/*
 * Copies the three integer deltas from {"value":{"deltX":..,"deltY":..,"deltZ":..}} into a
 * PanZoomTiltItem in X, Y, Z order.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.PanZoomTiltItem;

public class PanZoomTiltCreator implements IItemCreator {

    static class InternalItem {
        public InternalSubItem value;
    }

    static class InternalSubItem {
        /**
         * A key absent from the JSON leaves its int at Gson's default of 0.
         */
        public int deltX;
        public int deltY;
        public int deltZ;
    }

    @Override
    public PanZoomTiltItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        // If "value" is absent, internalItem.value is null and this line throws
        // NullPointerException.
        return new PanZoomTiltItem(internalItem.value.deltX, internalItem.value.deltY, internalItem.value.deltZ);
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
