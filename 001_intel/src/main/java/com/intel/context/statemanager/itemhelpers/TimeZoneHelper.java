/*
 * Fills a TimeZone item from a flat JSON object; only the reading direction is defined here, and
 * the flags mark it as a state item only. "offset" and the integer "zoneOffset" are required,
 * "zoneDst" and "zoneTotalOffset" are optional, and every failure surfaces as
 * IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.cloud.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TimeZone class helper
 */
public class TimeZoneHelper extends BaseHelper
{
    private TimeZoneHelper() {
    }

	public static boolean isStateItem() { 
		return true;
	}

	public static boolean isHistoricalItem() {
		return false;
	}

    public static void fromJson(Item item, String jsonString) {
    
        if(item instanceof TimeZone) {
            TimeZone timeZone = (TimeZone)item;
            try {
                JSONObject obj = new JSONObject(jsonString);
                // getString runs before the null check, so a missing key fails here with
                // JSONException, while a key present with JSON null reaches isNull below and gets
                // its own message.
                String strOffset=obj.getString("offset");      
                if (obj.isNull("offset")) { 
                    throw new IllegalArgumentException("Offset can not be null");
                } else {         
                    timeZone.setOffset(strOffset);                                                                            
                }
                timeZone.setZoneOffset(obj.getInt("zoneOffset"));

                // Absent optional fields leave the item's previous values untouched.
                if(obj.has("zoneDst")) {
                    timeZone.setZoneDst(obj.getInt("zoneDst"));
                }
                
                 if(obj.has("zoneTotalOffset")){
                     timeZone.setZoneTotalOffset(obj.getInt("zoneTotalOffset"));                    
                 }

            }  
            catch(JSONException e){  
                throw new IllegalArgumentException(e.getMessage());
            }
        } else {   
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }     
    }

}
