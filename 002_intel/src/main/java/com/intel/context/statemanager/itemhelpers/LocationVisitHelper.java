package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.LocationVisit;
import com.intel.context.item.historical.common.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for location visit context item.
 */
public final class LocationVisitHelper extends BaseHelper {
    // Prevent class from instantiated
    private LocationVisitHelper() {
        // Nothing to do here
    }

    /**
     * Set the fields of the item with information from a json string.
     * 
     * @param value
     *        the json string that that contains information of an item
     */
    public static void fromJson(Item inputItem, String value) {
        // poiRef with href is required. Domain, geoLoc, comment, and accuracy inside geoLoc are
        // optional. A geoLoc that is present needs both latitude and longitude.
        if (inputItem instanceof LocationVisit) {
            LocationVisit item = (LocationVisit) inputItem;
            try {
                JSONObject object = new JSONObject(value);
                JSONObject poiRef = object.getJSONObject("poiRef");
                item.setPOIHref(poiRef.getString("href"));

                if (poiRef.has("domain")) {
                    item.setPOIDomain(poiRef.getString("domain"));
                }

                if (object.has("geoLoc")) {
                    JSONObject geoLoc = object.getJSONObject("geoLoc");
                    Point geoLocpoint = new Point(geoLoc.getDouble("latitude"), geoLoc.getDouble("longitude"));
                    if (geoLoc.has("accuracy")) {
                        item.setAccuracy(geoLoc.getDouble("accuracy"));
                    }
                    item.setGeoLoc(geoLocpoint);
                }

                if (object.has("comment")) {
                    item.setComment(object.getString("comment"));
                }

            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        } else {
            throw new IllegalArgumentException("Wrong type of item: "
                    + inputItem.getClass().getSimpleName());
        }
    }

    /***
     * Serializes location visit value into a string.
     * 
     * @param inputItem
     *        a context item, location visit, to be serialized into a string
     * @return a json form string of item context
     */
    public static String toJson(Item inputItem) {
        if (inputItem instanceof LocationVisit) {
            LocationVisit item = (LocationVisit) inputItem;
            JSONObject valueObj = new JSONObject();
            JSONObject poiRef;
            JSONObject geoLoc;
            try {
                // Fill in poiRef field
                if (item.getPOIHref() != null) {
                    poiRef = new JSONObject();
                    poiRef.put("href", item.getPOIHref());
                    if (item.getPOIDomain() != null) {
                        poiRef.put("domain", item.getPOIDomain());
                    }
                } else {
                    throw new IllegalArgumentException("POIRef attribute is not initialized");
                }

                // Fill in geoLoc field
                if (item.getGeoLoc() != null) {
                    geoLoc = new JSONObject();
                    geoLoc.put("latitude", item.getGeoLoc().getLat());
                    geoLoc.put("longitude", item.getGeoLoc().getLon());
                    // Negative accuracy counts as unset and is left out. Zero is written.
                    if (item.getAccuracy() >= 0) {
                        geoLoc.put("accuracy", item.getAccuracy());
                    }
                    valueObj.put("geoLoc", geoLoc);
                }
                valueObj.put("poiRef", poiRef);

                // Fill in comment field
                if (item.getComment() != null) {
                    valueObj.put("comment", item.getComment());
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
     * Get the value of the historical call for location visit item.
     * 
     * @param inputItem
     *        the location visit item that want to get historical value
     * @return the buffered Json string of the historical call
     */
    public static String getHistoricalValue(Item inputItem) {
        // Cast without a type check, so any other item type throws ClassCastException instead of
        // the IllegalArgumentException the other methods use.
        LocationVisit item = (LocationVisit) inputItem;
        JSONObject valueObj = new JSONObject();
        JSONObject geoLoc = new JSONObject();
        JSONObject poiRef = new JSONObject();
        try {
            // Fill in the comment
            if (item.getComment() != null) {
                valueObj.put("comment", item.getComment());
            }
            
            // Set the geoloc
            Point point = item.getGeoLoc();
            // Only a point with both coordinates exactly 0 is left out; latitude 0 with longitude
            // 12.5 is kept. Accuracy is never part of the historical value.
            if (point != null && (point.getLat() != 0 || point.getLon() != 0)) {
                geoLoc.put("latitude", point.getLat());
                geoLoc.put("longitude", point.getLon());
                valueObj.put("geoLoc", geoLoc);
            }

            // Set the poiRef
            if (item.getPOIHref() != null || item.getPOIDomain() != null) {
                // Set the poiHref
                if (item.getPOIHref() != null) {
                    poiRef.put("href", item.getPOIHref());
                }
                // Set the poiDomain
                if (item.getPOIDomain() != null) {
                    poiRef.put("domain", item.getPOIDomain());
                }
                // poiRef is added when at least one of href or domain is set, so it can hold a
                // domain alone.
                valueObj.put("poiRef", poiRef);
            }

        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
        return valueObj.toString();
    }

    /**
     * Get the extension of the historical call for location visit item.
     * 
     * @param item
     *        the item that want to get extension
     * @return the buffered Json string
     */
    public static String getHistoricalExtension(Item item) {
        // Location visits send no extension.
        return null;
    }

    /**
     * Set the fields of the item with information from a json string (historical Json string).
     * 
     * @param historical
     *        the json string that that contains information of an item
     */
    public static void fromHistorical(Item inputItem, String historical) {
        // Every part under value is optional, but a poiRef that is present must hold href.
        if (inputItem instanceof LocationVisit) {
            LocationVisit locationVisit = (LocationVisit) inputItem;
            try {
                JSONObject object = new JSONObject(historical);
                JSONObject value = object.getJSONObject("value");
                
                Point location = null;
                
                // Fill in geoloc field
                if (value.has("geoLoc")) {
                    JSONObject geoloc = value.getJSONObject("geoLoc");
                    location = new Point(geoloc.getDouble("latitude"), geoloc.getDouble("longitude"));
                    locationVisit.setGeoLoc(location);
                }
                
                // Fill in poiRef field
                if (value.has("poiRef")) {
                    JSONObject poiref = value.getJSONObject("poiRef");
                    if (poiref.has("domain")) {
                        locationVisit.setPOIDomain(poiref.getString("domain"));
                    }
                    locationVisit.setPOIHref(poiref.getString("href"));
                }
                
                // Fill in comment
                if (value.has("comment")) {
                    locationVisit.setComment(value.getString("comment"));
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
