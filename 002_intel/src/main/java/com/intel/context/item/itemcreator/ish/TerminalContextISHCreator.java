/*
 * Maps a single state code from JSON {"value":{"state":n}} to a TerminalContext that pairs a Face
 * with an Orientation. Codes 0 to 3 set only the orientation and codes 4 and 5 set only the face.
 * In each case the other part is left unknown.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

public class TerminalContextISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public TerminalContext create(String ishData) {
        Gson gson = new Gson();
        Data data = gson.fromJson(ishData, Data.class);
        TerminalContext terminalContext = null;
        // Because this switch has a default, any code outside 0 to 5, including negatives, gives a
        // context with both parts unknown instead of throwing.
        switch (data.value.state) {
            case 0:
                // Codes 0 to 3 give portrait up, landscape up, portrait down and landscape down in
                // that order, each with an unknown face.
                terminalContext = new TerminalContext(Face.FACE_UNKNOWN, Orientation.PORTRAIT_UP);
                break;
            case 1:
                terminalContext = new TerminalContext(Face.FACE_UNKNOWN, Orientation.LANDSCAPE_UP);
                break;
            case 2:
                terminalContext = new TerminalContext(Face.FACE_UNKNOWN, Orientation.PORTRAIT_DOWN);
                break;
            case 3:
                terminalContext = new TerminalContext(Face.FACE_UNKNOWN, Orientation.LANDSCAPE_DOWN);
                break;
            // Codes 4 and 5 give face up and face down, so the orientation is left unknown.
            case 4:
                terminalContext = new TerminalContext(Face.FACE_UP, Orientation.ORIENTATION_UNKNOWN);
                break;
            case 5:
                terminalContext = new TerminalContext(Face.FACE_DOWN, Orientation.ORIENTATION_UNKNOWN);
                break;
            default:
                terminalContext = new TerminalContext(Face.FACE_UNKNOWN, Orientation.ORIENTATION_UNKNOWN);
        }
        return terminalContext;
    }

    static class Data {
        static class Value {
            public int state;
        }
        public Value value;
    }
}
