/*
 * Builds a LiftItem from JSON like {"look":"LiftLook","vertical":"None"}, with each field
 * translated through its own table. An item is returned only when at least one of the two lookups
 * is something other than NONE; otherwise null is returned.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.LiftItem;
import com.intel.context.item.lift.LiftType;

import java.util.TreeMap;

public class LiftCreator implements IItemCreator {

    /**
     * Two tables are needed because look and vertical arrive as separate fields with different
     * vocabularies. Both share the "None" key.
     */
    private static TreeMap<String, LiftType> sMapLook = new TreeMap<>();
    private static TreeMap<String, LiftType> sMapVert = new TreeMap<>();
    static {
        sMapLook.put("None", LiftType.NONE);
        sMapLook.put("LiftLook", LiftType.LOOK);
        sMapVert.put("None", LiftType.NONE);
        sMapVert.put("Lift_Vertical", LiftType.VERTICAL);
        sMapVert.put("Lift_Non-Vertical", LiftType.NON_VERTICAL);
    }

    static class InternalItem {
        String look;
        String vertical;
    }

    @Override
    public LiftItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        LiftItem item = null;
        LiftType look = sMapLook.get(internalItem.look);
        LiftType vertical = sMapVert.get(internalItem.vertical);
        // Returns null only when both lookups equal NONE. For example, look "None" with vertical
        // "Lift_Vertical" yields (NONE, VERTICAL). An unlisted string maps to null, which is not
        // NONE, so it still yields an item.
        if (look != LiftType.NONE || vertical != LiftType.NONE) {
            item = new LiftItem(look, vertical);
        }
        return item;
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
