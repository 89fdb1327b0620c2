/*
 * Persists learned location areas in a SQLite table and answers which stored area a new fix falls
 * into. findArea narrows rows with a latitude/longitude box, then picks the nearest row whose
 * distance is within the sum of the fix accuracy and the stored radius, and rebuilds it as a
 * LocationArea. saveArea inserts or updates an area by its id and prunes stale rows from time to
 * time. Both share one writable database handle, which the constructor opens, close clears and
 * open reopens.
 */
package com.intel.context.provider.location.classifier.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.intel.context.provider.location2.LocationArea;

import java.util.Date;

public final class AreaStorage extends SQLiteOpenHelper {
    
    private static final String DB_NAME = "LTLCdatabase.db";
    /**
     * Raising this version makes onUpgrade drop and recreate the table, which discards every
     * stored area.
     */
    private static final int DB_VERSION = 2;

    public AreaStorage(Context context) {
        super(context, DB_NAME, null, DB_VERSION );
        // The handle is opened eagerly, so findArea and saveArea work right after construction
        // without calling open.
        database = getWritableDatabase();
    }

    public final void open() {
        // Only reopens after close has cleared the handle; on an already open storage it does
        // nothing.
        if(database == null) {
            database = getWritableDatabase();
        }
    }

    @Override
    public final void close() {
        if(database != null) {
            database.close();
            database = null;
        }
    }

    public final LocationArea findArea( final Location location ) {               
        LocationArea lfArea = null;
        // A copy of the query fix that is reused for every row, so distanceTo measures from each
        // stored centre to the untouched original fix.
        Location lfLocation = new Location( location );
        Location storedLocation = null;
        double lfDist;
        double lfMinDist = Double.POSITIVE_INFINITY;
        int lfPosition = -1;
        // Half-width of the search box in degrees, applied to both latitude and longitude; 0.01
        // degree of latitude is about 1.1 km, so stored centres farther away than that on either
        // axis are not returned.
        double lfAreaRadius = 0.01F;
        
        String lfQuery = new StringBuilder()
                .append( "select _id, type, name, lat, lng, radius, created, lastused, hits " )
                .append( "from areas " )
                .append( "where lat between ? and ? " )
                .append( "  and lng between ? and ? " )
                .toString();              
        // The values fill the four placeholders in order: latitude low, latitude high, longitude
        // low, longitude high. For a fix at latitude 48.0 the latitude range is 47.99 to 48.01.
        String[] lfSelectionArgs = {
                String.valueOf( location.getLatitude() - lfAreaRadius ),
                String.valueOf( location.getLatitude() + lfAreaRadius ),
                String.valueOf( location.getLongitude() - lfAreaRadius ),
                String.valueOf( location.getLongitude() + lfAreaRadius ) };

        Log.v( "LocationProvider", "Storage: checking for stored areas" );
        final Cursor lfCursor = this.database.rawQuery( lfQuery, lfSelectionArgs );
        Log.v( "LocationProvider", new StringBuilder()
         .append( "Storage: " )
         .append( location.toString() )
         .append( " " )
         .append( lfCursor.getCount() )
         .append( " areas retrieved" )
         .toString() );

        // find the smallest distance one
        for( int i = 0; i < lfCursor.getCount(); ++i ) {
            lfCursor.moveToPosition( i );
            
            lfLocation.setLatitude( lfCursor.getDouble( lfCursor.getColumnIndexOrThrow( "lat" ) ) );
            lfLocation.setLongitude( lfCursor.getDouble( lfCursor.getColumnIndexOrThrow( "lng" ) ) );
            // The stored radius is carried in the accuracy field so that it can be added to the
            // fix accuracy in the match test below.
            lfLocation.setAccuracy( (float) lfCursor.getDouble( lfCursor.getColumnIndexOrThrow( "radius" ) ) );
            lfDist = lfLocation.distanceTo( location );
            Log.v( "LocationProvider", new StringBuilder()
                    .append( "Storage: (" )
                    .append( i )
                    .append( ") area " )
                    .append( lfCursor.getLong( 0 ) )
                    .append( " " )
                    .append( lfLocation.toString() )
                    .append( " distance: " )
                    .append( lfDist )
                    .append( " [" )
                    .append( lfLocation.getAccuracy() )
                    .append( "," )
                    .append( location.getAccuracy() )
                    .append( "]" ).toString() );
           
            // A row qualifies only when its distance is below the sum of both uncertainties, and
            // among qualifying rows the smallest distance wins. For example, fix accuracy 30 and
            // stored radius 100 accept distances under 130 m, so rows at 120 m and 80 m both
            // qualify and the 80 m row is kept; on a tie the earlier row stays.
            if( ( lfDist < ( location.getAccuracy() + lfLocation.getAccuracy() ) ) && ( lfMinDist > lfDist ) ) {
                lfPosition = lfCursor.getPosition();
                lfMinDist = lfDist;               
            }
        }

        // read back the one to close
        if( lfPosition != -1 ) {
            lfCursor.moveToPosition( lfPosition );
            storedLocation = new Location( "stored" );
            storedLocation.setLatitude( lfCursor.getDouble( lfCursor.getColumnIndexOrThrow( "lat" ) ) );
            storedLocation.setLongitude( lfCursor.getDouble( lfCursor.getColumnIndexOrThrow( "lng" ) ) );
            storedLocation.setAccuracy( (float) lfCursor.getDouble( lfCursor.getColumnIndexOrThrow( "radius" ) ) );
            storedLocation.setTime( lfCursor.getLong( lfCursor.getColumnIndexOrThrow( "lastused" ) ) );

            // The constructor derives type, radius, times and hits from the stored location, and
            // the setters below overwrite each of them with the stored column values. Column 0 is
            // _id, the first selected column.
            lfArea = new LocationArea( storedLocation );
            lfArea.setAreaId( lfCursor.getLong( 0 ) );
            lfArea.setType( lfCursor.getString( lfCursor.getColumnIndexOrThrow( "type" ) ) );
            lfArea.setRadius( lfCursor.getDouble( lfCursor.getColumnIndexOrThrow( "radius" ) ) );
            lfArea.setCreated( lfCursor.getLong( lfCursor.getColumnIndexOrThrow( "created" ) ) );
            lfArea.setLastUsed( lfCursor.getLong( lfCursor.getColumnIndexOrThrow( "lastused" ) ) );
            lfArea.setHits( lfCursor.getLong( lfCursor.getColumnIndexOrThrow( "hits" ) ) );
            
            Log.i( "LocationProvider", new StringBuilder()
             .append( "Storage:  " )
             .append( lfPosition )
             .append( " - " )
             .append( lfArea.getAreaId() )
             .append( " " )
             .append( storedLocation.toString() )
             .toString() );
        } else {
            Log.i( "LocationProvider","Storage: no area was found" );
        }

        // The cursor is closed on both paths before the result is returned.
        lfCursor.close();
        return lfArea;
    }

