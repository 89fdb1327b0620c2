/*
 * Maps the prox_gesture code in JSON {"value":{"prox_gesture":n}} to a GlyphItem through a fixed
 * table of GlyphType values.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.GlyphItem;
import com.intel.context.item.Item;
import com.intel.context.item.glyph.GlyphType;
import com.intel.context.item.itemcreator.IItemCreator;

public class GlyphISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public GlyphItem create(String ishData) {
        Gson gson = new Gson();
        GlyphISHCreator.Data data = gson.fromJson(ishData, GlyphISHCreator.Data.class);
        // The code is the table index: 0 is NONE, 1 to 9 are the digits one to nine, 10 is zero,
        // and 11 to 16 are the letters A to F. Codes above 16 throw.
        GlyphType[] gestureArray = {GlyphType.NONE, GlyphType.NUMBER_ONE, GlyphType.NUMBER_TWO,
                GlyphType.NUMBER_THREE, GlyphType.NUMBER_FOUR, GlyphType.NUMBER_FIVE, GlyphType.NUMBER_SIX,
                GlyphType.NUMBER_SEVEN, GlyphType.NUMBER_EIGHT, GlyphType.NUMBER_NINE, GlyphType.NUMBER_ZERO,
                GlyphType.LETTER_A, GlyphType.LETTER_B, GlyphType.LETTER_C, GlyphType.LETTER_D,
                GlyphType.LETTER_E, GlyphType.LETTER_F};
        return new GlyphItem(gestureArray[data.value.prox_gesture]);
    }

    static class Data {
        static class Value {
            /**
             * The underscore name must stay as it is, since Gson matches it to the JSON key by
             * field name.
             */
            public int prox_gesture;
        }
        public Value value;
    }
}
