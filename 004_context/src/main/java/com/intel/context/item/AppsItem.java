package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an apps state item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must use only the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class AppsItem extends Item {
	/**
	 * Log tag for this class.
	 */
	private static final String LOG_TAG = "com.intel.sensing.client.state.AppsState";
	
	/**
	 * The JSON object representing the current app.
	 */
	private JSONObject mCurrentApplication;
	
	/**
	 * The JSON array of he recently run applications.
	 */
	private JSONArray mLatestApplications;
	
	/**
	 * Returns the JSON object representing the current app.
	 * 
	 * @return the JSON object representing the current app.
	 */
	public JSONObject getCurrentApplication() {
		return mCurrentApplication;
	}
	
	/**
	 * Sets the JSON object representing the current app.
	 * 
	 * @param currentApplication
	 *            The JSON object representing the current app.
	 */
	public void setCurrentApplication(JSONObject currentApplication) {
		this.mCurrentApplication = currentApplication;
	}
	
	/**
	 * Returns the JSON array of he recently run applications.
	 * 
	 * @return The JSON array of he recently run applications.
	 */
	public JSONArray getLatestApplications() {
		return mLatestApplications;
	}
	
	/**
	 * Sets the JSON array of he recently run applications.
	 * 
	 * @param latestApplications
	 *            The JSON array of he recently run applications.
	 */
	public void setLatestApplications(JSONArray latestApplications) {
		this.mLatestApplications = latestApplications;
	}
	
	/**
	 * Returns a representation of the object in the JSON format. see {@link Item#toJson()}
	 * @return An representation of the object.
	 */
	@Override
	public String toJson() {
		// The activity is placed between quotes as given. Both application fields are inlined
		// through their own toString, and a null field appears as null.
		return "{\"activity\": \"" + getActivity() + "\"" + ",\"currentApplication\": " + mCurrentApplication
				+ ",\"latestApplications\": " + mLatestApplications + "}";
	}
	
	/**
	 * Returns the current and latest applications in the JSON format, without the activity. see {@link Item#getSensingValue()}
	 * @return the current and latest applications in the JSON format
	 */
	@Override
	public String getSensingValue() {
		// Same as toJson minus the activity. Because populateFromJson requires activity, this
		// output alone cannot repopulate an item.
		return "{\"currentApplication\": " + mCurrentApplication
				+ ",\"latestApplications\": " + mLatestApplications + "}";
	}

	/**
	 * Gets the item values from the JSON string passed as parameter and populates this object with those values. see {@link Item#populateFromJson(String)}
	 * @param jsonString The item values in the JSON format
	 */
	@Override
	public void populateFromJson(String jsonString) {
		try {
			JSONObject theJSON = new JSONObject(jsonString);
			// Keys are read in order. If a later key is missing, fields set before it keep their
			// new values and the rest keep their old ones.
			setActivity(theJSON.getString("activity"));
			mCurrentApplication = theJSON.getJSONObject("currentApplication");
			mLatestApplications = theJSON.getJSONArray("latestApplications");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "fromJson:", e);
		}
	}
	
	/**
	 * Returns the type of the object.
	 * @return The {@link Type} of the object given by {@link Type}
	 */
	@Override
	public Type getStateType() {
		return Type.APPS;
	}
	
}
