package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Item;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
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
     * Any JSON error, a missing key or an empty array becomes an IllegalArgumentException. This
     * method only appends through addActivity and does not clear activities already held by the
     * item. Names are the lower-case ActivityName names, as toJson writes them.
     */
    public static void fromJson(Item item, String json) {
        if (item instanceof ActivityRecognition) {
            ActivityRecognition ar = (ActivityRecognition) item;

            try {
                JSONObject jRoot = new JSONObject(json);
                JSONArray activities;
                activities = jRoot.getJSONArray("activities");

                // activities array must not be empty
                if (activities.length() == 0) {
                    throw new IllegalArgumentException("Activities array can not be empty");
                }

                // Activities are added in array order. A bad entry partway through leaves the earlier
                // entries already added to the item.
                for (int i = 0; i < activities.length(); i++) {
                    JSONObject activity = activities.getJSONObject(i);
                    String name = activity.getString("name");
                    int probability = activity.getInt("probability");

                    ar.addActivity(ActivityName.valueOf(name.toUpperCase(Locale.US)), probability);
                }
            }
            catch(JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else {
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
        }
    }

    /**
     * Writes {"activities":[{"name":...,"probability":...}]}. An empty list is rejected here just as
     * fromJson rejects an empty array.
     */
    public static String toJson(Item item) {
        if (item instanceof ActivityRecognition) {
            ActivityRecognition ar = (ActivityRecognition) item;

            JSONObject jRoot = new JSONObject();
            JSONArray jActivities = new JSONArray();

            // activities array must not be empty
            if (ar.getActivities().size() == 0) {
                throw new IllegalArgumentException("Activities array can not be empty");
            }

            // add all activities to jActivities
            for (PhysicalActivity pa : ar.getActivities()) {
                String name = pa.getActivity().toString().toLowerCase(Locale.US);
                int pro = pa.getProbability();

                JSONObject jo = new JSONObject();
                try {
                    jo.put("name",name);
                    jo.put("probability",pro);
                    jActivities.put(jo);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
            }

            try {
                jRoot.put("activities",jActivities);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            return jRoot.toString();
        }
        else {
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
        }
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
