/*
 * Builds a LiftItem from two codes in JSON {"value":{"look":a,"vertical":b}}, each looked up in
 * its own LiftType table. A reading where both codes resolve to NONE yields null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.LiftItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.lift.LiftType;

public class LiftISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public LiftItem create(String ishData) {
        Gson gson = new Gson();
        LiftISHCreator.Data data = gson.fromJson(ishData, LiftISHCreator.Data.class);
        // look is valid for 0 or 1 and vertical for 0 to 2. Other values fall outside the tables
        // and throw.
        LiftType[] lookTable = {LiftType.NONE, LiftType.LOOK};
        LiftType[] vertLookTable = {LiftType.NONE, LiftType.VERTICAL, LiftType.NON_VERTICAL};

        LiftType look = lookTable[data.value.look];
        LiftType vertLook = vertLookTable[data.value.vertical];
        LiftItem liftItem = null;
        // Only a reading with at least one non-NONE part produces an item. For example, look 0
        // with vertical 0 returns null, so callers must handle it.
        if (look != LiftType.NONE || vertLook != LiftType.NONE) {
            liftItem = new LiftItem(look, vertLook);
        }

        return liftItem;
    }

    static class Data {
        static class Value {
            public int look;
            public int vertical;
        }
        public Value value;
    }
}
