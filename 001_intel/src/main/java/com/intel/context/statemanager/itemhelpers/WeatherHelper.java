/*
 * Fills a Weather item from a JSON object in which every field is optional. Plain fields such as
 * condition, humidity or pressure are set only when present and not JSON null, and each measured
 * quantity is a nested object holding separate "metric" and "imperial" numbers that getUnitValue
 * extracts one at a time. A missing unit value is logged and skipped, so the rest of the item
 * still loads; malformed JSON, a wrong item type or a nested field that is not an object aborts
 * with IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.intel.context.item.Item;
import com.intel.context.item.cloud.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather class helper
 */
public final class WeatherHelper extends BaseHelper {
	
	/**
	 * The logging tag is the fully qualified class name.
	 */
	private static final String TAG = WeatherHelper.class.getName();

	private WeatherHelper() {
	}

	public static boolean isStateItem() {
		return true;
	}

	public static boolean isHistoricalItem() {
		return false;
	}

	public static void fromJson(Item item, String jsonString) {
		if (item instanceof Weather) {
			Weather weather = (Weather) item;
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// non mandatory feature
				if (jsonObject.has("condition")
						&& !jsonObject.isNull("condition")) {
					weather.setCondition(jsonObject
							.getString("condition"));
				}

				if (jsonObject.has("tag")
						&& !jsonObject.isNull("tag")) {
					weather.setTag(jsonObject.getString("tag"));
				}

				try {
					// Each unit value has its own try, so one miss only logs; for example
					// {"temperature":{"metric":21}} sets the metric temperature to 21 and just
					// logs the missing imperial one.
					weather.setPrecipIntensityMetric(getUnitValue(jsonObject,
							"precipIntensity",
							"metric"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "precipIntensity - metric not found");
				}

				try {
					weather.setPrecipIntensityImperial(getUnitValue(jsonObject,
							"precipIntensity",
							"imperial"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "precipIntensity - imperial not found");
				}

				try {
					weather.setTemperatureMetric(getUnitValue(jsonObject,
							"temperature", "metric"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "temperature - metric not found");
				}

				try {
					weather.setTemperatureImperial(getUnitValue(jsonObject,
							"temperature", "imperial"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "temperature - imperial not found");
				}

				try {
					weather.setWindSpeedMetric(getUnitValue(jsonObject,
							"windSpeed", "metric"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "windSpeed - metric not found");
				}

				try {
					weather.setWindSpeedImperial(getUnitValue(jsonObject,
							"windSpeed", "imperial"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "windSpeed - imperial not found");
				}

				try {
					weather.setVisibilityMetric(getUnitValue(jsonObject,
							"visibility", "metric"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "visibility - metric not found");
				}

				try {
					weather.setVisibilityImperial(getUnitValue(jsonObject,
							"visibility", "imperial"));
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "visibility - imperial not found");
				}

				// Scalar fields follow the same rule as condition and tag: absent or JSON null
				// leaves the item's current value unchanged.
				if (jsonObject.has("windBearing")
						&& !jsonObject.isNull("windBearing")) {
					weather.setWindBearing(jsonObject
							.getDouble("windBearing"));

				}

				if (jsonObject.has("cloudCover")
						&& !jsonObject.isNull("cloudCover")) {
					weather.setCloudCover(jsonObject
							.getDouble("cloudCover"));

				}
				if (jsonObject.has("humidity")
						&& !jsonObject.isNull("humidity")) {
					weather.setHumidity(jsonObject
							.getDouble("humidity"));
				}

				if (jsonObject.has("pressure")
						&& !jsonObject.isNull("pressure")) {
					weather.setPressure(jsonObject
							.getDouble("pressure"));

				}
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		} else {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
	}

	/**
	 * Reads the value stored under the given unit format inside the nested
	 * object for the given key.
	 *
	 * @throws IllegalArgumentException if the key or the format is missing or null
	 */
	private static double getUnitValue(JSONObject jsonObject, String key,
			String format) throws JSONException {

		if (jsonObject.has(key)) {
			// getJSONObject throws JSONException when the key holds a non-object such as a number
			// or JSON null; fromJson does not catch that per field, so "temperature":21 aborts the
			// whole parse.
			JSONObject obj1 = jsonObject.getJSONObject(key);
			if (obj1.has(format) && !obj1.isNull(format)) {
				return obj1.getDouble(format);
			}
		}
		// Reached when the key or the format is missing, or the format is JSON null; fromJson
		// treats this case as an optional value and only logs it.
		throw new IllegalArgumentException(key + " not found");
	}
}
