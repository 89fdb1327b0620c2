/*
 * Converts Rating items, which hold a score, a target href and an optional domain, to and from
 * JSON. toJson and fromJson use a flat {"rating", "target":{"href"}} shape. The historical pair
 * nests the same shape under "value", adds target.domain and has no extension. Both writers
 * require href and leave out the rating when it is not in range.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.Rating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State Item helper for {@link Rating}
 * 
 *
 */
public class RatingHelper extends BaseHelper {

	private RatingHelper() { }


	/**
	 * The rating is optional; it is read as a double and narrowed to float. target.href is
	 * required, and a missing key surfaces as IllegalArgumentException.
	 */
	public static void fromJson(Item item, String value) {
		if(item instanceof Rating) {
			Rating rating = (Rating)item;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(value);

				if(jsonObject.has("rating")) {
					rating.setRating((float)jsonObject.getDouble("rating"));
				}
				
				rating.setHref(jsonObject.getJSONObject("target").getString("href"));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		else {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
	}

	public static String toJson(Item item) {
		if (item instanceof Rating) {
			Rating rating = (Rating)item;
			JSONObject jsonObj = new JSONObject();
			try {
				// Only scores in (0, 5] are written. Example: 4.5 is kept, while 0 (unset) or 5.5
				// omits the key.
				if(rating.getRating() > 0 && rating.getRating() <= 5) {
					jsonObj.put("rating", rating.getRating());
				}
				JSONObject target = new JSONObject();
				// This IllegalArgumentException is not a JSONException, so it passes through the
				// catch below unchanged.
				if(rating.getHref() == null) {
					throw new IllegalArgumentException("Href value not initialized");
				}
				target.put("href", rating.getHref());
				jsonObj.put("target", target);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			return jsonObj.toString();
		} else {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
	}
	/**
	 * Returns the historical value to be stored
	 * @param item
	 * @return JSON representation
	 */
	public static String getHistoricalValue(Item item) {
		// Unlike toJson, there is no upper bound here: any positive rating is stored, so 7 is kept
		// here but dropped by toJson. The cast is unchecked, so a non-Rating item throws
		// ClassCastException.
		Rating rating = (Rating)item;
		JSONObject historicalJson = new JSONObject();
		JSONObject target = new JSONObject();
		try {
			String domain = rating.getDomain();
			String href = rating.getHref();
			if(href == null) {
				throw new IllegalArgumentException("Not all mandatory field are filled");
			}
			if(domain != null) {
				target.put("domain", domain);
			}
			if(rating.getRating() > 0) {
				historicalJson.put("rating", rating.getRating());
			}
			target.put("href", href);
			historicalJson.put("target", target);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return historicalJson.toString();
	}

	/**
	 * Returns the historical extension to be stored
	 * @return no exension. Returns null
	 */
	public static String getHistoricalExtension(Item item) {
		// Everything is stored in the value, so there is no extension.
		return null;
	}

	/**
	 * Fill the item with values specified Json encoded historical info
	 * @param historical. Historical information
	 */
	public static void fromHistorical(Item item, String historical) {
		if(item instanceof Rating) {
			Rating rating = (Rating)item;
			try {
				// Expects {"value":{"rating":..,"target":{"href":..,"domain":..}}}, which is the
				// getHistoricalValue output nested under "value". target and href are required;
				// rating and domain are set only when present.
				JSONObject jsonObject 	= new JSONObject(historical);
				JSONObject value		= jsonObject.getJSONObject("value");
				JSONObject target 		= value.getJSONObject("target");
				if(value.has("rating")) {
					// Read with getDouble, as fromJson does, so a stored 3.5 keeps
					// its fraction.
					rating.setRating((float)value.getDouble("rating"));
				}
				if(target.has("domain")) {
					rating.setDomain(target.getString("domain"));
				}
				rating.setHref(target.getString("href"));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		else {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
	}
}