    public final long saveArea( final LocationArea area ) {        
        
        final ContentValues initialValues = new ContentValues();
        final Date lfDate = new Date();
        final long lfCurrentTime = lfDate.getTime();
        long lfAreaID;

        initialValues.put( "type", area.getType() );
        initialValues.put( "lat", area.getCenter().getLatitude() );
        initialValues.put( "lng", area.getCenter().getLongitude() );
        initialValues.put( "radius", area.getRadius() );
        initialValues.put( "created", area.getCreated() );
        initialValues.put( "lastused", area.getLastUsed() );
        initialValues.put( "hits", area.getHits() );

        Log.i( "LocationProvider", "Storage: storing area " + area.getAreaId() );

        if( area.getAreaId() == -1 ) {
            // The id returned by insert is written back into the area, so later saves of the same
            // object update its row instead of inserting again. SQLite's insert returns -1 on
            // failure, which leaves the area marked as never stored.
            area.setAreaId( this.database.insert( "areas", null, initialValues ) );
            Log.i( "LocationProvider", new StringBuilder()
             .append( "Storage: inserted " )
             .append( area.getAreaId() )
             .append( " " )
             .append( area.getFirstLocation().toString() )
             .toString() );
        } else {
            Log.i( "LocationProvider", new StringBuilder()
             .append( "Storage: update " )
             .append( area.getAreaId() )
             .append( " " )
             .append( area.getFirstLocation().toString() )
             .toString() );

            String[] lfSelectionArgs = { String.valueOf( area.getAreaId() ) };
            // If no row has that id, nothing changes and the area keeps its id.
            long lfNrRowsUpdated = this.database.update( "areas", initialValues, "_id = ? ", lfSelectionArgs );
            Log.i( "LocationProvider", "Storage: rows updated " + lfNrRowsUpdated );
        }

        // prune database from time to time
        if( ( this.lastPruneTime + 12 * 60 * 60 * 1000 ) < lfCurrentTime ) {
            // Deletes every row whose lastused is more than 21 days (1,814,400,000 ms) before now.
            // This can include the row just saved if its lastused is that old.
            String[] pruneSelectionArgs = { String.valueOf( lfCurrentTime - 21 * 24 * 60 * 60 * 1000 ) };
            this.database.delete( "areas", "lastused < ? ", pruneSelectionArgs );
            this.lastPruneTime = lfCurrentTime;
        }       
        
        lfAreaID = area.getAreaId();    
        return lfAreaID;        
    }    

    private long             lastPruneTime = -1;
    private SQLiteDatabase   database      = null;

    /**
     * Runs when the database is first created. _id is an INTEGER PRIMARY KEY, so SQLite assigns it
     * on insert.
     */
    @Override
    public final void  onCreate( final SQLiteDatabase sdb ) {
        sdb.execSQL( new StringBuilder()
         .append( "CREATE TABLE areas (" )
         .append( "_id INTEGER PRIMARY KEY," )                           
         .append( "type TEXT," )
         .append( "name TEXT," )
         .append( "lat REAL," )
         .append( "lng REAL," )
         .append( "radius REAL," )
         .append( "created NUMBER," )
         .append( "lastused NUMBER," )
         .append( "hits NUMBER " )
         .append( ")" )
         .toString() );
    }

    /**
     * Any version change discards all stored areas instead of migrating them.
     */
    @Override
    public final void onUpgrade( final SQLiteDatabase sdb,
            final int oldVersion, final int newVersion ) {
        sdb.execSQL( "DROP TABLE IF EXISTS areas" );
        onCreate(sdb);
    }


}
