package com.intel.context.provider.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class responsible to create database
 *
 */
public final class ItemDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = ItemDatabaseHelper.class.getSimpleName();


    /**
     * Constructor for database creation
     * @param context database context
     */
    ItemDatabaseHelper(final Context context) {
        // Raising version 5 triggers onUpgrade, which discards all stored items.
        super(context, "ContextDB", null, 5);
    }

    /**
     * SQLite database is created on initialization
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The column order must match COLUMNS and the index reads in ItemDatabase.
        String create = "CREATE TABLE Storage (_id INTEGER PRIMARY KEY AUTOINCREMENT,json BLOB,type TEXT,pushed INTEGER,date INTEGER)  ";
        db.execSQL(create);
    }

    /**
     * Upgrades delete database Storage and create it with latest scheme.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // An upgrade keeps no data: the table is recreated empty with the current schema.
        db.execSQL("DROP TABLE Storage");
        onCreate(db);
    }
}
