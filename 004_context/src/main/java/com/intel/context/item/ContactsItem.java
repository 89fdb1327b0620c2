package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a Contacts item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must only use the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class ContactsItem extends Item {
	
	/**
	 * The log tag for this class.
	 */
	private static final String LOG_TAG = "com.intel.context.item.ContactsItem";
	
	/**
	 * A JSON array containing the User's contacts.
	 */
	private JSONArray mContactsArray;
	
	/**
	 * Returns a JSON array containing the User's contacts.
	 * @return A JSON array containing the User's contacts.
	 */
	public JSONArray getContactsArray() {
		// Returns the held array itself, so a caller's edits appear in later output.
		return mContactsArray;
	}
	
	/**
	 * @param contactsArray
	 *            A JSON array containing the User's contacts.
	 */
	public void setContactsArray(JSONArray contactsArray) {
		this.mContactsArray = contactsArray;
	}
	
	/**
	 * Returns the type of the object.
	 * @return The {@link Type} of the object given by {@link Type}
	 */
	@Override
	public Type getStateType() {
		return Type.CONTACTS;
	}
	
	/**
	 * Returns a representation of the object in the JSON format. see {@link Item#toJson()}
	 * @return An representation of the object.
	 */
	@Override
	public String toJson() {
		// Built by concatenation, so a null array is written as null. The text matches
		// getSensingValue.
		return "{\"contacts\": " + mContactsArray + "}";
	}
	
	/**
	 * Gets the item values from the JSON string passed as parameter and populates this object with those values. see {@link Item#populateFromJson(String)}
	 * @param jsonString The item values in the JSON format
	 */
	@Override
	public void populateFromJson(String jsonString) {
		try {
			JSONObject theJSON = new JSONObject(jsonString);
			// On a missing key or malformed input, the error is logged and the previous array is
			// kept.
			mContactsArray = theJSON.getJSONArray("contacts");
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
		// Same text as toJson. Keep the two identical.
		return "{\"contacts\": " + mContactsArray + "}";
	}
}
