package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for activity recognition context item.
 */
public class ActivityRecognitionHelper extends BaseHelper {
    private static final String TAG = ActivityRecognitionHelper.class.getName();

    // Prevent class from instantiated
    private ActivityRecognitionHelper() {
        // Nothing to do here
    }

    /**
     * Get the value of the historical call for activity recognition item.
     * 
     * @param item
     *        the activity item that want to get historical value
     * @return the buffered Json string of the historical call
     */
    public static String getHistoricalValue(Item item) {
        // The same fixed value is returned for every item. The state of the item itself travels in
        // the extension.
        return "{\"typeId\": \"13413243\"}";
    }

    /**
     * Get the extension of the historical call for activity recognition item.
     * 
     * @param item
     *        the item that want to get extension
     * @return the buffered Json string
     */
    public static String getHistoricalExtension(Item item) {
        // The whole item serialized with Gson, which fromHybridHistorical reads back with Gson.
        return ItemHelper.getStateValueWithGSON(item);
    }

    /**
     * Get Item reference from a historical json string with its extension.
     * 
     * @param item
     *        the json string for historical data, including the extension
     * @return the item reference for activity recognition
     */
    public static Item fromHybridHistorical(String item) {
        // Returns null if the input or its extension is not valid JSON. If only clientCreatedTime
        // is missing or unparsable, the item is still returned, keeping whatever timestamp the
        // extension carried.
        ActivityRecognition activityRecognition = null;

        try {
            JSONObject object = new JSONObject(item);
            JSONObject extension = object.getJSONObject("extension");
            activityRecognition = new Gson().fromJson(extension.toString(), ActivityRecognition.class);
            // Parsed as GMT with a fixed locale, so the same string gives the same milliseconds on
            // any device. Text after the seconds is not required to be consumed by parse.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            // Sets the activity if present
            if (object.has("activity")) {
                activityRecognition.setActivity(object.getString("activity"));
            }

            // Sets the timestamp
            activityRecognition.setTimestamp(dateFormat.parse(
                    object.getString("clientCreatedTime")).getTime());
        } catch (JSONException exception) {
            Log.e(TAG, "JSON error");
        } catch (ParseException exception) {
            Log.e(TAG, "Parse error");
        }

        return activityRecognition;
    }
}
