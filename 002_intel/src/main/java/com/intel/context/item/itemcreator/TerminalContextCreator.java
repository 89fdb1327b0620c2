/*
 * Builds a TerminalContext from JSON like {"value":{"face":"face_up","orient":"portrait_up"}}.
 * Face and orientation strings are translated through separate tables and looked up independently,
 * so one can resolve while the other comes back null.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

import java.util.TreeMap;

public class TerminalContextCreator implements IItemCreator {

    /**
     * Face keys all use the "face_" prefix. Orientation keys mix "orient_unknown" with plain names
     * such as "landscape_down".
     */
    private static TreeMap<String, Face> sMapFace = new TreeMap<>();
    private static TreeMap<String, Orientation> sMapOrient = new TreeMap<>();
    static {
        sMapFace.put("face_unknown", Face.FACE_UNKNOWN);
        sMapFace.put("face_up", Face.FACE_UP);
        sMapFace.put("face_down", Face.FACE_DOWN);
        sMapOrient.put("orient_unknown", Orientation.ORIENTATION_UNKNOWN);
        sMapOrient.put("portrait_up", Orientation.PORTRAIT_UP);
        sMapOrient.put("landscape_up", Orientation.LANDSCAPE_UP);
        sMapOrient.put("portrait_down", Orientation.PORTRAIT_DOWN);
        sMapOrient.put("landscape_down", Orientation.LANDSCAPE_DOWN);
    }

    /**
     * Gson target for the inner object. The JSON keys must be exactly "face" and "orient".
     */
    static class InternalValue {
        String face;
        String orient;
    }

    static class InternalItem {
        InternalValue value;
    }

    @Override
    public TerminalContext create(String inputJson) {
        Gson gson = new Gson();
        InternalItem internalItem = gson.fromJson(inputJson, InternalItem.class);
        // Arguments go face first, then orientation. For example, "face_down" with "landscape_up"
        // gives (FACE_DOWN, LANDSCAPE_UP). If "value" is missing, this throws
        // NullPointerException.
        return new TerminalContext(sMapFace.get(internalItem.value.face), sMapOrient.get(internalItem.value.orient));
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
