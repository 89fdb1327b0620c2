/*
 * Converts the typeclass code in JSON {"value":{"typeclass":n}} to an InstantActivityItem. It uses
 * a switch rather than the table lookups of the sibling creators, so any unrecognised code yields
 * UNKNOWN instead of throwing.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.InstantActivityItem;
import com.intel.context.item.Item;
import com.intel.context.item.instantactivity.InstantActivityType;
import com.intel.context.item.itemcreator.IItemCreator;

public class InstantActivityISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public InstantActivityItem create(String ishData) {
        Gson gson = new Gson();
        InstantActivityISHCreator.Data data = gson.fromJson(ishData, InstantActivityISHCreator.Data.class);

        // Every branch of the switch below assigns a value, so this initial value never reaches
        // the result on its own.
        InstantActivityType instantActivityType = InstantActivityType.UNKNOWN;
        switch (data.value.typeclass) {
            case 1:
                instantActivityType = InstantActivityType.WALKING;
                break;
            case 2:
                instantActivityType = InstantActivityType.RUNNING;
                break;
            case 3:
                instantActivityType = InstantActivityType.JUMPING;
                break;
            case 4:
                instantActivityType = InstantActivityType.SEDENTARY;
                break;
            // Code 0 is listed beside default so it shares the UNKNOWN result. Negative and larger
            // codes land here too.
            case 0:
            default:
                instantActivityType = InstantActivityType.UNKNOWN;
                break;
        }

        return new InstantActivityItem(instantActivityType);
    }

    static class Data {
        static class Value {
            public int typeclass;
        }

        public InstantActivityISHCreator.Data.Value value;
    }
}
