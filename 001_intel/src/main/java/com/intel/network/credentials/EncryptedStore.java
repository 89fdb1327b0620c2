/*
 * Keeps one process-wide key/value store in the SQLite table ITEMS of CSDKDataBase.db. Every value
 * passes through ActivityRegression.encrypt on write and ActivityRegression.decrypt on read, and
 * ints are stored as decimal strings. getInstance creates the singleton from the first Context it
 * receives, and getExistingInstance returns it without creating it. Writes try an insert and fall
 * back to an update of the same key.
 */
package com.intel.network.credentials;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.intel.common.ActivityRegression;

public final class EncryptedStore {
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Set once by getInstance and never reset, so later Context arguments have no effect.
     */
    private static EncryptedStore instance = null;

    /**
     * Schema version 1 with an empty onUpgrade, so the table is created once and never migrated.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "CSDKDataBase.db", null, 1); //$NON-NLS-1$
        }

        public final void onCreate(SQLiteDatabase db) {
            // key is the primary key, so inserting an existing key raises the constraint error
            // that save catches before updating.
            String sql = "CREATE TABLE IF NOT EXISTS ITEMS ( key TEXT PRIMARY KEY, value BLOB)"; //$NON-NLS-1$
            db.execSQL(sql);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private EncryptedStore(Context context) {
        this.helper = new DatabaseHelper(context);
        // The writable database is opened once in the constructor and held for the life of the
        // singleton.
        this.database = this.helper.getWritableDatabase();
    }

    /**
     * Synchronized on the class so two threads cannot each create an instance.
     */
    public static synchronized EncryptedStore getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptedStore(context);
        }
        return instance;
    }


    /**
     * Returns null until getInstance has been called at least once.
     */
    public static EncryptedStore getExistingInstance() {
        return instance;
    }


    public final synchronized boolean putString(String key, String val) {
        ContentValues values = new ContentValues();
        values.put("key", key); //$NON-NLS-1$
        values.put("value", val); //$NON-NLS-1$
        return save(key, values);
    }

    /**
     * The int is stored as text, e.g. 3600 is saved as "3600" and parsed back by getInt.
     */
    public final synchronized boolean putInt(String username, int expirationTime) {
        ContentValues values = new ContentValues();
        values.put("key", username); //$NON-NLS-1$
        values.put("value", String.valueOf(expirationTime)); //$NON-NLS-1$
        return save(username, values);

    }

    /**
     * Passing null columns selects every column, so index 1 of a row is value in the key, value
     * table layout.
     */
    private synchronized Cursor query(String key) {
        String[] arg = {
                key
        };
        Cursor result = this.database.query("ITEMS", null, "key=?", arg, null, null, null); //$NON-NLS-1$
        return result;
    }

    public final synchronized String getString(String key) {
        String returnValue = null;
        Cursor result = query(key);
        // moveToFirst is false for a missing key, which leaves the result null.
        if (result.moveToFirst()) {
            String raw = result.getString(1);
            returnValue = ActivityRegression.decrypt(raw);
            result.close();
        }
        // Covers the missing-key case, where the cursor was not closed inside the if.
        if (!result.isClosed()) {
            result.close();
        }

        return returnValue;
    }

    public final int getInt(String username) {
        // Returned as -1 when the key is absent. parseInt throws NumberFormatException if the
        // decrypted text is not an integer.
        int expirationTime = -1;
        Cursor credential = query(username);
        if (credential.moveToFirst()) {
            String raw = credential.getString(1);
            String expirationTimeTemp = ActivityRegression.decrypt(raw);
            expirationTime = Integer.parseInt(expirationTimeTemp);
            credential.close();
        }

        if (!credential.isClosed()) {
            credential.close();
        }

        return expirationTime;

    }

    /**
     * Returns true whether or not a row with that key existed.
     */
    public final boolean remove(String key) {
        String[] args = {
                key
        };
        this.database.delete("ITEMS", "key=?", args); //$NON-NLS-1$
        return true;

    }

    private synchronized boolean save(String key, ContentValues values) {
        boolean result = false;

        String rawData = (String) values.get("value"); //$NON-NLS-1$
        // The value is encrypted and written back into the same ContentValues, so both the insert
        // and the fallback update store the encrypted form.
        rawData = ActivityRegression.encrypt(rawData);

        values.put("value", rawData); //$NON-NLS-1$
        try {
            result = this.database.insertOrThrow("ITEMS", null, values) > -1; //$NON-NLS-1$
        } catch (SQLiteConstraintException e) {
            e.getStackTrace();
        }
        if (!result) {

            // Reached when the insert hit the key constraint or returned -1. Because the row count
            // is compared with >= 0, any update that completes reports true.
            result = this.database.update("ITEMS", values, "key=?", new String[]{ //$NON-NLS-1$
                    key
            }) >= 0;

        }

        return result;

    }

}
