package com.intel.context.item.call;

import com.google.gson.annotations.SerializedName;

/**
 * Address book entry of a caller. The name may be null.
 */
public class ContactInfo {

    @SerializedName("name")
    private String mName;

    /**
     * @param name
     *            name of the contact
     */
    public ContactInfo(String name) {
        mName = name;
    }

    /**
     * @return name of the contact
     */
    public final String getName() {
        return mName;
    }
}
