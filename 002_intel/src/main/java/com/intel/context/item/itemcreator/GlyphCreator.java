/*
 * Converts JSON like {"value":"LetterA"} into a GlyphItem by looking the string up in a table of
 * seventeen names: None, the digits zero through nine and the letters A through F. Matching is
 * exact and case-sensitive.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.GlyphItem;
import com.intel.context.item.Item;
import com.intel.context.item.glyph.GlyphType;

import java.util.TreeMap;

public class GlyphCreator implements IItemCreator {

    /**
     * Digits are spelled out as words, so the key is "NumberSeven" rather than "7". A key not
     * listed here, such as "LetterG", maps to null.
     */
    private static TreeMap<String, GlyphType> sMap = new TreeMap<>();
    static {
        sMap.put("None", GlyphType.NONE);
        sMap.put("NumberOne", GlyphType.NUMBER_ONE);
        sMap.put("NumberTwo", GlyphType.NUMBER_TWO);
        sMap.put("NumberThree", GlyphType.NUMBER_THREE);
        sMap.put("NumberFour", GlyphType.NUMBER_FOUR);
        sMap.put("NumberFive", GlyphType.NUMBER_FIVE);
        sMap.put("NumberSix", GlyphType.NUMBER_SIX);
        sMap.put("NumberSeven", GlyphType.NUMBER_SEVEN);
        sMap.put("NumberEight", GlyphType.NUMBER_EIGHT);
        sMap.put("NumberNine", GlyphType.NUMBER_NINE);
        sMap.put("NumberZero", GlyphType.NUMBER_ZERO);
        sMap.put("LetterA", GlyphType.LETTER_A);
        sMap.put("LetterB", GlyphType.LETTER_B);
        sMap.put("LetterC", GlyphType.LETTER_C);
        sMap.put("LetterD", GlyphType.LETTER_D);
        sMap.put("LetterE", GlyphType.LETTER_E);
        sMap.put("LetterF", GlyphType.LETTER_F);
    }

    static class InternalItem {
        String value;
    }

    @Override
    public GlyphItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        // A missing or unlisted value produces a GlyphItem with a null type rather than an
        // exception, unless the key itself is null, which TreeMap.get rejects.
        return new GlyphItem(sMap.get(internalItem.value));
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
