/*
 * Fills a Geographic item from a JSON object string and reports the type as a state item but not a
 * historical one. ItemHelper reaches these static methods by reflection through the derived class
 * name. The keys continent, country and countryCode must be present, while city may be left out.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.cloud.Geographic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles serialization/deserialization of Geographic
 */

public final class GeographicHelper extends BaseHelper {
    
    /**
     * Private so the class is used only through its static methods, which ItemHelper calls with a
     * null receiver.
     */
    private GeographicHelper() {
    }
    
    /**
     * Gets if this item is state item
     * @return true if is state item false otherwise
     */
    public static boolean isStateItem() {
        // ItemHelper.isStateItem invokes this by reflection and returns the value unchanged.
        return true;
    }
    
    /**
     * Gets if this item is historical item
     * @return true if is historical item false otherwise
     */
    public static boolean isHistoricalItem() {
        // False here makes ItemHelper.isHistoricalItem answer false for Geographic items.
        return false;
    }
    
    /**
     * Parses the json string into an Item
     * @param item
     * @param jsonString
     */
    public static void fromJson(Item item, String jsonString) {
        if (item instanceof Geographic)  {
            Geographic geographic = (Geographic)item;
            try {
                JSONObject obj = new JSONObject(jsonString);
                // A key that is present but holds JSON null leaves the field untouched instead of
                // failing. Only a missing key raises IllegalArgumentException, and any fields set
                // before that point stay set on the item.
                if (obj.has("continent")) {
                    if (!obj.isNull("continent")) {
                        geographic.setContinent(obj.getString("continent"));
                    }
                }
                else {
                    throw new IllegalArgumentException("Continent does not exist in the json object");
                }
                if (obj.has("country")) {
                    if (!obj.isNull("country")) {
                        geographic.setCountry(obj.getString("country"));
                    }
                }
                else {
                    throw new IllegalArgumentException("Country does not exist in the json object");
                }
                if (obj.has("countryCode")) {
                    if (!obj.isNull("countryCode")) {
                        geographic.setCountryCode(obj.getString("countryCode"));
                    }
                }
                else {
                    throw new IllegalArgumentException("Country Code does not exist in the json object");
                }
                // city is the one optional key: when it is absent or null it is skipped without
                // error.
                if (obj.has("city")) {
                    if (!obj.isNull("city")) {
                        geographic.setCity(obj.getString("city"));
                    }
                }
            } catch (JSONException e) {
                // A JSONException, for example from malformed text, is rethrown as
                // IllegalArgumentException. Called through reflection, it reaches ItemHelper
                // wrapped in InvocationTargetException.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
    }

}
