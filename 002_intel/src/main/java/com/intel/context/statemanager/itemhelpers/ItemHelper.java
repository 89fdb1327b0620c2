/*
 * Converts context items to and from JSON strings in two layouts. The state layout wraps "type",
 * an optional "activity", a GMT "dateTime" and a "value" object. The historical layout wraps
 * "contextType", an optional "extension", "clientCreatedTime" and "value". For state conversion, a
 * type that is a valid URN or appears in the known list is handled by Gson over the item's own
 * fields; any other type goes to a static companion class in this package, named after the item's
 * simple class name plus "Helper", found by reflection. Historical conversion always uses the
 * companion class. Failures are logged and come back as null rather than thrown.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for Item operations.
 */
public final class ItemHelper {
    /** The Constant TAG. */
    private static final String TAG = ItemHelper.class.getName();

    /**
     * Private constructor.
     */
    private ItemHelper() {
    }

    /**
     * Get the complete string representation of the state value for the given item.
     * 
     * @return The object json value.
     */
    public static String getStateValue(Item item) {
        // A null item gives null instead of a NullPointerException further down.
        if (item == null) {
            return null;
        }

        // types that are neither valid context types nor known types are handled by their helper class
        if (!AwareClientUtils.isValidUrn(item.getContextType()) && !isKnownType(item.getContextType())) {
            // The companion toJson decides the whole format here; if the companion or its method
            // cannot be found, toJson logs and this returns null.
            return toJson(item);
        }
        // A URN or known type reaches here, so Gson's field dump is used.
        return getStateValueWithGSON(item);
    }

    /**
     * Get the complete string representation of the state value for the given item without the all item's fields, using
     * the customized Gson.
     * 
     * @return The object json value.
     */
    public static String getStateValueWithGSON(final Item item) {
        // A fresh Gson is built on each call, so nothing is shared between threads.
        Gson gs = new Gson();
        JSONObject jsonObject = null;

        try {
			// Gson writes the Item base fields under their Java field names, which is why the
			// removals below use the "m" prefixed names.
			String serializedItem = gs.toJson(item);
			jsonObject = new JSONObject(serializedItem);
			// Removing a key that is absent is a no-op, so items that never set these fields pass
			// through unchanged.
			jsonObject.remove("mId"); 
			jsonObject.remove("mTimestamp");
			jsonObject.remove("mActivity");
		} catch (JSONException e) {
			// Only the JSON re-parse can fail here; the caller gets null and nothing is logged.
			return null;
		}

        return jsonObject.toString();
    }

    /**
     * Get the complete string representation of the historical value for the given item.
     * 
     * @return The object json value.
     */
    public static String getHistoricalValue(Item item) {
        String jsonString = null;

        if (item != null) {
            // For example, a Battery item resolves to BatteryHelper in this package.
            String fullyQualifiedClassName = getHelperClassName(item);

            try {
                Class<?> clazz = Class.forName(fullyQualifiedClassName);
                // getMethod finds only a public method with exactly one Item parameter, and the
                // null receiver passed to invoke means it must be static.
                Method method = clazz.getMethod("getHistoricalValue", Item.class);
                // An exception thrown inside the companion arrives wrapped in
                // InvocationTargetException and is logged like a lookup failure.
                jsonString = (String) method.invoke(null, item);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error serializing item");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error serializing item");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error serializing item");
            } catch (SecurityException e) {
                Log.e(TAG, "Error serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Error serializing item");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Error serializing item");
            }

        }

