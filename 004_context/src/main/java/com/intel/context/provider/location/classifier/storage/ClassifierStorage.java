/*
 * Persists classified areas in a local SQLite table and finds the stored area that matches a new
 * location fix. The constructor opens a writable database, and every method then uses it through
 * mDb; close releases it and open gets it back. searchAreasAround narrows candidates with a
 * latitude/longitude box query, then picks the nearest row whose distance fits within the two
 * accuracies combined. store inserts or updates one area and, at most once per PURGE_EVERY,
 * deletes rows whose last use is older than PURGE_AGE.
 */
package com.intel.context.provider.location.classifier.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.intel.context.provider.location.classifier.Area;

import java.util.Date;

public class ClassifierStorage extends SQLiteOpenHelper {
  
  public static final String LOG_TAG = ClassifierStorage.class.getName();
  
  /**
   * This is compared against the lastused column in store. 21 days is 1,814,400,000 ms, which
   * still fits in an int before the value is widened to long.
   */
  private static final long PURGE_AGE = (21 * 24 * 60 * 60 * 1000); // 21 days
  private static final long PURGE_EVERY = ( 12 * 60 * 60 * 1000); // 12 hours
  
  /**
   * Half-width of the search box. It is added to and subtracted from the raw latitude and
   * longitude in the query parameters, so it is in degrees, and rows outside the box are never
   * distance-checked.
   */
  private static final double DISTANCE_RAD = 0.01f; 
  
  /**
   * A value of -1 makes the first store call on each instance purge, because -1 plus 12 hours in
   * milliseconds is far below any current time.
   */
  private long mLastPurge = -1;
  
  public ClassifierStorage ( Context context ) {

    super(context, ClassifierStorageContract.DATABASE_NAME, null, ClassifierStorageContract.DATABASE_VERSION );
    // The field initializer for mDb runs before this constructor body, so the handle opened here
    // is not overwritten by that null.
    mDb = getWritableDatabase();
  }
  
  private SQLiteDatabase mDb = null;

  public void open() {
    // This reopens the database only after close has cleared mDb; calling it while the database is
    // open keeps the existing handle.
    if ( mDb == null )
      mDb = this.getWritableDatabase();
  }
  
  @Override
  public void close() {
    if ( mDb != null ) {
      mDb.close();
      mDb = null;
    }
  }
  
  public Area searchAreasAround( Location currentLocation ) {

    // Copy of the current fix, reused as a scratch location: each row overwrites its latitude,
    // longitude and accuracy before the distance is measured.
    Location where = new Location( currentLocation );
    
    Area storedArea = null;
    Location storedLocation = null;
    double minDistance = Double.POSITIVE_INFINITY;
    int bestPos = -1;
    
    String query = "select " +
                "_id, " +
                "type, " +
                "name, " +
                "lat, " +
                "lng, " +
                "radius, " +
                "created, " +
                "lastused, " +
                "hits " +
                "from areas " +
                "where lat between ? and ?  " + 
                " and " +
                "lng between ? and ? "
                ;
      
    // Box bounds: a latitude of 40.0 gives bounds of about 39.99 and 40.01. They are bound as
    // strings to the four placeholders in order.
    String[] params = {
        "" + ( currentLocation.getLatitude() - DISTANCE_RAD ),
        "" + ( currentLocation.getLatitude() + DISTANCE_RAD ),
        "" + ( currentLocation.getLongitude() - DISTANCE_RAD ),
        "" + ( currentLocation.getLongitude() + DISTANCE_RAD ),    
    };

    Log.v( LOG_TAG, "searchAreasAround: checking for stored areas" );
    Cursor c = mDb.rawQuery( query , params );
    
    Log.v( LOG_TAG, "searchAreasAround: " + currentLocation.toString() + " " + c.getCount() + " areas retrieved" );
    double distance;
    for ( int pos = 0 ; pos < c.getCount() ; pos ++ ) {
      
      c.moveToPosition( pos );
      
      where.setLatitude( c.getDouble( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_LAT ) ) );
      where.setLongitude( c.getDouble( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_LNG ) ) );
      
