package com.intel.context.rules.engine.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/******************************************************************************
*	Class helper used to create and upgrade the database
*	@see SQLiteOpenHelper
**/
public final class DatabaseHelper extends SQLiteOpenHelper {
	// Name of database file to be created or opened
	private final static String DATABASE_NAME = "IntelDBRules";

	// The database version number
	private final static int DATABASE_VERSION = 1;

	// Rules engine database helper constructor
	public DatabaseHelper(Context ctx) {
		// onCreate and onUpgrade are empty, so this helper creates no tables. Tables are built per
		// entity class before inserts, and raising the version changes no schema.
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**************************************************************************
	*	Method called during creation of the database
	**/
	@Override
	public final void onCreate(SQLiteDatabase db) {
	}

	/**************************************************************************
	*	Method called during an upgrade of the database
	**/
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
