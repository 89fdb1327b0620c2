/*
 * Copies the three integer deltas from JSON {"value":{"deltX":x,"deltY":y,"deltZ":z}} straight
 * into a PanZoomTiltItem, with no scaling or range checks.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.PanZoomTiltItem;
import com.intel.context.item.itemcreator.IItemCreator;

public class PanZoomTiltISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public PanZoomTiltItem create(String ishData) {
        Gson gson = new Gson();
        PanZoomTiltISHCreator.Data data = gson.fromJson(ishData, PanZoomTiltISHCreator.Data.class);

        // Keys missing from the JSON leave their field at 0, so an absent axis passes through as a
        // zero delta.
        return new PanZoomTiltItem(data.value.deltX, data.value.deltY, data.value.deltZ);
    }

    static class Data {
        static class Value {
            public int deltX;
            public int deltY;
            public int deltZ;
        }
        public Value value;
    }
}
