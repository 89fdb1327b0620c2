/*
 * Reads JSON like {"value":"LeftFlick"} into a FlickItem by translating the flick string through a
 * static table of seven names.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.FlickItem;
import com.intel.context.item.Item;
import com.intel.context.item.flick.FlickType;

import java.util.TreeMap;

public class FlickCreator implements IItemCreator {

    /**
     * The single and doubled gestures are distinct keys, for example "LeftFlick" versus
     * "LeftFlickTwice". An unlisted name gives null.
     */
    private static TreeMap<String, FlickType> sMap = new TreeMap<>();
    static {
        sMap.put("NoFlick", FlickType.NO_FLICK);
        sMap.put("LeftFlick", FlickType.LEFT_FLICK);
        sMap.put("RightFlick", FlickType.RIGHT_FLICK);
        sMap.put("UpFlick", FlickType.UP_FLICK);
        sMap.put("DownFlick", FlickType.DOWN_FLICK);
        sMap.put("LeftFlickTwice", FlickType.LEFT_FLICK_TWICE);
        sMap.put("RightFlickTwice", FlickType.RIGHT_FLICK_TWICE);
    }

    static class InternalItem {
        String value;
    }

    @Override
    public FlickItem create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        // The second constructor argument is always NO_FLICK. Only the first carries the parsed
        // type, so "UpFlick" yields (UP_FLICK, NO_FLICK).
        return new FlickItem(sMap.get(internalItem.value), FlickType.NO_FLICK);
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
