/*
 * Converts a Custom item's JSON-object value to and from text. State text uses
 * {"customValue":{...}}, and the historical text read by fromHistorical nests that object under
 * "value". JSON errors are rethrown as IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Custom;
import com.intel.context.item.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for Custom items
 */
public final class CustomHelper {

    private CustomHelper() {

    }

    public static void fromJson(final Item item, final String jsonValue) {

        if (item instanceof Custom) {
            Custom customItem = (Custom) item;
            JSONObject customJson;
            JSONObject customValueJson;
            try {
                customJson = new JSONObject(jsonValue);
                // customValue must be a JSON object; a missing key or a non-object value throws.
                customValueJson = customJson.getJSONObject("customValue");
                customItem.setCustomValue(customValueJson);
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }

        } else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
    }

    public static String toJson(final Item item) {

        JSONObject jsonObject;

        if (item instanceof Custom) {
            Custom customItem = (Custom) item;
            jsonObject = new JSONObject();
            try {
                // If getCustomValue returns null, org.json's put removes the key and the result is
                // {}.
                jsonObject.put("customValue", customItem.getCustomValue());
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }

            return jsonObject.toString();
        }

        throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
    }

    public static String getHistoricalValue(final Item item) {

        // Returns the same text as toJson, without the "value" wrapper that fromHistorical reads.
        return toJson(item);
    }

    public static String getHistoricalExtension(Item item) {

        // Custom items supply no historical extension.
        return null;
    }

    public static void fromHistorical(final Item item, final String jsonValue) {

        if (item instanceof Custom) {
            Custom customItem = (Custom) item;
            JSONObject customJson;
            JSONObject customValueJson;
            try {
                customJson = new JSONObject(jsonValue);
                // Historical text nests the object one level deeper, as
                // {"value":{"customValue":{...}}}.
                customValueJson = customJson.getJSONObject("value").getJSONObject("customValue");
                customItem.setCustomValue(customValueJson);
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }

        } else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
    }
}
