package com.intel.context.item;

import org.json.JSONObject;

/**
 * Item of a custom context type. Its type is the URN it was created with and its value is free
 * JSON.
 */
public class Custom extends Item {

    private final String urn;

    private JSONObject customValue = null;

    /**
     * @param urn the URN of the custom context type
     */
    public Custom(String urn) {
        this.urn = urn;
    }

    public JSONObject getCustomValue() {
        return customValue;
    }

    public void setCustomValue(JSONObject customValue) {
        this.customValue = customValue;
    }

    @Override
    public String getContextType() {
        return urn;
    }
}
