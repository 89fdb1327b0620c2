/*
 * Holds the database name, the schema version and the column names for the areas table that
 * ClassifierStorage creates, queries and purges. SQL_CREATE_TABLE is assembled from these
 * constants, and raising DATABASE_VERSION makes ClassifierStorage drop and recreate the table.
 */
package com.intel.context.provider.location.classifier.storage;

import android.provider.BaseColumns;

public class ClassifierStorageContract implements BaseColumns {

  public static final String DATABASE_NAME = "LTLCdatabase.db";
  public static final int DATABASE_VERSION = 2;
 
  public static abstract class AreaData implements BaseColumns {
    
    /* table */
    public static final String TABLE_NAME = "areas";
    
    /* columns */
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_LAT = "lat";
    public static final String COLUMN_NAME_LNG = "lng";
    /**
     * Accuracy values are stored in the column named radius. ClassifierStorage's raw select also
     * names that column literally, so a rename needs both places changed.
     */
    public static final String COLUMN_NAME_ACCURACY = "radius";
  
    public static final String COLUMN_NAME_CREATED = "created";
    public static final String COLUMN_NAME_LASTUSED = "lastused";
    public static final String COLUMN_NAME_HITS = "hits";
    
    /* field types */
    public static final String COLUMN_TYPE_TEXT = " TEXT";
    /**
     * Under SQLite's affinity rules, NUMBER gives the timestamp and hits columns numeric affinity,
     * so their long values are kept as integers.
     */
    public static final String COLUMN_TYPE_NUMBER = " NUMBER";
    public static final String COLUMN_TYPE_DECIMAL = " REAL";
    
    public static final String SEPARATOR = ",";
    
    /* sql statements */
    public static final String SQL_CREATE_TABLE =
      "CREATE TABLE " + TABLE_NAME + " ("
          + _ID + " INTEGER PRIMARY KEY" 
          + SEPARATOR  
          + COLUMN_NAME_TYPE   + COLUMN_TYPE_TEXT + SEPARATOR
          + COLUMN_NAME_NAME   + COLUMN_TYPE_TEXT + SEPARATOR
          + COLUMN_NAME_LAT + COLUMN_TYPE_DECIMAL + SEPARATOR
          + COLUMN_NAME_LNG  + COLUMN_TYPE_DECIMAL + SEPARATOR
          + COLUMN_NAME_ACCURACY + COLUMN_TYPE_DECIMAL + SEPARATOR
          + COLUMN_NAME_CREATED   + COLUMN_TYPE_NUMBER + SEPARATOR
          + COLUMN_NAME_LASTUSED   + COLUMN_TYPE_NUMBER + SEPARATOR
          + COLUMN_NAME_HITS   + COLUMN_TYPE_NUMBER + " )"
          ;
    
    /**
     * Run by ClassifierStorage.onUpgrade; IF EXISTS keeps the statement from failing when the
     * table is absent.
     */
    public static final String SQL_DELETE_TABLE =
        "DROP TABLE IF EXISTS " + TABLE_NAME;
  }
}
