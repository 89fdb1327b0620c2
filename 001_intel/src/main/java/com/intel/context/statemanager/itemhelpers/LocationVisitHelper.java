/*
 * Converts a LocationVisit item to and from two JSON shapes. In the state shape (toJson/fromJson),
 * poiRef with href is mandatory. In the historical value (getHistoricalValue/fromHistorical),
 * every part is optional and accuracy is not carried. ItemHelper calls these static methods by
 * reflection: fromJson receives the bare value object, while fromHistorical receives the whole
 * historical envelope and reads its "value" member. The type produces no historical extension.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.LocationVisit;
import com.intel.context.item.historical.common.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles serialization/deserialization of LocationVisit
 */
public final class LocationVisitHelper extends BaseHelper {
    
    /**
     * Private so the class is used only through its static methods, which ItemHelper invokes with
     * a null receiver.
     */
    private LocationVisitHelper() {
    }
    
    /**
     * Gets if this item is state item
     * @return true if is state item false otherwise
     */
    public static boolean isStateItem() {
        // ItemHelper.isStateItem returns this through reflection.
        return true;
    }
    
    /**
     * Gets if this item is historical item
     * @return true if is historical item false otherwise
     */
    public static boolean isHistoricalItem() {
        // True here makes ItemHelper.isHistoricalItem answer true for LocationVisit items.
        return true;
    }
    
    /**
     * Parses the json string into an Item
     * @param item
     * @param jsonString
     */
    public static void fromJson(Item item, String jsonString) {
        if (item instanceof LocationVisit)  {
            LocationVisit location = (LocationVisit)item;
            try {
                JSONObject obj = new JSONObject(jsonString);
                // poiRef and its href are required. getJSONObject and getString throw
                // JSONException when they are absent, which becomes IllegalArgumentException
                // below. domain is optional.
                JSONObject poiRef = obj.getJSONObject("poiRef");
                location.setPOIHref(poiRef.getString("href"));
                if (poiRef.has("domain")) {
                    location.setPOIDomain(poiRef.getString("domain"));
                }
                
                if (obj.has("geoLoc")) {
                    JSONObject geoLoc = obj.getJSONObject("geoLoc");
                    // Both coordinates must exist inside geoLoc. Accuracy is read only when
                    // present, so otherwise the item keeps its earlier accuracy.
                    Point p = new Point(geoLoc.getDouble("latitude"), geoLoc.getDouble("longitude"));
                    if (geoLoc.has("accuracy")) {
                        location.setAccuracy(geoLoc.getDouble("accuracy"));
                    }
                    location.setGeoLoc(p);
                }
                
                if (obj.has("comment")) {
                    location.setComment(obj.getString("comment"));
                }
            } catch (JSONException e) {
                // JSONException is rethrown as IllegalArgumentException, so ItemHelper sees one
                // wrapped exception type.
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
        if (item instanceof LocationVisit)  {
            LocationVisit location = (LocationVisit)item;
            JSONObject resultObj = new JSONObject();
            try {
                // href is the only mandatory field of the state shape. This
                // IllegalArgumentException is not a JSONException, so it passes the catch below
                // unchanged.
                if (location.getPOIHref() == null) {
                    throw new IllegalArgumentException("POIRef attribute is not initialized");
                }
                JSONObject geoLoc = new JSONObject();
                // Without a point, no geoLoc key is written, and accuracy is dropped with it
                // because it lives inside geoLoc.
                if (location.getGeoLoc() != null) {
                    geoLoc.put("latitude", location.getGeoLoc().getLat());
                    geoLoc.put("longitude", location.getGeoLoc().getLon());
                    // A negative accuracy is omitted. For example, -1 gives a geoLoc with only
                    // latitude and longitude, while 0 is kept.
                    if (location.getAccuracy()>= 0) {
                        geoLoc.put("accuracy", location.getAccuracy());
                    }
                    resultObj.put("geoLoc", geoLoc);
                }
                
                JSONObject poiRef = new JSONObject();
                poiRef.put("href", location.getPOIHref());
                if (location.getPOIDomain() != null) {
                    poiRef.put("domain", location.getPOIDomain());
                }
                resultObj.put("poiRef", poiRef);
                if (location.getComment() != null) {
                    resultObj.put("comment", location.getComment());
                }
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
        // Unlike toJson, this shape requires nothing: an item with no comment, no point and no POI
        // gives "{}".
        LocationVisit location = (LocationVisit)item;
        JSONObject resultObj = new JSONObject();
        JSONObject geoLoc = new JSONObject();
        JSONObject poiRef = new JSONObject();
        try {       
            if (location.getComment() != null) {
                resultObj.put("comment", location.getComment());
            }
            
            Point p = location.getGeoLoc();
            // A point at exactly 0,0 counts as unset and is skipped. A point with latitude 0 and
            // longitude 12.5 is still written, since only one coordinate has to be non-zero.
            if ((p != null) && ((p.getLat() != 0) || (p.getLon() != 0))) {
                geoLoc.put("latitude", p.getLat());
                geoLoc.put("longitude", p.getLon());
                // accuracy is not written to the historical value
                resultObj.put("geoLoc", geoLoc);
            }

            // poiRef is written if either href or domain is set, so it may hold only a domain.
            if ((location.getPOIHref() != null) || (location.getPOIDomain() != null)) {
                if (location.getPOIHref() != null) {
                    poiRef.put("href", location.getPOIHref());
                }
                if (location.getPOIDomain() != null) {
                    poiRef.put("domain", location.getPOIDomain()); // optional
                }
                resultObj.put("poiRef", poiRef);
            }
            
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }

        return resultObj.toString();
    }

    /**
     * Creates a json string out of the extension
     * @param item for which the extension will be created
     */
    public static String getHistoricalExtension(Item item) {
        // no extensions for this item type: 
        return null;
    }

    /**
     * De serialize the item from given json
     * @param item 
     * @param jsonString
     */
    public static void fromHistorical(Item item, String jsonString) {
        if (item instanceof LocationVisit)  {
            LocationVisit location = (LocationVisit)item;
            try {
                // jsonString is the full envelope built by ItemHelper.toHistorical, and only its
                // "value" member is read. A missing "value" throws.
                JSONObject obj = new JSONObject(jsonString);
                JSONObject value = obj.getJSONObject("value");
                JSONObject geoLoc = null;
                JSONObject poiRef = null;
                // geoLoc, poiRef and comment are each optional. Accuracy is never restored,
                // because the historical value does not carry it.
                if (value.has("geoLoc")) {
                    geoLoc = value.getJSONObject("geoLoc");
                    Point p = new Point(geoLoc.getDouble("latitude"), geoLoc.getDouble("longitude"));
                    location.setGeoLoc(p);
                }
                
                // build the POI entity
                if (value.has("poiRef")) {
                    poiRef = value.getJSONObject("poiRef");
                    // domain is set before href is read, so it stays on the item even if the href
                    // lookup then throws.
                    if (poiRef.has("domain")) {
                        location.setPOIDomain(poiRef.getString("domain"));
                    }
                    location.setPOIHref(poiRef.getString("href"));
                }

                if (value.has("comment")) {
                    location.setComment(value.getString("comment"));
                }
            } catch (JSONException e) {
                // JSONException becomes IllegalArgumentException, which ItemHelper.fromHistorical
                // logs.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }        
    }
}
