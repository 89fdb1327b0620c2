package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Historical item private to a developer: a type id of the developer's choice and a free JSON
 * value.
 */
public final class Private extends Item {

    private String mTypeId;
    private JSONObject mValue;

    @Override
    public final String getContextType() {
        return ContextType.PRIVATE.getIdentifier();
    }

    /**
     * Get the developer's type id
     * @return the type id
     */
    public final String getTypeId() {
        return mTypeId;
    }

    /**
     * Set the developer's type id
     * @param typeId the type id
     */
    public final void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    /**
     * Get the value
     * @return the value as a JSON object
     */
    public final JSONObject getValue() {
        return mValue;
    }

    /**
     * Set the value
     * @param value the value as JSON object text
     */
    public final void setValue(String value) {
        try {
            mValue = new JSONObject(value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
