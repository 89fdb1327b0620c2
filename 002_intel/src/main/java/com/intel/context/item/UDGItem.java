package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

/**
 * This class represents a user-defined gesture event: an enrollment step (mode ENROLL with an
 * enroll code) or a match (mode MATCH with the matched index).
 */
public class UDGItem extends Item {

    @SerializedName("mode")
    private Mode mMode;

    @SerializedName("index")
    private Index mIndex;

    @SerializedName("enrollCode")
    private EnrollCode mEnrollCode;

    /**
     * @param mode ENROLL or MATCH
     * @param index the matched gesture, null in enroll mode
     * @param enrollCode the enrollment step, null in match mode
     */
    public UDGItem(Mode mode, Index index, EnrollCode enrollCode) {
        mMode = mode;
        mIndex = index;
        mEnrollCode = enrollCode;
    }

    public Mode getMode() {
        return mMode;
    }

    public Index getIndex() {
        return mIndex;
    }

    public EnrollCode getEnrollCode() {
        return mEnrollCode;
    }

    @Override
    public String getContextType() {
        return ContextType.USER_DEFINED_GESTURE.getIdentifier();
    }
}
