package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.instantactivity.InstantActivityType;

/**
 * This class represents the instant activity of the user.
 */
public class InstantActivityItem extends Item {

    @SerializedName("type")
    private InstantActivityType mType;

    /**
     * @param type the detected instant activity
     */
    public InstantActivityItem(InstantActivityType type) {
        mType = type;
    }

    /**
     * @return the detected instant activity
     */
    public InstantActivityType getType() {
        return mType;
    }

    @Override
    public String getContextType() {
        return ContextType.INSTANT_ACTIVITY.getIdentifier();
    }
}
