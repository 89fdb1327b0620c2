package com.intel.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface JsonModel provides json deserialization interface.
 */
public interface JsonModel {
    /**
     * Converts a JSON object into a concrete object.
     * 
     * @param json JSON object
     * @throws JSONException
     */
    void jsonToObject(JSONObject json) throws JSONException;
}
