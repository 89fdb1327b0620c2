/*
 * Turns gesture JSON into a UDGItem in one of two modes. When "dtwgs_enroll" is present, its
 * string maps to an EnrollCode and the item is ENROLL with a null index. Otherwise, when
 * "dtwgesture" is present, it is parsed as an integer and mapped to MATCH with a FIRST, SECOND or
 * NONE index and a null code. With neither key, the result is null.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.UDGItem;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

import java.util.TreeMap;

public class UDGCreator implements IItemCreator {

    /**
     * Enrollment progress uses the numeric strings "1" and "2" alongside words. An unlisted string
     * such as "3" gives a null EnrollCode inside an ENROLL item.
     */
    private static TreeMap<String, EnrollCode> sMapEnrollCode = new TreeMap<>();
    static {
        sMapEnrollCode.put("ready", EnrollCode.READY);
        sMapEnrollCode.put("1", EnrollCode.STAGE1_SUCCEED);
        sMapEnrollCode.put("2", EnrollCode.STAGE2_SUCCEED);
        sMapEnrollCode.put("success", EnrollCode.ALL_SUCCEED);
        sMapEnrollCode.put("fail", EnrollCode.FAILED);
        sMapEnrollCode.put("ignore", EnrollCode.IGNORED);
        sMapEnrollCode.put("unlike", EnrollCode.CONFUSED_UTTERLY_DIFFERENT);
        sMapEnrollCode.put("small_force", EnrollCode.CONFUSED_WEAK_FORCE);
    }

    /**
     * The parsed JSON is stored in an instance field and overwritten on every call to create.
     */
    private InternalItem internalItem;
    static class InternalItem {
        InternalSubItem value;

        private InternalItem() {}
    }

    static class InternalSubItem {
        String dtwgs_enroll;
        String dtwgesture;

        private InternalSubItem() {}
    }

    @Override
    public UDGItem create(String inputJson) {
        Gson gson = new Gson();
        internalItem = gson.fromJson(inputJson, InternalItem.class);

        // Enrollment is checked first, so when both keys are present the dtwgesture value is
        // ignored.
        if (internalItem.value.dtwgs_enroll != null) {
            EnrollCode enrollCode = sMapEnrollCode.get(internalItem.value.dtwgs_enroll);
            return new UDGItem(Mode.ENROLL, null, enrollCode);
        }else if (internalItem.value.dtwgesture != null) {
            // Integer.parseInt throws NumberFormatException for text such as "one". Any integer
            // other than 1 or 2, for example "0" or "3", falls through to Index.NONE.
            if (Integer.parseInt(internalItem.value.dtwgesture) == 1) {
                return new UDGItem(Mode.MATCH, Index.FIRST, null);
            }else if (Integer.parseInt(internalItem.value.dtwgesture) == 2) {
                return new UDGItem(Mode.MATCH, Index.SECOND, null);
            }else {
                return new UDGItem(Mode.MATCH, Index.NONE, null);
            }

        }
        return null;
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}
