package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an installed apps state item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must only use the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class AppsInstalledItem extends Item {

	/**
	 * The log tag for this class.
	 */
	private final static String LOG_TAG = AppsInstalledItem.class.getSimpleName();

	/**
	 * The JSON array containing installed applications.
	 */
	private JSONArray mInstalledApplications;

	/**
	 * Returns the JSON array containing installed applications.
	 * @return The JSON array containing installed applications.
	 */
	public JSONArray getInstalledApplications() {
		// Returns the held array itself, so changes a caller makes to it appear in later output.
		return mInstalledApplications;
	}

	/**
	 * Sets the JSON array containing installed applications.
	 * @param installedApplications
	 *            The JSON array containing installed applications.
	 */
	public void setInstalledApplications(JSONArray installedApplications) {
		this.mInstalledApplications = installedApplications;
	}
	
	/**
	 * Returns the type of the object.
	 * @return The {@link Type} of the object given by {@link Type}
	 */
	@Override
	public Type getStateType() {
		return Type.INSTALLED_APPS;
	}
	
	/**
	 * Returns the stored values in a readable JSON format. see {@link Item#toJson()}
	 * @return An representation of the object.
	 */
	@Override
	public String toJson() {
		// Built by string concatenation, so a null array is written as the literal null:
		// {"applications": null}.
		return "{\"applications\": " + mInstalledApplications + "}";
	}
	
	/**
	 * Gets the item values from the JSON string passed as parameter and populates this object with those values. see {@link Item#populateFromJson(String)}
	 * @param jsonString The item values in the JSON format
	 */
	@Override
	public void populateFromJson(String jsonString) {
		try {
			JSONObject theJSON = new JSONObject(jsonString);
			// If the key is missing or the input is malformed, the error is logged and the
			// previous array is left unchanged.
			mInstalledApplications = theJSON.getJSONArray("applications");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "fromJson:", e);
		}
	}
	
	/**
	 * Gets the same value returned by the toJson method. see {@link Item#getSensingValue()}
	 * @return same value as toJson method
	 */
	@Override
	public String getSensingValue() {
		// Builds the same text as toJson. Keep the two identical when changing either.
		return "{\"applications\": " + mInstalledApplications + "}";
	}

}
