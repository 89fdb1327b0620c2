package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;
import com.intel.context.common.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an Context activity recognition item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must only use the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class ActivityRecognition extends Item {

	private static final String TAG = ActivityRecognition.class.getName();
	
	/**
	 * Keyed by activity name, so each activity holds exactly one likelihood.
	 */
	private HashMap<String, Integer> mActivity = new HashMap<String, Integer>();

	@Override
	public final Type getStateType() {
		return Type.ACTIVITY_RECOGNITION;
	}
	
	/**
	 * Adds an activity to the map of activities and updates its likelihood.
	 * @param activity
	 * 			The activity name
	 * @param likeliHood
	 * 			The likelihood of the activity
	 */
	public final void addValue(String activity, int likeliHood) {
		// A later call with the same name overwrites the earlier likelihood instead of adding a
		// second entry.
		mActivity.put(activity, likeliHood);
	}
	
	/**
	* Get the set of activities supported by the item.
	* @return the set of activities supported
	*/
	public final Set<String> getActivities() {
	 // This is the map's live key view, so activities added later show up in a set already
	 // returned.
	 return mActivity.keySet();
	}
	
	/**
	 * Gets the likeliHood of a particular activity
	 * @param activity
	 * 			The activity name
	 * @return likeliHood for the given activity or zero
	 */
	public final int getLikeliHood(String activity) {
		// Unknown activities report 0, so a stored likelihood of 0 cannot be told apart from an
		// absent activity.
		return (mActivity.containsKey(activity) ? mActivity.get(activity) : 0);
	}
	
	/**
	 * Gets the stored values in a readable JSON format. see {@link Item#getSensingValue()}
	 */
	@Override
	public final String toJson() {
		JSONObject mainJsonObject = new JSONObject();
		JSONArray internalArray = new JSONArray();
		
		for(String activity : mActivity.keySet()) {
			JSONObject internalItem = new JSONObject();
			try {
				internalItem.put("name", activity);
				internalItem.put("likelihood", mActivity.get(activity));
				internalArray.put(internalItem);
			} catch (JSONException e) {
				Log.e(TAG, "Error serializing item:", e);
				// If any single entry fails, the whole result is null rather than a partial list.
				return null;
			}
		}
		
		try {
			mainJsonObject.put("activities", internalArray);
			// The timestamp text comes from DateUtils, and populateFromJson parses it back with a
			// GMT yyyy-MM-dd'T'HH:mm:ss pattern. Round-tripping only works while the two agree.
			mainJsonObject.put("timestamp", DateUtils.getFormatDate(getTimestamp()));
		} catch (JSONException e) {
			Log.e(TAG, "Error serializing item:" + e.getMessage());
			return null;
		}
		
		return mainJsonObject.toString();
	}

	/**
	 * Gets the activity values from the JSON string passed as parameter and populates this object with those values. see {@link Item#populateFromJson(String)}
	 * @param jsonString The activity values in the JSON format
	 */
	@Override
	public final void populateFromJson(String jsonString) {
		// A new formatter is built on each call because SimpleDateFormat instances are not safe to
		// share between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		try {
			JSONObject mainJsonObject = new JSONObject(jsonString);
			JSONArray internalArray = mainJsonObject.getJSONArray("activities");

			// Entries are merged into the current map. Activities already present but missing from
			// the JSON are kept.
			for (int i=0; i<internalArray.length(); i++) {
				JSONObject obj = internalArray.getJSONObject(i);
				String name = obj.getString("name");
				int probabilistic = obj.getInt("likelihood");
				addValue(name, probabilistic);
			}

			// A bad timestamp is only logged, and the activities read above stay. A JSON error
			// stops at the failing entry, and earlier entries stay added.
			try {
				setTimestamp(format.parse(mainJsonObject.getString("timestamp")).getTime());
			} catch (ParseException e) {
				Log.e(TAG, "Error deserializing item:"+ e.getMessage());
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error deserializing item:"+ e.getMessage());
		}
	}
	
	/**
	 * Gets the same value returned by the toJson method. see {@link Item#getSensingValue()}
	 * @return same value as toJson method
	 */
	@Override
	public final String getSensingValue() {
		return toJson();
	}

}
