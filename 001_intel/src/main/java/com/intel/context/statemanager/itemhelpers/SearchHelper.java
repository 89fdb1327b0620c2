/*
 * Converts Search items to and from one JSON shape used for both state and history: toJson
 * delegates to getHistoricalValue, and fromJson wraps its input in a "value" envelope for
 * fromHistorical. The location, with lat and lon, is required; name, source_domain, value, type
 * and datetime are optional and written only when set. Failures surface as
 * IllegalArgumentException, and the flags mark Search as historical only.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.historical.Search;
import com.intel.context.item.historical.common.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the JSON methods for Search  object
 */
public final class SearchHelper extends BaseHelper {

    private SearchHelper() {
    }

	public static boolean isStateItem() {  
		return false;
	}

	public static boolean isHistoricalItem() {
		return true;
	}

    public static void fromJson(Item item, String jsonString) {
        // For example {"name":"x",...} becomes {"value":{"name":"x",...}}, the envelope
        // fromHistorical unwraps before reading any field.
        String s = "{\"value\":" + jsonString + "}";
        fromHistorical(item,s);
    }

    public static String toJson(Item item) {
        return getHistoricalValue(item);
    }

	public static String getHistoricalValue(Item item) {
    	 JSONObject ret = new JSONObject();
    	// No instanceof check: an item that is not a Search fails at this cast with
    	// ClassCastException.
    	Search c = (Search)item;	
    	
    	try
    	{
	       	 // check the attributes that are mandatory to be filled, if not then throw exception
	       	if (c.getLocation() != null &&
	       			(c.getLocation().getLat() != 0 ||
	       			c.getLocation().getLon() != 0)){
		       	 
	       		// Reached only when location exists and not both coordinates are 0. A point at
	       		// exactly 0,0 counts as not filled, and the resulting
	       		// IllegalArgumentException bypasses the JSONException catch.
	       		JSONObject jsonobjLocation = new JSONObject();
	       		// For example lat 0 with lon -3.2 passes, since only one coordinate has to be
	       		// non-zero.
	       		jsonobjLocation.put("lat", c.getLocation().getLat());
	       		jsonobjLocation.put("lon", c.getLocation().getLon());
                ret.put("location", jsonobjLocation);   
	       		
	       	} else {
	       		throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
	       	}

	       	
       	// add other optional attributes in the output
       	if (c.getName() != null){
	        ret.put("name", c.getName());
       	}
       	
       	if (c.getSourceDomain() != null){
       		ret.put("source_domain", c.getSourceDomain());

       	}

       	if (c.getValue() != null){
       		ret.put("value", c.getValue());
       	}

       	if (c.getType() != null){
       		ret.put("type", c.getType());
       	}
       	
       	if(c.getDateTime() != null) {
       		ret.put("datetime", c.getDateTime());
       	}
       	
    	}catch (JSONException e) {  
            throw new IllegalArgumentException(e.getMessage());  
    	}
    	return ret.toString();
    }

    public static void fromHistorical(Item item, String rValues) {

        if(item instanceof Search) {
            Search search = (Search)item;
           try{
              JSONObject jsonObj = new JSONObject(rValues);
              JSONObject jsonChildObj = jsonObj.getJSONObject("value");
              
              // mandatory attributes
              JSONObject jsonOriginObj = jsonChildObj.getJSONObject("location");
                      
              // The location is required but read without the 0,0 check that getHistoricalValue
              // applies; a missing lat or lon throws JSONException.
              Point point = new Point(jsonOriginObj.getDouble("lat"),jsonOriginObj.getDouble("lon"));
              search.setLocation(point);
              
              
              //check for non mandatory

              // name
              if (jsonChildObj.has("name")) {
            	  // Optional keys left out of the JSON keep whatever the item already holds, since
            	  // their setters are called only when the key is present.
            	  final String name = jsonChildObj.getString("name");
                  search.setName(name);                 
              }

              // sourceDomain
              if (jsonChildObj.has("source_domain")) { 
            	  final String sourceDomain = jsonChildObj.getString("source_domain");
            	  search.setSourceDomain(sourceDomain); 
              }

              // value
              if (jsonChildObj.has("value")) {
            	  // has("value") looks inside the envelope's object, so this reads the search's
            	  // own value field, not the envelope itself.
            	  final String value = jsonChildObj.getString("value");
            	  search.setValue(value); 
              }

              // type
              if (jsonChildObj.has("type")) {
            	  final String type = jsonChildObj.getString("type");
            	  search.setType(type); 
              }

             
           } catch(JSONException e){               
        	   throw new IllegalArgumentException(e.getMessage()); 
           }     

        } else	{      
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }

    }
    
    /**
     * Returns null for every item, so no extension accompanies the historical value.
     */
    public static String getHistoricalExtension(Item rItem) {
        return null;
    }
}
