package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a Calendar item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must only use the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class CalendarItem extends Item {

	/**
	 * The log tag for this class.
	 */
	private static final String LOG_TAG = "com.intel.sensing.client.state.CalendarState";
	
	/**
	 * A Array of JSON objects containing the calendar events.
	 */
	private JSONArray mEventArray;
	
	/**
	 * Returns a Array of JSON objects containing the calendar events.
	 * @return A Array of JSON objects containing the calendar events.
	 */
	public JSONArray getEventArray() {
		// Returns the held array itself, so a caller's edits appear in later output.
		return mEventArray;
	}
	
	/**
	 * Sets the a Array of JSON objects containing the calendar events.
	 * @param eventArray A Array of JSON objects containing the calendar events.
	 */
	public void setEventArray(JSONArray eventArray) {
		this.mEventArray = eventArray;
	}
	
	/**
	 * Returns the type of the object.
	 * @return The {@link Type} of the object given by {@link Type}
	 */
	@Override
	public Type getStateType() {
		return Type.CALENDAR;
	}

	/**
	 * Returns a representation of the object in the JSON format. see {@link Item#toJson()}
	 * @return An representation of the object.
	 */
	@Override
	public String toJson() {
		// Built by concatenation, so a null array is written as null. The text matches what
		// getSensingValue returns.
		return "{\"events\": " + mEventArray + "}";
	}

	/**
	 * Gets the item values from the JSON string passed as parameter and populates this object with those values. see {@link Item#populateFromJson(String)}
	 * @param jsonString The item values in the JSON format
	 */
	@Override
	public void populateFromJson(String jsonString) {
		try {
			JSONObject theJSON = new JSONObject(jsonString);
			// Only the events key is read. On failure the error is logged and the previous array
			// is kept.
			mEventArray = theJSON.getJSONArray("events");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "fromJson:", e);
		}
	}

	/**
	 * Returns the same value returned by the toJson method. see {@link Item#getSensingValue()}
	 * @return same value as toJson method
	 */
	@Override
	public String getSensingValue() {
		// Same text as toJson. Keep the two in step when changing either.
		return "{\"events\": " + mEventArray + "}";
	}

}
