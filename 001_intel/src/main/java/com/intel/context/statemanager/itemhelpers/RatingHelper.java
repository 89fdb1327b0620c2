/*
 * Converts Rating items to and from JSON in two shapes: a plain state shape read by fromJson and
 * written by toJson, and a historical shape written by getHistoricalValue and read back by
 * fromHistorical from inside a "value" wrapper. Both shapes hold an optional numeric "rating" and
 * a "target" object whose "href" is required; only the historical shape also carries a target
 * "domain". Conversion failures, including a wrong item type and JSON parse errors, surface as
 * IllegalArgumentException. The two flags report the item as usable both as state and as history.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.intel.context.item.Item;
import com.intel.context.item.Rating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains definition for Rating JSON methods
 */
public class RatingHelper extends BaseHelper {

    private RatingHelper() {
    }

	public static boolean isStateItem() { 
		return true;
	}

	public static boolean isHistoricalItem() {
		return true;
	}

	public static void fromJson(Item item, String jsonString) {
        if(item instanceof Rating) {
            Rating rating = (Rating)item;
            try {                 
                JSONObject jsonObj = new JSONObject(jsonString);   
                
                if (jsonObj.has("rating")) { 
                    // getDouble also accepts a numeric string such as "4.5"; the value is then
                    // narrowed to float, so 4.7 is stored as the nearest float. A missing "rating"
                    // key leaves the item's current rating unchanged.
                    double temp = jsonObj.getDouble("rating");
                    rating.setRating((float)temp);
                }

                // Unlike rating, target and its href are required: getJSONObject and getString
                // throw JSONException when either is absent, and the catch turns that into
                // IllegalArgumentException.
                JSONObject tempJsonObj = jsonObj.getJSONObject("target");    
                
                String href = tempJsonObj.getString("href");    

                rating.setHref(href);         
            }       
            catch(JSONException e){              
                throw new IllegalArgumentException(e.getMessage());
            }     
        } else	{      
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
    }

    public static String toJson(Item item) {
        if ( item instanceof Rating ) {
          Rating rating = (Rating)item;
          JSONObject retJsonObj = new JSONObject();      
          
          try {      
              // Only ratings in the range (0, 5] are written; 0, negatives and values above 5 are
              // dropped with a debug log instead of failing, so a rating of 7.0 yields output
              // holding only "target".
              if (rating.getRating() > 0 && rating.getRating() <= 5) {
                  retJsonObj.put("rating", rating.getRating());                  
              } else {
                  Log.d("RatingHelper", "Invalid rating in item");
              }
              JSONObject targetjsonObj = new JSONObject();
              
              if (rating.getHref() != null) {        
                  targetjsonObj.put("href", rating.getHref());                  
              } else {
                  // This exception is not a JSONException, so it passes through the catch below
                  // unchanged.
                  throw new IllegalArgumentException("Href value not initialized");
              }
              retJsonObj.put("target", targetjsonObj);      
          } catch (JSONException e) {        
              throw new IllegalArgumentException(e.getMessage());
          }
          return retJsonObj.toString();
        } else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
    } 

    public static String getHistoricalValue(Item rItem) {

        // There is no type check here, so an item that is not a Rating fails at this cast with
        // ClassCastException.
        Rating rating = (Rating)rItem;

        JSONObject retJsonObj = new JSONObject();
        JSONObject tempJsonObj = new JSONObject();

        try {      
            String domain = rating.getDomain();
            String href = rating.getHref();

            if (!(href==null)) { // Mandatory

                // Optional   
                if (!(domain==null))
                    tempJsonObj.put("domain", domain);
                // Here any positive rating is written, with no upper bound of 5 as toJson applies.
                if (rating.getRating() > 0) 
                    retJsonObj.put("rating", rating.getRating());    
                tempJsonObj.put("href", href);  //mandatory
            } else {       
                throw new IllegalArgumentException("Not all mandatory field are filled");
            }    
            retJsonObj.put("target", tempJsonObj);
        } catch (JSONException e) {   
            throw new IllegalArgumentException(e.getMessage());
        }
        return retJsonObj.toString();
    }

    public static void fromHistorical(Item item, String rValues) {
        if(item instanceof Rating) {
            Rating rating = (Rating)item;
            try     {         
                JSONObject jsonObj = new JSONObject(rValues);           
                // Expects the historical payload wrapped as
                // {"value":{"rating":..,"target":{...}}}, the same rating and target shape
                // getHistoricalValue produces, one level deeper.
                JSONObject jsonChildObj = jsonObj.getJSONObject("value");         
                JSONObject jsonChild2Obj = jsonChildObj.getJSONObject("target");          

                if (jsonChildObj.has("rating")) //check for optional parameter rating
                    rating.setRating((float)jsonChildObj.getDouble("rating"));    
                if (jsonChild2Obj.has("domain")) //check for optional parameter domain
                    rating.setDomain(jsonChild2Obj.getString("domain"));    
                String href = jsonChild2Obj.getString("href");  
                rating.setHref(href);         
            }            
            catch(JSONException e){              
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
