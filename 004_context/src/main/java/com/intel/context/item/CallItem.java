package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an Android call state item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must only use the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class CallItem extends Item {

	/**
	 * The log tag for this class.
	 */
	private static final String LOG_TAG = "com.intel.sensing.client.state.CallState";
	
	/**
	 * Phone number for incoming calls.
	 */
	private String mCaller;
	
	/**
	 * Notification message for incoming calls.
	 */
	private String mNotificationType;
	
	/**
	 * Name of the contact related with the caller.
	 */
	private String mContactName;
	
	/**
	 * Number of times this notification has rang.
	 */
	private int mRingQuantity;
	
	/**
	 * Number of missed calls.
	 */
	private int mMissedQuantity;
	
	/**
	 * Returns the phone number for incoming calls.
	 * 
	 * @return the phone number for incoming calls.
	 */
	public String getCaller() {
		return mCaller;
	}
	
	/**
	 * Sets the phone number for incoming call.
	 * 
	 * @param caller
	 *            The phone number for incoming call.
	 */
	public void setCaller(String caller) {
		this.mCaller = caller;
	}
	
	/**
	 * Sets the notification message for incoming call.
	 * 
	 * @param notificationType
	 *            The notification message for incoming call.
	 */
	public void setNotificationType(String notificationType) {
		this.mNotificationType = notificationType;
	}
	
	/**
	 * Returns the notification message for incoming call.
	 * 
	 * @return The notification message for incoming call.
	 */
	public String getNotificationType() {
		return mNotificationType;
	}
	
	/**
	 * Returns the name of the contact related with the caller.
	 * 
	 * @return The name of the contact related with the caller.
	 */
	public String getContactName() {
		return mContactName;
	}
	
	/**
	 * Sets the name of the contact related with the caller.
	 * 
	 * @param contactName
	 *            The name of the contact related with the caller.
	 */
	public void setContactName(String contactName) {
		this.mContactName = contactName;
	}
	
	/**
	 * Returns the number of times this notification has rang.
	 * 
	 * @return the number of times this notification has rang.
	 */
	public int getRingQuantity() {
		return mRingQuantity;
	}
	
	/**
	 * Sets the number of times this notification has rang.
	 * 
	 * @param ringQuantity
	 *            The number of times this notification has rang.
	 */
	public void setRingQuantity(int ringQuantity) {
		this.mRingQuantity = ringQuantity;
	}
	
	/**
	 * Returns the number of missed calls.
	 * 
	 * @return The number of missed calls.
	 */
	public int getMissedQuantity() {
		return mMissedQuantity;
	}
	
	/**
	 * Sets the number of missed calls.
	 * 
	 * @param missedQuantity
	 *            The number of missed calls.
	 */
	public void setMissedQuantity(int missedQuantity) {
		this.mMissedQuantity = missedQuantity;
	}

	/**
	 * Returns a representation of the object in the JSON format. see {@link Item#toJson()}
	 * @return An representation of the object.
	 */
	@Override
	public String toJson() {
		// String fields are placed between quotes, the call's own ones escaped. A null one becomes
		// the quoted text "null", which populateFromJson reads back as that string.
		return "{\"activity\": \"" + getActivity() + "\","
		+ "\"caller\": \"" + esc(mCaller) + "\","
		+ "\"notificationType\": \"" + esc(mNotificationType) + "\","
		+ "\"ringQuantity\": " + mRingQuantity + ","
		+ "\"missedQuantity\": " + mMissedQuantity + ","
		+ "\"contactInfo\": " + "{\"name\": \"" + esc(mContactName) + "\"}}";
	}

	/**
	 * Gets the item values from the JSON string passed as parameter and populates this object with those values. see {@link Item#populateFromJson(String)}
	 * @param jsonString The item values in the JSON format
	 */
	@Override
	public void populateFromJson(String jsonString) {
		try {
			JSONObject theJSON = new JSONObject(jsonString);
			// contactInfo is optional. Without it, the previous contact name is kept.
			if(theJSON.has("contactInfo")) {
			 JSONObject contactInfo = theJSON.getJSONObject("contactInfo");
			 mContactName = contactInfo.getString("name");
			}
			// These five keys are required. The first missing one ends parsing; fields already
			// read, including the contact name, keep their new values.
			setActivity(theJSON.getString("activity"));
			mCaller = theJSON.getString("caller");
			mNotificationType = theJSON.getString("notificationType");
			mRingQuantity = theJSON.getInt("ringQuantity");
			mMissedQuantity = theJSON.getInt("missedQuantity");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "fromJson:", e);
		}
	}

	/**
	 * Returns the call values in the JSON format, without the activity. see {@link Item#getSensingValue()}
	 * @return the call values in the JSON format
	 */
	@Override
	public String getSensingValue() {
		// Same fields as toJson without activity. Because populateFromJson requires activity, this
		// output alone cannot repopulate an item.
		return "{\"caller\": \"" + esc(mCaller) + "\","
		+ "\"notificationType\": \"" + esc(mNotificationType) + "\","
		+ "\"ringQuantity\": " + mRingQuantity + ","
		+ "\"missedQuantity\": " + mMissedQuantity + ","
		+ "\"contactInfo\": " + "{\"name\": \"" + esc(mContactName) + "\"}" + "}";
	}

	/**
	 * Returns the type of the object.
	 * @return The {@link Type} of the object given by {@link Type}
	 */
	@Override
	public Type getStateType() {
		return Type.CALL;
	}

}
