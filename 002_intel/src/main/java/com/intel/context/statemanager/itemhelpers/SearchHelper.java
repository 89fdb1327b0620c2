/*
 * Converts Search items, which hold a location plus optional name, source_domain, value, type and
 * datetime, to a flat JSON object and back. toJson and getHistoricalValue return the same text.
 * fromJson wraps its input under "value" and delegates to fromHistorical, so both reads share one
 * parser. There is no extension, and missing mandatory data raises IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.historical.Search;
import com.intel.context.item.historical.common.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statre Item helper for {@link Search} item
 * 
 *
 */
public final class SearchHelper extends BaseHelper {

	private SearchHelper() { };
	

	/**
	 * String concatenation wraps the input, so value must be JSON object text for the parse to
	 * succeed.
	 */
	public static void fromJson(Item item, String value) {
		String historical = "{\"value\":"+value+"}";
		fromHistorical(item, historical);
	}

	public static String toJson(Item item) {
		return getHistoricalValue(item);
	}	
	
	/**
	 * Returns the historical representation of the item in JSON. This data can be used to store
	 * the item in Context Engine server.
	 * @param item
	 * @return The JSON formated string
	 */
	public static String getHistoricalValue(Item item) {
		// Unchecked cast: a non-Search item throws ClassCastException.
		Search modelItem = (Search)item;
		
		JSONObject json = new JSONObject();
		JSONObject locaction = new JSONObject();
		try {
			Point point = modelItem.getLocation();
			// location is mandatory. Only a point with both coordinates exactly 0 counts as unset
			// and is rejected.
			if(point != null && (point.getLat() != 0 || point.getLon() != 0)) {
				locaction.put("lat", point.getLat());
				locaction.put("lon", point.getLon());
				json.put("location", locaction); //mandatory
			} else {
				throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
			}
			
			//optional
			String name = modelItem.getName();
			if(name != null) {
				json.put("name", name);
			}
			String srcDomain = modelItem.getSourceDomain();
			if(srcDomain != null) {
				json.put("source_domain", srcDomain);
			}
			String value = modelItem.getValue();
			if(value != null) {
				json.put("value", value);
			}
			String type = modelItem.getType();
			if(type != null) {
				json.put("type", type);
			}
			String datetime = modelItem.getDateTime();
			if(datetime != null) {
				json.put("datetime", datetime);
			}

		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return json.toString();
	}

	public static String getHistoricalExtension(Item item) {
		return null;
	}
	
	/**
	 * "location", with numeric lat and lon, is required, and a missing one surfaces as
	 * IllegalArgumentException. Only four optional keys are read: name, source_domain, value and
	 * type, each applied when present, so absent keys keep the item's earlier values.
	 */
	public static void fromHistorical(Item item, String hist) {
		if(item instanceof Search) {
			Search search = (Search)item;
			try {
				JSONObject historicalJson = new JSONObject(hist);
				JSONObject value = historicalJson.getJSONObject("value");
				//mandatory
				JSONObject location = value.getJSONObject("location");
				search.setLocation(new Point(location.getDouble("lat"), location.getDouble("lon")));
				//optional
				if(value.has("name")) {
					search.setName(value.getString("name"));
				}
				if(value.has("source_domain")) {
					search.setSourceDomain(value.getString("source_domain"));
				}
				if(value.has("value")) {
					search.setValue(value.getString("value"));
				}
				if(value.has("type")) {
					search.setType(value.getString("type"));
				}
				
			} catch(JSONException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		else {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
	}
}
