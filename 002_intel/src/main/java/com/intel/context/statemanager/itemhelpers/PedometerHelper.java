/*
 * Converts pedometer step counts between a Pedometer item and JSON. fromJson fills the item from a
 * required "currentSteps" number and an optional "partOfDay" object, and toJson writes the same
 * shape back with all six day parts. For historical storage the value is a fixed typeId string and
 * the extension comes from ItemHelper.getStateValueWithGSON. fromHybridHistorical reverses that by
 * letting Gson build a Pedometer from the "extension" object, then adding activity and a GMT
 * timestamp. The two converters turn JSON errors into IllegalArgumentException, while the hybrid
 * reader logs them and returns what it has.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PedometerHelper {
	
	/**
	 * Tag passed to Log.e when fromHybridHistorical fails; it is the fully qualified class name.
	 */
	private final static String logTag = PedometerHelper.class.getName();
	
	/**
	 * No instances: every method is static.
	 */
	private PedometerHelper() {};

	/**
	 * "currentSteps" is required, since getInt throws and the JSONException becomes
	 * IllegalArgumentException. Each day part is set only when its key is present, so absent keys
	 * keep the item's earlier values. Example: {"currentSteps":120,"partOfDay":{"morning":80}}
	 * sets steps to 120 and morning to 80 and nothing else.
	 */
	public static void fromJson(Item item, String value) {
		if(item instanceof Pedometer) {
			Pedometer pedometer = (Pedometer) item;

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(value);

				pedometer.setSteps(jsonObject.getInt(
						"currentSteps"));

				if (jsonObject.has("partOfDay")) {
					JSONObject partOfDayObj = jsonObject.getJSONObject("partOfDay");
					if (partOfDayObj.has("midnight")) {
						pedometer.setMidnightSteps(partOfDayObj.getInt("midnight"));
					}
					if (partOfDayObj.has("night")) {
						pedometer.setNightSteps(partOfDayObj.getInt("night"));
					}
					if (partOfDayObj.has("morning")) {
						pedometer.setMorningSteps(partOfDayObj.getInt("morning"));
					}
					if (partOfDayObj.has("noon")) {
						pedometer.setNoonSteps(partOfDayObj.getInt("noon"));
					}
					if (partOfDayObj.has("afternoon")) {
						pedometer.setAfternoonSteps(partOfDayObj.getInt("afternoon"));
					}
					if (partOfDayObj.has("evening")) {
						pedometer.setEveningSteps(partOfDayObj.getInt("evening"));
					}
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
	 * All six day parts are written even when zero, so feeding this output to fromJson sets every
	 * field.
	 */
	public static String toJson(Item item) {
		if (item instanceof Pedometer) {
			Pedometer pedometer = (Pedometer) item;
			
			JSONObject jsonObj = new JSONObject();
			JSONObject partOfDayObj = new JSONObject();
			try {
				jsonObj.put("currentSteps", pedometer.getSteps());
				
				partOfDayObj.put("midnight", pedometer.getMidnightSteps());
				partOfDayObj.put("night", pedometer.getNightSteps());
				partOfDayObj.put("morning", pedometer.getMorningSteps());
				partOfDayObj.put("noon", pedometer.getNoonSteps());
				partOfDayObj.put("afternoon", pedometer.getAfternoonSteps());
				partOfDayObj.put("evening", pedometer.getEveningSteps());
				
				jsonObj.put("partOfDay", partOfDayObj);
				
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
	 * Every item gets the same constant typeId JSON; the item argument is not read.
	 */
	public static String getHistoricalValue(Item item) {
		return "{\"typeId\": \"13413243\"}";
	}

	public static String getHistoricalExtension(Item item) {
		return ItemHelper.getStateValueWithGSON(item);
	}

	/**
	 * Expects an "extension" object, a "clientCreatedTime" string and an optional "activity". On a
	 * JSONException or ParseException the error is only logged. The result is null if the failure
	 * came before Gson built the item, or an item without a timestamp if only the date failed.
	 */
	public static Item fromHybridHistorical(String hybridHistorical) {
		Pedometer pedometerItem = null;
		try {
			JSONObject historicalJson 		= new JSONObject(hybridHistorical);
			String extension 				= historicalJson.getJSONObject("extension").toString();
			Gson gson 						= new Gson();
			pedometerItem 					= gson.fromJson(extension, Pedometer.class);
			// Locale.US keeps parsing independent of the device locale. The GMT zone makes the
			// string read as UTC, so the timestamp is milliseconds since the epoch with no local
			// offset.
			SimpleDateFormat hybridFormat 	= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			hybridFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			if(historicalJson.has("activity")) {
				pedometerItem.setActivity(historicalJson.getString("activity"));
			}
			pedometerItem.setTimestamp(hybridFormat.parse(historicalJson.getString("clientCreatedTime")).getTime());
		} catch (JSONException e) {
			Log.e(logTag, "Error deserializing Json value");
		} catch (ParseException e) {
			Log.e(logTag, "Error deserializing Json value");
		}
		return pedometerItem;
	}
}
