package com.intel.context.statemanager.itemhelpers;

import android.location.Location;

import com.intel.context.item.Item;
import com.intel.context.item.LocationCurrent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles serialization/deserialization of LocationCurrent
 */
public final class LocationCurrentHelper extends BaseHelper {
    
    private LocationCurrentHelper() {
    }
    
    /**
     * Gets if this item is state item
     * @return true if is state item false otherwise
     */
    public static boolean isStateItem() {
        return true;
    }
    
    /**
     * Gets if this item is historical item
     * @return true if is historical item false otherwise
     */
    public static boolean isHistoricalItem() {
        return true;
    }
    
    /**
     * Parses the json string into an Item
     * @param item
     * @param jsonString
     */
    public static void fromJson(Item item, String jsonString) {
        if (item instanceof LocationCurrent)  {
            LocationCurrent location = (LocationCurrent)item;
            try {
                JSONObject obj = new JSONObject(jsonString);
                // The provider name marks this Location as restored from state, as opposed to
                // "historical" in fromHistorical. A latitude or longitude given as JSON null is
                // left at the Location default.
                Location loc = new Location("stored");
                if (obj.has("latitude")) {
                    if (!obj.isNull("latitude")) {
                        loc.setLatitude(obj.getDouble("latitude"));
                    }
                }
                else {
                    throw new IllegalArgumentException("Latitude does not  exist in the json object");
                }
                if (obj.has("longitude")) {
                    if (!obj.isNull("longitude")) {
                        loc.setLongitude(obj.getDouble("longitude"));
                    }
                }
                else {
                    throw new IllegalArgumentException("Longitude does not exist in the json object");
                }
                 
                // The location is replaced before accuracy is checked, so a missing accuracy key
                // throws with the new location already set.
                location.setLocation(loc);
                if (obj.has("accuracy")) {
                    if (!obj.isNull("accuracy")) {
                        location.setAccuracy(obj.getDouble("accuracy"));
                    }
                }
                else {
                    throw new IllegalArgumentException("Accuracy does not exist in the json object");
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }        
    }

    /**
     * Parses the  Item value into json
     * @param item
     */
    public static String toJson(Item item) {
        // Requires a location and an accuracy of zero or more; -1, for example, is rejected. That
        // IllegalArgumentException is not caught by the JSONException handler and reaches
        // ItemHelper, which logs it and returns null.
        if (item instanceof LocationCurrent)  {
            LocationCurrent location = (LocationCurrent)item;
            JSONObject resultObj = new JSONObject();
            try {
                // check mandatory attributes
                if ((location.getLocation() == null) ||
                    (location.getAccuracy() < 0)) {
                    // throw exception
                    throw new IllegalArgumentException("Not all mandatory attributes have been filled.");
                }
                resultObj.put("longitude", location.getLocation().getLongitude());
                resultObj.put("latitude", location.getLocation().getLatitude());
                resultObj.put("accuracy", location.getAccuracy());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            return resultObj.toString();
        }
        else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }        
    }

    /**
     * Creates a json string of the item value to historical space
     * @param item
     */
    public static String getHistoricalValue(Item item) {
        // The historical value has the same shape as the state value: latitude, longitude and
        // accuracy.
        return LocationCurrentHelper.toJson(item);
    }

    /**
     * Creates a json string out of the extension
     * @param item for which the extension will be created
     */
    public static String getHistoricalExtension(Item item) {
        // Returns null when there is no activity, which makes toHistorical leave out the extension
        // key.
        String result = null;
        if (item.getActivity() != null){
            // built with JSONObject so the activity text is escaped
            try {
                result = new JSONObject().put("activity", item.getActivity()).toString();
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * De serialize the item from given json
     * @param item 
     * @param jsonString
     */
    public static void fromHistorical(Item item, String jsonString) {
        if (item instanceof LocationCurrent)  {
            LocationCurrent location = (LocationCurrent)item;
            try {
                // Stricter than fromJson: getDouble fails on a missing or null latitude, longitude
                // or accuracy, and the failure surfaces as IllegalArgumentException.
                JSONObject obj = new JSONObject(jsonString);
                JSONObject value = obj.getJSONObject("value");
                Location loc = new Location("historical");
                loc.setLatitude(value.getDouble("latitude"));
                loc.setLongitude(value.getDouble("longitude"));
                location.setLocation(loc);
                location.setAccuracy(value.getDouble("accuracy"));
                
                // An extension, when present, must contain activity. getHistoricalExtension only
                // writes one with activity, so its own output always qualifies.
                if (obj.has("extension")) {
                    JSONObject extension = obj.getJSONObject("extension");
                    String activity = extension.getString("activity");
                    location.setActivity(activity);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }        
    }

}
