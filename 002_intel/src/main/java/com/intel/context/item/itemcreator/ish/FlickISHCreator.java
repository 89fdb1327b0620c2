/*
 * Decodes a packed flick code from JSON {"value":{"flick":n}} into a FlickItem. The item carries
 * two FlickType values, one taken from each of the two lowest nibbles.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.FlickItem;
import com.intel.context.item.Item;
import com.intel.context.item.flick.FlickType;
import com.intel.context.item.itemcreator.IItemCreator;

public class FlickISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public FlickItem create(String ishData) {
        Gson gson = new Gson();
        FlickISHCreator.Data data = gson.fromJson(ishData, FlickISHCreator.Data.class);
        // Each nibble indexes this table, so a nibble of 0 to 10 is valid and 11 to 15 throws.
        FlickType[] flickArray = {FlickType. NO_FLICK, FlickType. LEFT_FLICK, FlickType. RIGHT_FLICK,
                FlickType. UP_FLICK, FlickType. DOWN_FLICK, FlickType.LEFT_FLICK_TWICE, FlickType.RIGHT_FLICK_TWICE,
                FlickType.HORIZONTAL_FLICK, FlickType.HORIZONTAL_TWICE, FlickType.VERTICAL_FLICK,
                FlickType.VERTICAL_TWICE};

        int flick = data.value.flick;
        // The low nibble gives the first argument and bits 4 to 7 give the second. For flick 0x21
        // that is LEFT_FLICK then RIGHT_FLICK; bits above 7 are dropped.
        return new FlickItem(flickArray[flick & 0x0F], flickArray[(flick & 0xF0) >> 4]);
    }

    static class Data {
        static class Value {
            public int flick;
        }
        public Value value;
    }
}