      where.setAccuracy( (float)c.getDouble( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_ACCURACY ) ) );
      
      distance = where.distanceTo( currentLocation );
      
      Log.v( LOG_TAG, "searchAreasAround: (" + pos + ") area " + c.getLong( 0 ) + " " + where.toString() + " distance: " + distance + " [" + where.getAccuracy() + "," + currentLocation.getAccuracy() + "]" );

      // A row qualifies only when the centers are closer than the sum of both accuracies. With
      // accuracies of 30 m and 50 m, a row 60 m away qualifies and a row 80 m away does not.
      if ( distance < ( currentLocation.getAccuracy() + where.getAccuracy() ) ) {
        
        // The strict comparison keeps the earliest row among equal distances. bestPos remembers
        // the cursor row so that the winner's columns are read once, after the loop.
        if ( minDistance > distance ) {
          
          minDistance = distance;
          bestPos = c.getPosition();
        }
      }
    }
    
    if ( bestPos != -1 ) {
      
      c.moveToPosition( bestPos );

      storedLocation = new Location( "stored" );
      storedLocation.setLatitude( c.getDouble( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_LAT ) ) );
      storedLocation.setLongitude( c.getDouble( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_LNG ) ) );
      storedLocation.setAccuracy( (float)c.getDouble( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_ACCURACY ) ) );
      // The stored location's time is taken from lastused, not from created.
      storedLocation.setTime( c.getLong( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_LASTUSED ) ) );
      
      storedArea = new Area( storedLocation );
      // Column 0 is _id because it is the first column listed in the select.
      storedArea.setId( c.getLong( 0 ) );
      storedArea.setType( c.getString( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_TYPE ) ) );
      storedArea.setName( c.getString( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_NAME ) ) );
      storedArea.setAccuracy( c.getDouble( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_ACCURACY ) ) );
      storedArea.setCreattedTimestamp( c.getLong( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_CREATED ) ) );
      storedArea.setLastActionTimestamp( c.getLong( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_LASTUSED ) ) );
      storedArea.setHits( c.getLong( c.getColumnIndexOrThrow( ClassifierStorageContract.AreaData.COLUMN_NAME_HITS ) ) );
      
      Log.i( LOG_TAG, "searchAreasAround: " + bestPos + " - " + storedArea.getId() + " " + storedLocation.toString());
      
    } else {
      Log.i( LOG_TAG, "searchAreasAround: not area was found" );
    }
    
    // The cursor is closed on both paths before returning; the result is null when no row
    // qualified.
    c.close();
    
    return storedArea;
  }

  public long store( Area area ) {
    
    long now = new Date().getTime();
    
    ContentValues values = new ContentValues();
    
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_TYPE, area.getType() );
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_NAME, area.getName() );
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_LAT, area.getAccurateCenter().getLatitude() );
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_LNG, area.getAccurateCenter().getLongitude() );
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_ACCURACY, area.getAccuracy() );
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_CREATED, area.getCreattedTimestamp() );
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_LASTUSED, area.getLastActionTimestamp() );
    values.put( ClassifierStorageContract.AreaData.COLUMN_NAME_HITS, area.getHits() );
    
    Log.i( LOG_TAG, "store: storing area " + area.getId() );
    
    // an id of -1 marks an area that has not been stored yet
    if ( area.getId() == -1L ) {
      
      // insert returns the new row id, or -1 on error. An error therefore leaves the area marked
      // as unstored, and a later call tries to insert it again.
      area.setId( mDb.insert( ClassifierStorageContract.AreaData.TABLE_NAME, null , values ) );
      Log.i( LOG_TAG, "store: inserted " + area.getId() + " " + area.getCenter().toString() );
      
    } else {
      
      Log.i( LOG_TAG, "store: update " + area.getId() + " " + area.getCenter().toString() );
      
      String selection = ClassifierStorageContract.AreaData._ID + " = ? ";
      String[] selectionArgs = { "" + area.getId() };
      
      // Rows are matched by _id only; if no row has that id, nothing is written and the logged
      // count is zero.
      long success = mDb.update( ClassifierStorageContract.AreaData.TABLE_NAME, values, selection, selectionArgs);
      
      Log.i( LOG_TAG, "store: rows updated " + success );
    }
    
    // The purge runs after the write and at most once per 12 hours per instance. For example, with
    // the last purge at time T, any store before T + 43,200,000 ms skips it.
    if (this.mLastPurge + ClassifierStorage.PURGE_EVERY < now) {
      
      String clause = ClassifierStorageContract.AreaData.COLUMN_NAME_LASTUSED + " < ? ";
      // The cutoff is now minus 21 days; every row with an older lastused is deleted.
      String[] clauseParams = { "" + (now - ClassifierStorage.PURGE_AGE) };
      
      mDb.delete( ClassifierStorageContract.AreaData.TABLE_NAME, clause, clauseParams);
      
      this.mLastPurge = now;
    }
    
    return area.getId();
  }
  
  public void cleanDB() {
    
    // A null where clause removes every row but keeps the table.
    mDb.delete(ClassifierStorageContract.AreaData.TABLE_NAME, null, null);
    
  }
    
  @Override
  public void onCreate(SQLiteDatabase db) {

    db.execSQL(ClassifierStorageContract.AreaData.SQL_CREATE_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Any version change drops the table, so all stored areas are lost and the table is recreated
    // empty.
    db.execSQL(ClassifierStorageContract.AreaData.SQL_DELETE_TABLE);
    
    onCreate(db);
  }

}
