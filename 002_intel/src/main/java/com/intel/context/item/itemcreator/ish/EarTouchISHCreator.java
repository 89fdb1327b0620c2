/*
 * Converts a JSON reading {"value":{"eartouch":n}} into an EarTouchItem, using n as an index into
 * a three-entry table of EarTouchType values.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.EarTouchItem;
import com.intel.context.item.Item;
import com.intel.context.item.eartouch.EarTouchType;
import com.intel.context.item.itemcreator.IItemCreator;

public class EarTouchISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public EarTouchItem create(String ishData) {
        Gson gson = new Gson();
        EarTouchISHCreator.Data data = gson.fromJson(ishData, EarTouchISHCreator.Data.class);
        // Code 0 maps to NONE, 1 to EAR_TOUCH and 2 to EAR_TOUCH_BACK. Any other code falls
        // outside the table and throws.
        EarTouchType[] earTouchTypeTable = {EarTouchType.NONE, EarTouchType.EAR_TOUCH, EarTouchType.EAR_TOUCH_BACK};

        return new EarTouchItem(earTouchTypeTable[data.value.eartouch]);
    }

    static class Data {
        static class Value {
            public int eartouch;
        }
        public Value value;
    }
}
