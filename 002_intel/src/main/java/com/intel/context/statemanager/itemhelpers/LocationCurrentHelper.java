package com.intel.context.statemanager.itemhelpers;

import android.location.Location;

import com.intel.context.item.Item;
import com.intel.context.item.LocationCurrent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for current location context item.
 */
public final class LocationCurrentHelper extends BaseHelper {

    // Prevent class from instantiated
    private LocationCurrentHelper() {
        // Nothing to do here
    }

    /**
     * Set the fields of the item with information from a json string.
     * 
     * @param value
     *        the json string that that contains information of an item
     */
    public static void fromJson(Item inputItem, String value) {
        // Latitude, longitude and accuracy must each be present as a key, but each may be JSON
        // null, which leaves that field unset. JSON errors surface as IllegalArgumentException.
        if (inputItem instanceof LocationCurrent) {
            LocationCurrent item = (LocationCurrent) inputItem;
            try {
                JSONObject object = new JSONObject(value);
                // A new Location replaces any previous one, so a null coordinate ends up at the
                // Location default rather than keeping the old value.
                Location location = new Location("stored");
                
                // Set location latitude
                if (!object.has("latitude")) {
                    throw new IllegalArgumentException("Latitude does not "
                            + " exist in the json object");
                } else if (!object.isNull("latitude")) {
                    double latitude = object.getDouble("latitude");
                    location.setLatitude(latitude);
                }
                
                // Set location longitude
                if (!object.has("longitude")) {
                    throw new IllegalArgumentException("Longitude does not exist"
                            + " in the json object");
                } else if (!object.isNull("longitude")) {
                    double longitude = object.getDouble("longitude");
                    location.setLongitude(longitude);
                }
                // The location is stored before accuracy is checked, so a missing accuracy key
                // throws after the item already holds the new location.
                item.setLocation(location);
                
                // Set accuracy
                if (!object.has("accuracy")) {
                    throw new IllegalArgumentException("Accuracy does not exist"
                            + " in the json object");
                } else if (!object.isNull("accuracy")) {
                    double accuracy = object.getDouble("accuracy");
                    item.setAccuracy(accuracy);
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
     * Serializes current location value into a json string.
     * 
     * @param inputItem
     *        context item to be serialized to json, current location context
     *        item
     * @return return the json string of item
     */
    public static String toJson(Item inputItem) {
        if (inputItem instanceof LocationCurrent) {
            LocationCurrent item = (LocationCurrent) inputItem;
            JSONObject valueObj = new JSONObject();
            try {
                // Fill in mandatory fields
                if (item.getLocation() == null || item.getAccuracy() < 0) {
                    throw new IllegalArgumentException("Not all mandatory "
                            + "attributes have been filled.");
                }
                valueObj.put("longitude", item.getLocation().getLongitude());
                valueObj.put("latitude", item.getLocation().getLatitude());
                valueObj.put("accuracy", item.getAccuracy());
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
     * Get the value of the historical call for current location item.
     * 
     * @param item
     *        the location item that want to get historical value
     * @return the buffered Json string of the historical call
     */
    public static String getHistoricalValue(Item item) {
        // The historical value is the same JSON as toJson, so the same mandatory fields apply.
        return toJson(item);
    }

    /**
     * Get the extension of the historical call for current location item.
     * 
     * @param item
     *        the item that want to get extension
     * @return the buffered Json string
     */
    public static String getHistoricalExtension(Item item) {
        // fill extension info
        if (item.getActivity() == null) {
            // No activity means no extension at all, rather than an empty object.
            return null;
        }
        return "{\"activity\": \"" + item.getActivity() + "\"}";
    }

    /**
     * Set the fields of the item with information from a json string.
     * 
     * @param item
     *        the json string that that contains information of an item
     */
    public static void fromHistorical(Item inputItem, String item) {
        // Unlike fromJson, all three fields under value are required and may not be null. The
        // extension is optional, but if present it must hold activity.
        if (inputItem instanceof LocationCurrent) {
            LocationCurrent locationCurrent = (LocationCurrent) inputItem;
            try {
                JSONObject object = new JSONObject(item);
                JSONObject value = object.getJSONObject("value");
                // set location value
                Location location = new Location("historical");
                location.setLatitude(value.getDouble("latitude"));
                location.setLongitude(value.getDouble("longitude"));
                locationCurrent.setLocation(location);
                locationCurrent.setAccuracy(value.getDouble("accuracy"));

                // set activity value
                if (object.has("extension")) {
                    JSONObject extension = object.getJSONObject("extension");
                    locationCurrent.setActivity(extension.getString("activity"));
                }

            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        } else {
            throw new IllegalArgumentException("Wrong type of item: "
                    + inputItem.getClass().getSimpleName());
        }
    }
}
