package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an Android battery state item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must use only the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class BatteryItem extends Item {
	/**
	 * Log tag for this class.
	 */
	private static final String LOG_TAG = "com.intel.sensing.client.state.BatteryState";
	
	/**
	 * Remaining battery capacity as an integer percentage of total capacity (with no fractional part).
	 */
	private int mLevel;
	
	/**
	 * Current battery temperature in tenths of a degree Centigrade.
	 */
	private int mTemperature;
	
	/**
	 * Duration on battery in milliseconds.
	 */
	private long mTimeOnBattery;
	
	/**
	 * True if battery is present.
	 */
	private boolean mBatteryPresent;
	
	/**
	 * Remaining battery life remaining.
	 */
	private long mRemainingBatteryLife;
	
	/**
	 * Current battery status.
	 */
	private String mStatus;
	
	/**
	 * True if the battery is being charged.
	 */
	private boolean mPlugged;
	
	/**
	 * Returns the remaining battery capacity as an integer percentage of total capacity.
	 * @return the remaining battery capacity as an integer percentage
	 */
	public int getLevel() {
		return mLevel;
	}
	
	/**
	 * Sets the remaining battery capacity as an integer percentage of total capacity.
	 * @param level
	 *            The remaining battery capacity as an integer percentage of total capacity.
	 */
	public void setLevel(int level) {
		this.mLevel = level;
	}
	
	/**
	 * Returns the current battery temperature in tenths of a degree Centigrade.
	 * 
	 * @return the current battery temperature in tenths of a degree Centigrade.
	 */
	public int getTemperature() {
		return mTemperature;
	}
	
	/**
	 * Sets the current battery temperature in tenths of a degree Centigrade.
	 * 
	 * @param temperature
	 *            The current battery temperature in tenths of a degree Centigrade.
	 */
	public void setTemperature(int temperature) {
		// Tenths of a degree, so 253 means 25.3 degrees Centigrade.
		this.mTemperature = temperature;
	}
	
	/**
	 * Returns the duration on battery in milliseconds.
	 * 
	 * @return the duration on battery in milliseconds.
	 */
	public long getTimeOnBattery() {
		return mTimeOnBattery;
	}
	
	/**
	 * Sets the duration on battery in milliseconds.
	 * 
	 * @param timeOnBattery
	 *            The duration on battery in milliseconds.
	 */
	public void setTimeOnBattery(long timeOnBattery) {
		this.mTimeOnBattery = timeOnBattery;
	}
	
	/**
	 * Returns true if battery is present.
	 * 
	 * @return True if battery is present.
	 */
	public boolean getBatteryPresent() {
		return mBatteryPresent;
	}
	
	/**
	 * Sets true if battery is present.
	 * 
	 * @param isBatteryPresent
	 *            True if battery is present.
	 */
	public void isBatteryPresent(boolean isBatteryPresent) {
		// Despite its name, this stores the flag that getBatteryPresent returns.
		this.mBatteryPresent = isBatteryPresent;
	}
	
	/**
	 * Returns the remaining battery life remaining.
	 * 
	 * @return the remaining battery life remaining.
	 */
	public long getRemainingBatteryLife() {
		return mRemainingBatteryLife;
	}
	
	/**
	 * Sets the remaining battery life remaining.
	 * 
	 * @param remainingBatteryLife
	 *            The remaining battery life remaining.
	 */
	public void setRemainingBatteryLife(long remainingBatteryLife) {
		this.mRemainingBatteryLife = remainingBatteryLife;
	}
	
	/**
	 * Returns the current battery status.
	 * 
	 * @return the current battery status.
	 */
	public String getStatus() {
		return mStatus;
	}
	
	/**
	 * Sets the current battery status.
	 * 
	 * @param status
	 *            The current battery status.
	 */
	public void setStatus(String status) {
		this.mStatus = status;
	}
	
	/**
	 * Returns true if the battery is being charged.
	 * 
	 * @return True if the battery is being charged.
	 */
	public boolean getPlugged() {
		return mPlugged;
	}
	
	/**
	 * Sets true if the battery is being charged.
	 * 
	 * @param plugged
	 *            True if the battery is being charged.
	 */
	public void setPlugged(boolean plugged) {
		this.mPlugged = plugged;
	}
	
	/**
	 * Returns a representation of the object in the JSON format. see {@link Item#toJson()}
	 * @return An representation of the object.
	 */
	@Override
	public String toJson() {
		// The booleans are written quoted, for example "true". populateFromJson still reads them,
		// because JSONObject.getBoolean also accepts the strings "true" and "false".
		return "{\"level\": " + mLevel + "," + "\"temperature\": " + mTemperature + "," + "\"timeOnBattery\": " + mTimeOnBattery + ","
		+ "\"batteryPresent\": \"" + mBatteryPresent + "\"," + "\"remainingBatteryLife\": " + mRemainingBatteryLife + "," + "\"status\": \""
		+ mStatus + "\"," + "\"plugged\": \"" + mPlugged + "\"}";
	}
	
	/**
	 * Gets the item values from the JSON string passed as parameter and populates this object with those values. see {@link Item#populateFromJson(String)}
	 * @param jsonString The item values in the JSON format
	 */
	@Override
	public void populateFromJson(String jsonString) {
		try {
			JSONObject theJSON = new JSONObject(jsonString);
			// All seven keys are required. The first missing or mistyped key ends parsing; fields
			// set before it are updated and those after keep their old values.
			mLevel = theJSON.getInt("level");
			mTemperature = theJSON.getInt("temperature");
			mTimeOnBattery = theJSON.getLong("timeOnBattery");
			mBatteryPresent = theJSON.getBoolean("batteryPresent");
			mRemainingBatteryLife = theJSON.getLong("remainingBatteryLife");
			mStatus = theJSON.getString("status");
			mPlugged = theJSON.getBoolean("plugged");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "fromJson:", e);
		}
	}

	/**
	 * Returns the same fields as the toJson method, with the boolean values unquoted. see {@link Item#getSensingValue()}
	 * @return the battery values in the JSON format
	 */
	@Override
	public String getSensingValue() {
		// Differs from toJson only in leaving batteryPresent and plugged unquoted, so here they
		// are JSON booleans.
		return "{\"level\": " + mLevel + "," + "\"temperature\": " + mTemperature + "," + "\"timeOnBattery\": " + mTimeOnBattery + ","
		+ "\"batteryPresent\": " + mBatteryPresent + "," + "\"remainingBatteryLife\": " + mRemainingBatteryLife + "," + "\"status\": \""
		+ mStatus + "\"," + "\"plugged\": " + mPlugged + "}";
	}
	
	/**
	 * Returns the type of the object.
	 * @return The {@link Type} of the object given by {@link Type}
	 */
	@Override
	public Type getStateType() {
		return Type.BATTERY;
	}
	
}
