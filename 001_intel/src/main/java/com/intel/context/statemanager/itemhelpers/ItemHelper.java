/*
 * Sends JSON conversion of Item objects to per-type helper classes found by reflection. A helper's
 * name is this package, plus the item's runtime simple class name, plus "Helper", and its static
 * methods are looked up by name and parameter types. Two envelopes wrap the helper output: a state
 * one with type, optional activity, dateTime and value, and a historical one with contextType,
 * optional extension, clientCreatedTime and value. deSerialize and fromHistorical create an empty
 * item from the type name, let the helper fill it, then set the timestamp. Caught failures are
 * logged and become false or null results.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.intel.common.ActivityRegression;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that hosts conversions to and from JSON
 *
 */
public final class ItemHelper {

    /**
     * Tag used by every Log.e call in this class.
     */
    private static final String logTag = ItemHelper.class.getName();

    /**
     * Default constructor
     */
    private ItemHelper() {
        // does nothing
    }

    /**
     * Gets if the Item is state item
     * @param item
     * @return true if is state item false otherwise
     */
    public static boolean isStateItem(Item item) {
        // Starts false, so a null item or any caught reflection failure reports the item as not a
        // state item.
        boolean result = false;
        if (item != null){
            String className = getHelperClassName(item);
            try {
                // Class.forName throws ClassNotFoundException when no helper with the derived name
                // exists; that is logged and the result stays false.
                Class<?> helperClass = Class.forName(className);
                Method m = helperClass.getMethod("isStateItem");
                // A null receiver works because the helper methods are static. An exception thrown
                // inside the helper arrives wrapped in InvocationTargetException.
                Object retObj = m.invoke(null);
                result = (Boolean)retObj;
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (SecurityException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            }
        }
        // The (Boolean) cast is unboxed into result, so the helper must return a boolean.
        return result;
    }

    /**
     * Get if the Item is historical item
     * @param item
     * @return true if is historical item, false otherwise
     */
    public static boolean isHistoricalItem(Item item) {
        // Same lookup as isStateItem, but for the static isHistoricalItem. For example,
        // GeographicHelper answers false while LocationVisitHelper answers true.
        boolean result = false;
        if (item != null){
            String className = getHelperClassName(item);
            try {
                Class<?> helperClass = Class.forName(className);
                Method m = helperClass.getMethod("isHistoricalItem");
                Object retObj = m.invoke(null);
                result = (Boolean)retObj;
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (SecurityException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error checking item " + String.valueOf(item.getContextType()) + ":", e);
            }
        }
        return result;
    }

    /**
     * Creates a json string of the item value to state space
     * @param item
     * @return null if the item is null or an internal error occurs
     */
    public static String getStateValue(Item item) {
        // The state value is exactly the helper's toJson output. It is null when the item is null
        // or the lookup or call fails.
        return ItemHelper.toJson(item);
    }

    /**
     * Creates a json string of the item value to historical space
     * @param item or any derived item for which the value will be converted to json
     * @return null if the item is null or an internal error occurs
     */
    public static String getHistoricalValue(Item item) {
        // Starts null, so a null item or any caught failure gives a null historical value.
        String result = null;
        if (item != null){
            String className = getHelperClassName(item);
            try {
                Class<?> helperClass = Class.forName(className);
                // getMethod matches the declared parameter types, so the helper must declare
                // getHistoricalValue with Item itself as the parameter, not a subtype.
                Method m = helperClass.getMethod("getHistoricalValue", new Class<?>[] {Item.class});
                // An IllegalArgumentException from the helper surfaces here as
                // InvocationTargetException and leaves the result null.
                Object retObj = m.invoke(null, item);
                result = (String)retObj;
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (SecurityException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error serializing item:", e);
            }
        }
        return result;
    }

    /**
     * Creates a json string out of the extension
     * @param item for which the extension will be created
     * @return null if the extension is null
     */
    public static String getHistoricalExtension(Item item) {
        // null is both the normal "no extension" answer, which LocationVisitHelper always gives,
        // and the failure answer. toHistorical handles both by omitting the extension key.
        String result = null;
        if (item != null){
            String className = getHelperClassName(item);
            try {
                Class<?> helperClass = Class.forName(className);
                // Same reflection pattern as getHistoricalValue, for the helper's static
                // getHistoricalExtension(Item).
                Method m = helperClass.getMethod("getHistoricalExtension", new Class<?>[] {Item.class});
                Object retObj = m.invoke(null, item);
                result = (String)retObj;
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (SecurityException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error serializing item:", e);
            }
        }
        return result;
    }

    /**
     * Include contextType, ts and json version of values
     * @param item
     */
    public static String serialize(Item item) {
        // Builds the state envelope {type, activity?, dateTime, value} and returns null when the
        // item is null or a caught exception occurs.
        String result = null;
        if (item != null) {
            JSONObject jSonItem = new JSONObject();

            try {
                // NullPointerException is caught below, which covers getContextType() returning
                // null here.
                jSonItem.put("type", item.getContextType().toString());

                // activity is written only when set, and deSerialize reads it only when the key
                // exists.
                if (item.getActivity() != null){
                    jSonItem.put("activity", item.getActivity());
                }

                // deSerialize parses this text with the pattern yyyy-MM-dd'T'HH:mm:ss in GMT, so
                // ActivityRegression.getFormatDate output must match that pattern for a round
                // trip.
                jSonItem.put("dateTime", ActivityRegression.getFormatDate(item.getTimestamp()));
                // The helper's JSON string is parsed back into a JSONObject, so "value" nests as
                // an object rather than as an escaped string.
                jSonItem.put("value", new JSONObject(ItemHelper.toJson(item)));

                result = jSonItem.toString();
            } catch (JSONException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (UnsupportedOperationException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (NullPointerException e) {
                Log.e(logTag, "Error serializing item:", e);
            }
        }
        return result;
    }

    /**
     * De serialize the item from given json
     * @param stateItemJsonString
     */
    public static Item deSerialize(String stateItemJsonString) {
        // Returns null unless every step succeeds, including the timestamp parse that runs last.
        Item item = null;
        if (stateItemJsonString !=null) {

            // A new formatter on each call means no SimpleDateFormat is shared between threads.
            // GMT and Locale.US keep the device's zone and language out of the parse. The pattern
            // has no fraction of a second, so parsed timestamps are whole seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                JSONObject jsonRoot = new JSONObject(stateItemJsonString);
                // The type name selects the concrete Item subclass, and getInstance supplies the
                // empty item that the helper then fills.
                ContextType type = ContextType.getValueOf(jsonRoot.getString("type"));
                Item instance = type.getInstance();

                // activity lives in the envelope, not in the helper's value, so it is set directly
                // on the instance.
                if (jsonRoot.has("activity")){
                    instance.setActivity(jsonRoot.getString("activity"));
                }
                // Only the "value" object is passed to the helper. The private fromJson logs
                // helper failures without rethrowing, so a value missing a mandatory key still
                // yields an item carrying the fields set before the failure.
                ItemHelper.fromJson(instance, jsonRoot.getJSONObject("value").toString());
                // The timestamp is set last. A dateTime that does not match the pattern throws
                // ParseException, and the method then returns null even though the instance was
                // already filled.
                instance.setTimestamp(sdf.parse(jsonRoot.getString("dateTime")).getTime());
                item = instance;
            } catch (JSONException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (InstantiationException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (ParseException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (NullPointerException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (UnsupportedOperationException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (SecurityException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error de-serializing item:" + e.getMessage(), e);
            }
        }
        return item;
    }

    /**
     * Convert the item to json string for historical space
     * @param item
     * @return historical space json string representation of the item
     */
    public static String toHistorical(Item item) {
        // Builds the historical envelope {contextType, extension?, clientCreatedTime, value}. The
        // result stays null unless a historical value is produced.
        String result = null;

        if (item != null) {
            JSONObject jsonRoot = new JSONObject();
            try {
                jsonRoot.put("contextType", item.getContextType().toString());
                // A null extension, whether normal or from a failure, simply leaves the key out.
                String extension = ItemHelper.getHistoricalExtension(item);
                if  (extension != null) {
                    jsonRoot.put("extension", new JSONObject(extension));
                }

                jsonRoot.put("clientCreatedTime", ActivityRegression.getFormatDate(item.getTimestamp()));
                // The value string is parsed into a JSONObject so it nests as an object.
                String value = ItemHelper.getHistoricalValue(item);
                if (value != null) {
                    jsonRoot.put("value", new JSONObject(value));
                    result = jsonRoot.toString();
                }
                else {
                    // With no historical value, nothing is returned at all, rather than an
                    // envelope without "value".
                    Log.e(logTag, "Error serializing item: " + "item has null historical value");
                }
            } catch (JSONException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (UnsupportedOperationException e) {
                Log.e(logTag, "Error serializing item:", e);
            }
        }

        return result;
    }  

    /**
     * De serialize the item from given json
     * @param historyItemJsonString the historical json
     */
    public static Item fromHistorical(String historyItemJsonString) {
        // Reverses toHistorical: contextType chooses the empty instance, the helper fills it from
        // the whole string, then clientCreatedTime sets the timestamp.
        Item item = null;
        if (historyItemJsonString !=null) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                JSONObject jsonRoot = new JSONObject(historyItemJsonString);
                // Same type lookup as deSerialize, but the key is "contextType" rather than
                // "type".
                ContextType type = ContextType.getValueOf(jsonRoot.getString("contextType"));
                Item instance = type.getInstance();

                // The whole root string is passed, not just "value", because helpers such as
                // LocationCurrentHelper also read "extension" from the root. Helper failures are
                // logged inside and not rethrown.
                ItemHelper.fromHistorical(instance, historyItemJsonString);
                // Parsed with the same GMT pattern as deSerialize; a mismatch makes the method
                // return null.
                instance.setTimestamp(sdf.parse(jsonRoot.getString("clientCreatedTime")).getTime());
                item = instance;
            } catch (JSONException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (InstantiationException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (NullPointerException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (UnsupportedOperationException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (ParseException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (SecurityException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error de-serializing item:", e);
            }
        }
        return item;
    }

    /**
     * Gets the fully qualified class name of the helper class corresponding to this item class
     * @param item
     * @return The fully qualified class name of the helper class corresponding to this item class
     */
    private static String getHelperClassName(Item item) {
        // For example, an item of runtime class LocationVisit maps to
        // com.intel.context.statemanager.itemhelpers.LocationVisitHelper. The runtime class is
        // used, so a subclass needs a helper under its own simple name.
        return ItemHelper.class.getPackage().getName() + "."
                + item.getClass().getSimpleName() + "Helper";
    }

    /**
     * Calls a specific method from a specific helper to parse the item
     * @param item
     * @param jsonString
     */
    private static void fromJson(Item item, String jsonString) {
        // There is no null check here; both callers pass the instance they just got from
        // type.getInstance().
        String className = getHelperClassName(item);
        try {
            Class<?> helperClass = Class.forName(className);
            Method m = helperClass.getMethod("fromJson",
                    new Class<?>[] {Item.class, String.class});
            // The helper fills the item in place. Failures are only logged, so the caller
            // continues with a partly filled item.
            m.invoke(null, item, jsonString);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (SecurityException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        }
    }

    /**
     * Creates a JSON string starting from the provided item
     * @param item
     */
    private static String toJson(Item item) {
        // Returns the helper's toJson output, or null on a caught failure. getStateValue and
        // serialize both go through here.
        String result = null;
        if (item != null) {
            String className = getHelperClassName(item);

            try {
                Class<?> helperClass = Class.forName(className);
                // A helper that lacks a static toJson(Item), such as GeographicHelper, raises
                // NoSuchMethodException, which is logged and leaves the result null.
                Method m = helperClass.getMethod("toJson", new Class<?>[] {Item.class});
                Object retObj = m.invoke(null, item);
                result = (String)retObj;
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (SecurityException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error serializing item:", e);
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error serializing item:", e);
            }
        }
        return result;
    }

    /**
     * Calls a specific method from a specific helper to parse the item
     * @param item
     * @param jsonString
     */
    private static void fromHistorical(Item item, String jsonString) {
        // Same dispatch as fromJson, but to the helper's fromHistorical(Item, String), which
        // receives the whole historical envelope.
        String className = getHelperClassName(item);
        try {
            Class<?> helperClass = Class.forName(className);
            Method m = helperClass.getMethod("fromHistorical",
                    new Class<?>[] {Item.class, String.class});
            // Fills the item in place. An IllegalArgumentException from the helper is logged here
            // as InvocationTargetException and not passed on.
            m.invoke(null, item, jsonString);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (SecurityException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "Error de-serializing item:", e);
        }
    }    
}
