package com.intel.aware.awareservice.client;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.intel.aware.awareservice.AwareService;
import com.intel.context.core.LocalService;
import com.intel.context.item.ContextType;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.WifiSignalStrength;
import com.intel.context.provider.ProviderManager;
import com.intel.context.rules.engine.storage.RuleStore;
import com.intel.context.rules.engine.storage.schema.TableInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AwareClientUtils {

    @SerializedName("deltX")
    public int deltaX;
    @SerializedName("deltY")
    public int deltaY;
    @SerializedName("deltZ")
    public int deltaZ;

    /**
     * Returns null when no binder is registered under "awareservice" or when the reflective lookup
     * fails for any reason, so callers must check for null.
     */
    public static AwareService getAwareService() {
        try {
            // ServiceManager is a hidden platform API, reached through reflection
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "awareservice");
            if (binder == null) {
                return null;
            }
            return AwareService.AwareServiceStub.asInterface(binder);
        } catch (Throwable th) {
            Log.e("AwareServiceClient", "Failure get aware service");
            return null;
        }
    }

    public static int mapFromFd(int fd, String className, Map bytes) {
        return new AwareServiceClientJni().mapFromFd(fd, className, bytes);
    }

    public AwareClientUtils(int deltaX, int deltaY, int deltaZ) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
    }

    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The zone is fixed to GMT so the literal "Z" appended below is correct; for example, 0
        // formats as 1970-01-01T00:00:00Z.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(timestamp) + "Z";
    }

    /**
     * The delimiter goes only between elements. For example, [1, 2, 3] with ", " gives "1, 2, 3",
     * and an empty collection gives "". A null element throws on toString().
     */
    public static String join(Collection<?> collection, String delimeter) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(delimeter);
            }
        }
        return sb.toString();
    }

    /**
     * Returns "" when the resolver gives no cursor or no row matches. If several contacts match,
     * only the first row is used.
     */
    public static String getContactDisplayName(Context context, String phoneNumber) {
        String contactName = "";
        Cursor cursor = lookupContact(context, phoneNumber);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor
                        .getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        }
        return contactName;
    }

    public static String getContactNumber(Context context, String phoneNumber) {
        String contactNumber = "";
        Cursor cursor = lookupContact(context, phoneNumber);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
            }
            cursor.close();
        }
        return contactNumber;
    }

    /**
     * The number is URI-encoded because it becomes a path segment of the filter URI. The cursor
     * may be null, and the caller must close it.
     */
    private static Cursor lookupContact(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        return context.getContentResolver().query(uri, new String[] {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.NUMBER }, null, null, null);
    }

    /**
     * Every NetworkType must have a branch in networkTypeToCode, because this loop calls it for
     * each value and an unmapped value throws. Codes with no match give UNKNOWN.
     */
    public static NetworkType networkTypeFromCode(int code) {
        NetworkType[] networkTypes = NetworkType.values();
        for (NetworkType networkType : networkTypes) {
            if (networkTypeToCode(networkType) == code) {
                return networkType;
            }
        }

        return NetworkType.UNKNOWN;
    }

    public static int networkTypeToCode(NetworkType n) {
        if (n == null) {
            throw new IllegalArgumentException("NetworkType is null");
        } else if (n.equals(NetworkType._1xRTT)) {
            return TelephonyManager.NETWORK_TYPE_1xRTT;
        } else if (n.equals(NetworkType.CDMA)) {
            return TelephonyManager.NETWORK_TYPE_CDMA;
        } else if (n.equals(NetworkType.EDGE)) {
            return TelephonyManager.NETWORK_TYPE_EDGE;
        } else if (n.equals(NetworkType.EVDO_0)) {
            return TelephonyManager.NETWORK_TYPE_EVDO_0;
        } else if (n.equals(NetworkType.EVDO_A)) {
            return TelephonyManager.NETWORK_TYPE_EVDO_A;
        } else if (n.equals(NetworkType.GPRS)) {
            return TelephonyManager.NETWORK_TYPE_GPRS;
        } else if (n.equals(NetworkType.HSDPA)) {
            return TelephonyManager.NETWORK_TYPE_HSDPA;
        } else if (n.equals(NetworkType.HSPA)) {
            return TelephonyManager.NETWORK_TYPE_HSPA;
        } else if (n.equals(NetworkType.HSUPA)) {
            return TelephonyManager.NETWORK_TYPE_HSUPA;
        } else if (n.equals(NetworkType.IDEN)) {
            return TelephonyManager.NETWORK_TYPE_IDEN;
        } else if (n.equals(NetworkType.UMTS)) {
            return TelephonyManager.NETWORK_TYPE_UMTS;
        } else if (n.equals(NetworkType.UNKNOWN)) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } else if (n.equals(NetworkType.LTE)) {
            return TelephonyManager.NETWORK_TYPE_LTE;
        } else if (n.equals(NetworkType.HSPAP)) {
            return TelephonyManager.NETWORK_TYPE_HSPAP;
        } else if (n.equals(NetworkType.EVDO_B)) {
            return TelephonyManager.NETWORK_TYPE_EVDO_B;
        } else if (n.equals(NetworkType.EHRPD)) {
            return TelephonyManager.NETWORK_TYPE_EHRPD;
        } else if (n.equals(NetworkType.WIFI)) {
            // WIFI has no TelephonyManager constant, so -1 is used for it.
            return -1;
        }
        throw new IllegalArgumentException("Invalid NetworkType");
    }

    /**
     * The result depends on the declaration order of WifiSignalStrength. The first constant whose
     * threshold is at or above the level wins. A level above every threshold falls through to LOW.
     */
    public static WifiSignalStrength signalStrengthFromLevel(int level) {
        WifiSignalStrength[] wifiSignalStrengths = WifiSignalStrength.values();
        for (WifiSignalStrength wifiSignalStrength : wifiSignalStrengths) {
            if (level <= signalStrengthToLevel(wifiSignalStrength)) {
                return wifiSignalStrength;
            }
        }

        return WifiSignalStrength.LOW;
    }

    public static int signalStrengthToLevel(WifiSignalStrength s) {
        if (s == null) {
            throw new IllegalArgumentException("Invalid WifiSignalStrength");
        } else if (s.equals(WifiSignalStrength.EXCELLENT)) {
            return -30;
        } else if (s.equals(WifiSignalStrength.VERY_GOOD)) {
            return -40;
        } else if (s.equals(WifiSignalStrength.GOOD)) {
            return -60;
        } else if (s.equals(WifiSignalStrength.LOW)) {
            return -70;
        } else if (s.equals(WifiSignalStrength.VERY_LOW)) {
            return -80;
        }
        throw new IllegalArgumentException("Invalid WifiSignalStrength");
    }

    /**
     * Only tables that do not exist yet are created. Classes without a TableInfo are skipped. The
     * database is closed even when a statement fails.
     */
    public static void createTables(List<Class> pentityClasses, RuleStore moduleInternals) {
        List<Class> entityClasses = filterExistingTables(pentityClasses, moduleInternals);
        try {
            for (Class entityClass : entityClasses) {
                TableInfo tableInfo = TableInfo.forClass(entityClass);
                if (tableInfo != null) {
                    String createTableStatement = tableInfo.createTableSql();
                    SQLiteDatabase db = moduleInternals.getDatabase();
                    try {
                        db.execSQL(createTableStatement);
                    } catch (Exception e) {
                        Log.e("RulesEngine", "Error creating table for " + entityClass.getName(), e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("RulesEngine", "Error", e);
        } finally {
            moduleInternals.closeDatabase();
        }
    }

    /**
     * Removes the matching entries from the list passed in and returns that same list, so the
     * caller must pass a mutable list.
     */
    private static <T> List<Class> filterExistingTables(List<Class> entityClasses,
                                                        RuleStore moduleInternals) {
        Cursor cursor = null;
        List<String> tableName = new ArrayList<>();
        try {
            SQLiteDatabase db = moduleInternals.getDatabase();
            // sqlite_master lists every schema object, and the type filter keeps only table names.
            cursor = db.query("sqlite_master", "name".split(","), "type='table'", null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                tableName.add(cursor.getString(cursor.getColumnIndex("name")));
                while (cursor.moveToNext()) {
                    tableName.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
        } catch (Exception ex) {
            Log.e("RulesEngine", "Failed to read existing tables", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed here, and createTables opens it again through getDatabase.
            moduleInternals.closeDatabase();
        }

        // Matches are collected first and removed afterwards, because removing during the for-each
        // loop would throw ConcurrentModificationException.
        List<Class> toRemove = new ArrayList<>();
        for (Class entity : entityClasses) {
            if (tableName.contains(TableInfo.simpleName(entity.getName()))) {
                toRemove.add(entity);
            }
        }

        for (Class e : toRemove) {
            entityClasses.remove(e);
        }
        return entityClasses;
    }

    /**
     * This is a case-insensitive substring match on the item class name, so a short name may match
     * the first of several types. Built-in types are searched before registered custom ones, and
     * the result is null if neither matches.
     */
    public static ContextType findContextType(String contextName) {
        List<ContextType> contextTypes = Arrays.asList(ContextType.values());
        for(ContextType contextType : contextTypes) {
            // Locale.ENGLISH keeps upper-casing independent of the device locale, which matters
            // for letters such as "i" in Turkish.
            if(contextType.getItemClass().getName().toUpperCase(Locale.ENGLISH).contains(contextName.toUpperCase(Locale.ENGLISH))) {
                return contextType;
            }
        }

        return findCustomContextType(contextName);
    }

    private static ContextType findCustomContextType(String contextName) {
        LocalService.getInstance().getProviderRegistry();
        List<ContextType> contextTypes = ProviderManager.getRegisteredTypes();
        for(ContextType contextType : contextTypes) {
            if(contextType.getItemClass().getName().toUpperCase(Locale.ENGLISH).contains(contextName.toUpperCase(Locale.ENGLISH))) {
                return contextType;
            }
        }
        return null;
    }

    public static Integer getJsonInteger(JSONObject jsonObject, String field) {
        return (Integer)getJsonValue(jsonObject, field, "Integer");
    }

    public static String getJsonString(JSONObject jsonObject, String field) {
        return (String)getJsonValue(jsonObject, field, "String");
    }

    /**
     * Returns null when the field is missing, the type name is not listed, or the conversion
     * fails.
     */
    public static Object getJsonValue(JSONObject jsonObject, String field, String type) {
        Object returnValue = null;

        try {
            if (jsonObject.has(field)) {
                if ("Integer".equals(type)) {
                    // Reading through getString accepts both 42 and "42". A value such as 4.5
                    // fails to parse and yields null.
                    returnValue = Integer.valueOf(jsonObject.getString(field));
                } else if ("String".equals(type)) {
                    returnValue = jsonObject.getString(field);
                } else if ("BigDecimal".equals(type)) {
                    returnValue = BigDecimal.valueOf(jsonObject.getDouble(field));
                } else if ("Boolean".equals(type)) {
                    returnValue = jsonObject.getBoolean(field);
                } else if ("JsonArray".equals(type)) {
                    returnValue = jsonObject.getJSONArray(field);
                }

            }
        } catch (Exception e) {
        }

        return returnValue;
    }

    public static void logEnvironmentError(String message) {
        Log.e("Environment", message);
    }

    /**
     * The URN needs at least four colon-separated parts, "urn" as the first part, a second part
     * that is neither "context" nor "x-intel", and ":context:" somewhere in it. For example,
     * "urn:example:context:location" passes and "urn:x-intel:context:location" does not.
     */
    public static boolean isValidUrn(String urn) {
        boolean isValid = false;

        if (urn != null) {
            String[] splittedUrn = urn.split(":");

            boolean isContextSchema = urn.contains(":context:");
            boolean isNotBasicScheme = (splittedUrn.length >= 4);

            if (isNotBasicScheme) {
                boolean hasUrnScheme = splittedUrn[0].equals("urn");
                boolean isNamespaceValid = !splittedUrn[1].equals("context") && !splittedUrn[1]
                        .equals("x-intel");
                if (hasUrnScheme && isNamespaceValid && isContextSchema) {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * The expression must be a JSON object whose "type" field is a URN accepted by isValidUrn.
     */
    public static boolean isValidCustomIdentifier(String expression) {
        String type = "";
        try {
            JSONObject jsonObject = new JSONObject(expression);
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            Log.e("UrnUtils", "Unable to validate custom identifier on json string. Bad item representation?");
        }

        return AwareClientUtils.isValidUrn(type);
    }
}
