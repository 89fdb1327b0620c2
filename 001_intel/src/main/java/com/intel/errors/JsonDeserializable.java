package com.intel.errors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface JsonDeserializable provides json deserialization interface.
 */
public interface JsonDeserializable {
    /**
     * Converts a JSON object into a concrete object.
     * 
     * @param json JSON object
     * @throws JSONException
     */
    void jsonToObject(JSONObject json) throws JSONException;
}