        // Stays null when the item is null or when any reflective step fails, so callers cannot
        // tell those cases apart.
        return jsonString;
    }

    /**
     * Get the extension to the json representation for historical data.
     * 
     * @return The object json value.
     */
    public static String getHistoricalExtension(Item item) {
        String jsonString = null;

        if (item != null) {
            String fullyQualifiedClassName = getHelperClassName(item);

            try {
                Class<?> clazz = Class.forName(fullyQualifiedClassName);
                // Resolved and invoked the same way as getHistoricalValue, but through the
                // companion's getHistoricalExtension.
                Method method = clazz.getMethod("getHistoricalExtension", Item.class);
                jsonString = (String) method.invoke(null, item);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error serializing item");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error serializing item");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error serializing item");
            } catch (SecurityException e) {
                Log.e(TAG, "Error serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Error serializing item");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Error serializing item");
            }

        }

        // toHistorical treats null as "no extension" and omits the key.
        return jsonString;
    }

    /**
     * Serializes an Item, with the format:
     * 
     * <pre>
     * {
     *  &quot;type&quot;: &quot;Keypress&quot;,                        // Item class
     *  &quot;activity&quot;: &quot;activity&quot;,                      // Activity value (optional)
     *  &quot;dateTime&quot;: &quot;2013-11-20T14:50:28&quot;,        // Current time and date
     *  &quot;value&quot;: {                                    // Specific class fields
     *      &quot;productId&quot;: &quot;productID&quot;
     *  }
     * }
     * </pre>
     * 
     * 
     * @return The serialized value
     */
    public static String serialize(Item item) {
        if (item == null) {
            return null;
        }
        
        // A type that is neither a URN nor known gets its envelope built here around the
        // companion's toJson output.
        if (!AwareClientUtils.isValidUrn(item.getContextType()) && !isKnownType(item.getContextType())) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("type", item.getContextType().toString());
                if (item.getActivity() != null) {
                    // The activity key is written only when set, so deSerialize checks
                    // has("activity") before reading it.
                    jsonObject.put("activity", item.getActivity());
                }
                // formatTimestamp must produce text that deSerialize can read back with the
                // yyyy-MM-dd'T'HH:mm:ss GMT pattern.
                jsonObject.put("dateTime", AwareClientUtils.formatTimestamp(item.getTimestamp()));
                // The companion's string is re-parsed so that "value" is nested as an object, not
                // as a quoted string.
                jsonObject.put("value", new JSONObject(toJson(item)));
                return jsonObject.toString();
            } catch (JSONException e) {
                // JSON, unsupported-operation and null-pointer failures all end in a logged null,
                // never a partial string.
                Log.e(TAG, "Error serializing item");
                return null;
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "Error serializing item");
                return null;
            } catch (NullPointerException e) {
                Log.e(TAG, "Error serializing item");
                return null;
            }
        }
        // Known and URN types get the Gson envelope, which has the same keys as the branch above.
        return serializeWithGson(item);
    }

    /**
     * Builds the state envelope from Gson's dump of the item's fields, with the base fields moved
     * out of "value" and into the envelope.
     */
    private static String serializeWithGson(Item item) {
    	Gson gs = new Gson();
    	JSONObject jsonObject = null, jsonValue = null;
    	jsonObject = new JSONObject();
        try {
			String serializedItem = gs.toJson(item);
			jsonValue = new JSONObject(serializedItem);
			// drop the base item fields (mId, mTimestamp and mActivity) from the value
			jsonValue.remove("mActivity");
			jsonValue.remove("mTimestamp");
			jsonValue.remove("mId");

			// The context type comes from the item itself, so deSerializeWithGson can map it back
			// to a class through ContextType.
			jsonObject.put("type", item.getContextType().toString());
			jsonObject.put("dateTime", AwareClientUtils.formatTimestamp(item
					.getTimestamp()));
			if (item.getActivity() != null) {
				jsonObject.put("activity", item.getActivity());
			}

			// "value" is added last, after the removals, so the base fields appear only once in
			// the output.
			jsonObject.put("value", jsonValue);
		} catch (JSONException e) {
			Log.e(TAG, "Error serializing item");
			// Any JSON failure drops the whole result, never half an envelope.
			return null;
		}

        // The key order of the output is not fixed; readers look keys up by name.
        return jsonObject.toString();
    }

    /**
     * Deserializes an Item, given a valid JSON representation of an item:
     * 
     * <pre>
     * {
     *  &quot;type&quot;: &quot;Keypress&quot;,                        // Item class
     *  &quot;activity&quot;: &quot;activity&quot;,                      // Activity value (optional)
     *  &quot;dateTime&quot;: &quot;2013-11-20T14:50:28&quot;,        // Current time and date
     *  &quot;value&quot;: {                                    // Specific class fields
     *      &quot;productId&quot;: &quot;productID&quot;
     *  }
     * }
     * </pre>
     * 
     * 
     * @return The parsed item
     */
    public static Item deSerialize(String json) {
        if (json == null) {
            return null;
        }

        // The raw string is tested with isValidCustomIdentifier and its "type" member with
        // isKnownType. Only when both fail does the companion path below run, which mirrors the
        // branch taken in serialize.
        if (!AwareClientUtils.isValidCustomIdentifier(json) && !isValidJsonType(json)) {
            Item item = null;
            // The pattern has no milliseconds or zone and is read as GMT. For example,
            // 2013-11-20T14:50:28 becomes 1384959028000 ms. parse also accepts trailing text after
            // the matched prefix.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                JSONObject jsonObject = new JSONObject(json);
                String type = jsonObject.getString("type");

                // The instance comes from the context type so that the companion is chosen by that
                // instance's runtime class.
                Item parsedItem = ContextType.getValueOf(type).getInstance();
                if (jsonObject.has("activity")) {
                    parsedItem.setActivity(jsonObject.getString("activity"));
                }
                // Errors inside the companion's fromJson are logged there and not rethrown, so the
                // item can come back with only activity and timestamp set.
                fromJson(parsedItem, jsonObject.getJSONObject("value").toString());

                // The timestamp is set after fromJson, so any timestamp the companion wrote is
                // overwritten by the envelope's dateTime.
                Date ts = sdf.parse(jsonObject.getString("dateTime"));
                parsedItem.setTimestamp(ts.getTime());
                item = parsedItem;
            } catch (JSONException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (InstantiationException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (ParseException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (NullPointerException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (SecurityException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Error de-serializing item");
            }

            // null whenever any listed exception fired, because the item is assigned only at the
            // end of the try block.
            return item;
        }
        // URN, custom-identifier and known types are rebuilt by Gson.
        return deSerializeWithGson(json);
    }

    /**
     * Rebuilds an item by letting Gson fill the class mapped from "type" with the "value" object,
     * then restores activity and timestamp from the envelope.
     */
    private static Item deSerializeWithGson(String json) {
		Item item = null;
		JSONObject jsonObject = null;


		try {
			jsonObject = new JSONObject(json);
			String type = jsonObject.getString("type");
			
			// convert into class of the item (e.g. Battery)
			item = (Item) new Gson().fromJson(jsonObject.getJSONObject("value").toString(), ContextType.getValueOf(type).getItemClass());
			// The value object carries no base fields, so activity and timestamp are set only by
			// the steps below, and the id is not restored here.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			if (jsonObject.has("activity")) {
				item.setActivity(jsonObject.getString("activity"));
			}
			// The same GMT pattern as deSerialize, so both paths read a dateTime the same way.
			Date ts = sdf.parse(jsonObject.getString("dateTime"));
			item.setTimestamp(ts.getTime());
		} catch (JSONException e) {
			Log.e(TAG, "Error deserializing Json value for item");
			item = null;
		} catch (Exception e) {
			Log.e(TAG, "Error deserializing Json value for item");
			item = null;
		}
        
        return item;
	}

    /**
     * Converts the item into its historical json representation.
     * 
     * @return The historical json string
     */
    public static String toHistorical(Item item) {
        // The envelope is filled step by step, but it is returned only once "value" has been
        // added.
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        String historicalValue = null;

        if (item != null) {
            try {
                jsonObject.put("contextType", item.getContextType().toString());

                // Both companion calls reflect on the same class, so one companion must provide
                // both getHistoricalExtension and getHistoricalValue.
                String historicalExtension = getHistoricalExtension(item);
                if (historicalExtension != null) {
                    jsonObject.put("extension", new JSONObject(historicalExtension));
                }

                // Historical records use "clientCreatedTime" for the timestamp, not the state
                // layout's "dateTime".
                jsonObject.put("clientCreatedTime", AwareClientUtils.formatTimestamp(item.getTimestamp()));

                historicalValue = getHistoricalValue(item);
                if (historicalValue == null) {
                    // Without a value the record is dropped: the fields already put are discarded
                    // and null is returned.
                    Log.e(TAG, "Error serializing item: item has null historical value");
                } else {
                    // Like the extension, the value string must itself be a JSON object, or a
                    // JSONException discards the record.
                    jsonObject.put("value", new JSONObject(historicalValue));
                    return jsonObject.toString();
                }

            } catch (JSONException e) {
                Log.e(TAG, "Error serializing item");
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "Error serializing item");
            }

        }

        // Reached for a null item, a missing historical value or a JSON failure.
        return null;

    }

    /**
     * Method that parses the historical json string into an item.
     * 
     * @return The item
     */
    public static Item fromHistorical(String json) {
        Item item = null;
        JSONObject jsonObject = null;

        if (json != null) {
            // Uses the same pattern and GMT zone as the state readers, here applied to
            // "clientCreatedTime".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                jsonObject = new JSONObject(json);
                String type = jsonObject.getString("contextType");

                ContextType contextType = ContextType.getValueOf(type);

                Item parsedItem;
                // for hybrid types (e.g. activity recognition), include customized cases
                if (isHybridHistoricalType(type)) {
                    // Hybrid types build the whole item in the companion from the raw string. If
                    // that returns null, the setTimestamp call below throws a
                    // NullPointerException, which is caught, so the result is null.
                    parsedItem = parseHybridHistorical(contextType, json);
                } else {
                    parsedItem = contextType.getInstance();
                    // The companion fills the instance in place. Its errors are logged but not
                    // rethrown, so a half-filled item can still be returned with its timestamp
                    // set.
                    fromHistorical(parsedItem, json);
                }

                Date ts = sdf.parse(jsonObject.getString("clientCreatedTime"));
                // Set after the companion runs, so "clientCreatedTime" always decides the
                // timestamp.
                parsedItem.setTimestamp(ts.getTime());
                item = parsedItem;

            } catch (JSONException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (InstantiationException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (NullPointerException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (ParseException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (SecurityException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error de-serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Error de-serializing item");
            }

        }

        return item;

    }

    /**
     * Gets the helper class name.
     * 
     * @param item
     *            the item
     * @return the helper class name
     */
    private static String getHelperClassName(Item item) {
        // Companions must live in this same package, since only the simple name is appended.
        String packageName = ItemHelper.class.getPackage().getName();

        // The runtime class is used, not the declared type, so a subclass looks for its own
        // companion.
        String fullyQualifiedClassName = packageName + "." + item.getClass().getSimpleName() + "Helper";
        return fullyQualifiedClassName;
    }

    /**
     * From json.
     * 
     * @param item
     *            the item
     * @param json
     *            the json
     */
    private static void fromJson(Item item, String json) {
        String fullyQualifiedClassName = getHelperClassName(item);

        try {
            Class<?> clazz = Class.forName(fullyQualifiedClassName);
            // The companion needs a public static fromJson(Item, String) that fills the given
            // item; nothing is returned.
            Method method = clazz.getMethod("fromJson", Item.class, String.class);
            // The JSON passed in is the "value" object only, not the whole envelope.
            method.invoke(null, item, json);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (SecurityException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error de-serializing item");
        }

    }

    /**
     * To json.
     * 
     * @param item
     *            the item
     * @return the string
     */
    private static String toJson(Item item) {
        String jsonString = null;

        if (item != null) {
            String fullyQualifiedClassName = getHelperClassName(item);

            try {
                Class<?> clazz = Class.forName(fullyQualifiedClassName);
                Method method = clazz.getMethod("toJson", Item.class);
                // The companion must return a String, and that string must be a JSON object for
                // serialize to nest it.
                jsonString = (String) method.invoke(null, item);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error serializing item");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error serializing item");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error serializing item");
            } catch (SecurityException e) {
                Log.e(TAG, "Error serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Error serializing item");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Error serializing item");
            }

        }

        return jsonString;
    }

    /**
     * From historical.
     * 
     * @param item
     *            the item
     * @param json
     *            the json
     */
    private static void fromHistorical(Item item, String json) {
        String fullyQualifiedClassName = getHelperClassName(item);

        try {
            Class<?> clazz = Class.forName(fullyQualifiedClassName);
            // The whole historical record is passed in, not just its "value", so the companion
            // reads whichever keys it needs.
            Method method = clazz.getMethod("fromHistorical", Item.class, String.class);
            method.invoke(null, item, json);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (SecurityException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error de-serializing item");
        }

    }

    /**
     * Parses hybrid types.
     * 
     * @param contextType
     *            the context type
     * @param json
     *            the json
     * @return the item
     */
    private static Item parseHybridHistorical(ContextType contextType, String json) {
        String packageName = ItemHelper.class.getPackage().getName();
        // There is no instance yet, so the companion name is taken from the context type's item
        // class instead of an item.
        String fullyQualifiedClassName = packageName + "." + contextType.getItemClass().getSimpleName()
                + "Helper";

        Item item;
        try {
            Class<?> clazz = Class.forName(fullyQualifiedClassName);
            // Unlike the other companion methods, this one takes only the JSON string and returns
            // a new item.
            Method method = clazz.getMethod("fromHybridHistorical", String.class);
            item = (Item) method.invoke(null, json);
            return item;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (SecurityException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Error de-serializing item");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error de-serializing item");
        }

        // Any lookup or invoke failure gives null, which fromHistorical turns into a null result.
        return null;
    }

    /**
     * Check if an identifier is a known type.
     * 
     * @param identifier
     *            The identifier string being tested
     * @return True if the identifier is a known type
     */
    private static boolean isKnownType(String identifier) {
        // The array is rebuilt on every call. Membership decides whether an item takes the Gson
        // path or the companion path in getStateValue, serialize and deSerialize.
        String[] knownIdentifiers = {ContextType.BATTERY.getIdentifier(), ContextType.BEACONS.getIdentifier(),
                ContextType.CALENDAR.getIdentifier(), ContextType.DATE.getIdentifier(),
                ContextType.GEOGRAPHIC.getIdentifier(), ContextType.NEARBY_RESTAURANTS.getIdentifier(),
                ContextType.PLACE.getIdentifier(), ContextType.TIMEZONE.getIdentifier(),
                ContextType.WEATHER.getIdentifier(), ContextType.TRAFFIC.getIdentifier(),
                ContextType.ACTIVITY_RECOGNITION.getIdentifier(), ContextType.INSTALLED_APPS.getIdentifier(),
                ContextType.APPS.getIdentifier(), ContextType.AUDIO.getIdentifier(),
                ContextType.CALL.getIdentifier(), ContextType.CONTACTS.getIdentifier(),
                ContextType.DEVICE_INFORMATION.getIdentifier(), ContextType.MESSAGE.getIdentifier(),
                ContextType.NETWORK.getIdentifier(), ContextType.PEDOMETER.getIdentifier(),
                ContextType.TERMINAL_CONTEXT.getIdentifier(), ContextType.GLYPH.getIdentifier(),
                ContextType.DEVICE_POSITION.getIdentifier(), ContextType.SHAKING.getIdentifier(),
                ContextType.LIFT.getIdentifier(), ContextType.INSTANT_ACTIVITY.getIdentifier(),
                ContextType.USER_DEFINED_GESTURE.getIdentifier(), ContextType.PANZOOMTILT.getIdentifier(),
                ContextType.GESTURE_EAR_TOUCH.getIdentifier(), ContextType.GESTURE_FLICK.getIdentifier(),
                ContextType.TAPPING.getIdentifier(), ContextType.BEACONS.getIdentifier(),
                ContextType.PREDICTION.getIdentifier(), ContextType.ENERGY_EXPENDITURE.getIdentifier()};

        // Linear scan with equals on the listed identifier, so a null identifier simply fails to
        // match.
        for (String knownIdentifier : knownIdentifiers) {
            if (knownIdentifier.equals(identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the type of a JSON item representation is a known type.
     * 
     * @param json
     *            The item in JSON format being tested
     * @return True if the type is a known type
     */
    private static boolean isValidJsonType(String json) {
        String type = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            // If parsing fails or "type" is missing, type keeps its initial value, which is then
            // checked like any other.
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            Log.e(TAG, "Unable to validate custom identifier on json string. Bad item representation?");
        }

        return isKnownType(type);
    }

    /**
     * Check if an identifier is a hybrid historical type.
     * 
     * @param identifier
     *            The identifier string being tested
     * @return True if the identifier is a hybrid historical type
     */
    private static boolean isHybridHistoricalType(String identifier) {
        // Types listed here are rebuilt through the companion's fromHybridHistorical rather than
        // by filling a fresh instance.
        String[] hybridIdentifiers = {ContextType.ACTIVITY_RECOGNITION.getIdentifier(), ContextType.PEDOMETER.getIdentifier(),
                ContextType.MUSIC.getIdentifier()};

        for (String hybridIdentifier : hybridIdentifiers) {
            if (hybridIdentifier.equals(identifier)) {
                return true;
            }
        }
        return false;
    }

}
