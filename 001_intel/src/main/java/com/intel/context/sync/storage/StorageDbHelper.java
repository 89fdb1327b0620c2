/*
 * Creates and versions the SQLite database holding the single Storage table that ItemStorage reads
 * and writes.
 */
package com.intel.context.sync.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite Database Helper for Storage DB
 */
public final class StorageDbHelper extends SQLiteOpenHelper {

	private static final String TAG = StorageDbHelper.class.getSimpleName();

	// Constructor
	StorageDbHelper(final Context context) {
		// Raising the version number 5 makes SQLiteOpenHelper call onUpgrade on databases already
		// created.
		super(context, "IntelDB", null, 5);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {

		Log.d(TAG, "Creating database");
		// _id autoincrements so ItemStorage can read back the generated row id; date holds
		// millisecond timestamps used in range filters.
		final String CreateTableStatement = "CREATE TABLE "
				+ "Storage" + " (" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "json"
				+ " BLOB," + "type" + " TEXT,"
				+ "pushed" + " INTEGER,"
				+ "date" + " INTEGER)  ";

		db.execSQL(CreateTableStatement);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldversion,
			final int newversion) {
		// Any upgrade discards every stored item; the table is rebuilt empty.
		Log.d(TAG, "Upgrading database. This will drop all the existing data");
		final String dropStorage = "DROP TABLE " + "Storage";

		db.execSQL(dropStorage);
		onCreate(db);
	}

}
