package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Music;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for music context item.
 */
public final class MusicHelper extends BaseHelper {
    private static final String TAG = MusicHelper.class.getName();

    // Prevent class from instantiated
    private MusicHelper() {
        // Nothing to do here
    }

    /**
     * Set the fields of the item with information from a json string.
     * 
     * @param inputItem
     *        the music item to fill
     * @param value
     *        the json string with the data
     */
    public static void fromJson(Item inputItem, String value) {
        // type must be exactly "music", and title is required. Author and album are optional, and
        // album is read from additionalProperties. JSON errors surface as
        // IllegalArgumentException.
        if (inputItem instanceof Music) {
            Music music = (Music) inputItem;
            try {
                JSONObject object = new JSONObject(value);

                // Check if type corresponds mandatory attribute
                String type = object.getString("type");
                if (type.equals("music")) {
                    // Set the title information
                    music.setTitle(object.getString("title"));

                    // Set the author information
                    if (object.has("author")) {
                        music.setAuthor(object.getString("author"));
                    }

                    // Set the album information
                    if (object.has("additionalProperties")) {
                        JSONObject additionalProperties = object.getJSONObject("additionalProperties");
                        if (additionalProperties != null && additionalProperties.has("album")) {
                            music.setAlbum(additionalProperties.getString("album"));
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Type must be set to music in json object");
                }
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        } else {
            throw new IllegalArgumentException("Wrong type of item: "
                    + inputItem.getClass().getSimpleName());
        }
    }

    /**
     * Serializes the item value into a json string.
     * 
     * @param inputItem
     *        context item to be serialized to json
     * @return return the json string of item
     */
    public static String toJson(Item inputItem) {
        if (inputItem instanceof Music) {
            Music item = (Music) inputItem;
            JSONObject valueObj = new JSONObject();
            JSONObject addProps = null;
            try {
                // Fill in mandatory fields
                if (item.getTitle() == null) {
                    throw new IllegalArgumentException("Title is not initialized");
                }
                valueObj.put("title", item.getTitle());
                // type is always written as music, so the output passes the type check in
                // fromJson.
                valueObj.put("type", "music");

                // Fill in the author
                if (item.getAuthor() != null) {
                    valueObj.put("author", item.getAuthor());
                }

                // add the additional properties
                if (item.getAlbum() != null) {
                    addProps = new JSONObject();
                    addProps.put("album", item.getAlbum());
                }
                // additionalProperties appears only when an album is set, so an empty object is
                // never written.
                if (addProps != null) {
                    valueObj.put("additionalProperties", addProps);
                }
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }

            return valueObj.toString();
        } else {
            throw new IllegalArgumentException("Wrong type of item: "
                    + inputItem.getClass().getSimpleName());
        }
    }

    /**
     * Get the value of the historical call for music item.
     * 
     * @param inputItem
     *        the music item that want to get historical value
     * @return the buffered Json string of the historical call
     */
    public static String getHistoricalValue(Item inputItem) {
        // The same fixed value is returned for every music item. The state of the item travels in
        // the extension.
        return "{\"typeId\": \"13413243\"}";
    }

    /**
     * Get the extension of the historical call for music item.
     * 
     * @param inputItem
     *        the item that want to get extension
     * @return the buffered Json string
     */
    public static String getHistoricalExtension(Item inputItem) {
        // The whole item serialized with Gson, which fromHybridHistorical reads back with Gson.
        return ItemHelper.getStateValueWithGSON(inputItem);
    }

    /**
     * Get Item reference from a historical json string with its extension.
     * 
     * @param item
     *        historical data from the cloud
     * @return the item reference for music
     */
    public static Item fromHybridHistorical(String item) {
        // Returns null if the input or its extension is not valid JSON. If only clientCreatedTime
        // is missing or unparsable, the item is still returned, keeping whatever timestamp the
        // extension carried.
        Music music = null;

        try {
            JSONObject jsonObj = new JSONObject(item);
            JSONObject extension = jsonObj.getJSONObject("extension");
            music = new Gson().fromJson(extension.toString(), Music.class);
            // GMT and a fixed locale keep the parsed milliseconds the same on every device.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            // Sets the activity if present
            if (jsonObj.has("activity")) {
                music.setActivity(jsonObj.getString("activity"));
            }

            // Sets the timestamp
            music.setTimestamp(dateFormat.parse(jsonObj.getString("clientCreatedTime")).getTime());
        } catch (JSONException e) {
            Log.e(TAG, "Error deserializing Json value");
        } catch (ParseException e) {
            Log.e(TAG, "Error deserializing Json value");
        }

        return music;
    }

}
