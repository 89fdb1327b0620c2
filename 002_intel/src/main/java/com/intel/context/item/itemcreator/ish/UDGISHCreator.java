/*
 * Turns JSON {"value":{...}} carrying either an enrollment status string or a matched gesture
 * number into a UDGItem. An enrollment status yields an ENROLL item with an EnrollCode and no
 * index. A gesture number yields a MATCH item with an Index and no code. Unrecognised input gives
 * null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.UDGItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

public class UDGISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    static class InternalItem {
        InternalSubItem value;

        private InternalItem() {}
    }

    static class InternalSubItem {
        String dtwgs_enroll;
        String dtwgesture;

        private InternalSubItem() {}
    }

    /**
     * Each create call replaces this with the newly parsed reading.
     */
    private InternalItem internalItem;

    @Override
    public UDGItem create(String ishData) {
        Gson gson = new Gson();
        internalItem = gson.fromJson(ishData, InternalItem.class);

        // Enrollment is checked first, so when both fields are present the gesture field is
        // ignored. An unknown enrollment string returns null without the gesture field being
        // looked at.
        if (internalItem.value.dtwgs_enroll != null) {
            // A string switch compares with equals, so matching is case-sensitive and "Ready"
            // falls to the default.
            switch (internalItem.value.dtwgs_enroll) {
                case "ready":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.READY);

                case "1":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.STAGE1_SUCCEED);

                case "2":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.STAGE2_SUCCEED);

                case "success":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.ALL_SUCCEED);

                case "fail":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.FAILED);

                case "ignore":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.IGNORED);

                case "unlike":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.CONFUSED_UTTERLY_DIFFERENT);

                case "small_force":
                    return new UDGItem(Mode.ENROLL, null, EnrollCode.CONFUSED_WEAK_FORCE);

                default:
                    break;
            }

        } else if (internalItem.value.dtwgesture != null) {
            // The string must parse as an integer, or parseInt throws NumberFormatException. 1
            // gives FIRST, 2 gives SECOND, and any other number, such as 0, gives NONE.
            if (Integer.parseInt(internalItem.value.dtwgesture) == 1)
                return new UDGItem(Mode.MATCH, Index.FIRST, null);
            else if (Integer.parseInt(internalItem.value.dtwgesture) == 2)
                return new UDGItem(Mode.MATCH, Index.SECOND, null);
            else
                return new UDGItem(Mode.MATCH, Index.NONE, null);
        }
        // Reached when neither field is present or when the enrollment string matched no case.
        return null;
    }
}
