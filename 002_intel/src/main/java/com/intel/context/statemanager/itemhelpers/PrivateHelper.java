/*
 * Maps a Private historical item to and from a JSON wrapper whose "value" holds {"typeId": ...}
 * and whose "extension" holds the item's own JSONObject. toJson builds that wrapper from the two
 * getHistorical methods, and fromJson simply runs fromHistorical on the same shape, so toJson
 * output can be read back. A missing typeId, a null value or a wrong item type raises
 * IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.historical.Private;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State item helper for {@link Private}
 * 
 */
public final class PrivateHelper extends BaseHelper {

	private PrivateHelper() {};
	
	public static void fromJson(Item item, String value) {
		fromHistorical(item, value);
	}

	/**
	 * The value is built first, so a missing typeId fails before the extension is checked. Both
	 * strings are reparsed into JSONObjects, and any parse failure is reported with the
	 * mandatory-attributes message.
	 */
	public static String toJson(Item item) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("value", new JSONObject(getHistoricalValue(item)));
			jsonObj.put("extension", new JSONObject(getHistoricalExtension(item)));
		} catch (JSONException e) {
			throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
		}
		return jsonObj.toString();
	}

	public static String getHistoricalValue(Item item) {
		// Cast without an instanceof check: a non-Private item fails here with ClassCastException
		// rather than IllegalArgumentException.
		Private prvItem = (Private)item;
		if(prvItem.getTypeId() == null) {
			throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
		}
		return "{\"typeId\": \"" + prvItem.getTypeId()	+	"\"}";
	}

	public static String getHistoricalExtension(Item item) {
		if(item instanceof Private) {
			Private prvItem = (Private)item;
			JSONObject extension = prvItem.getValue();
			// A Private with no value is rejected with the same message as an item of the wrong
			// class.
			if(extension == null) {
				throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
			}
			return extension.toString();
		} else {
			throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
		}
	}

	public static void fromHistorical(Item item, String hist) {
		if(item instanceof Private) {
			Private prvItem = (Private)item;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(hist);
				// typeId under "value" is required; the extension is optional, and when present
				// its text is passed to setValue.
				prvItem.setTypeId(jsonObject.getJSONObject("value").getString("typeId"));
				if(jsonObject.has("extension")) {
					prvItem.setValue(jsonObject.getJSONObject("extension").toString());
				}
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		} else {
			throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
		}
	}
}
