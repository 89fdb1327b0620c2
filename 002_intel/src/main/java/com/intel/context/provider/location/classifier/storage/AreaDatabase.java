/*
 * Stores areas in one SQLite table and finds which stored area a fix falls into. findArea narrows
 * rows to a latitude and longitude window around the fix, picks the nearest area whose radius
 * overlaps the fix accuracy, and rebuilds it as an Area. saveArea inserts or updates by row id,
 * and at most every twelve hours it deletes areas unused for three weeks. The handle is opened in
 * the constructor, closed by close and reopened by open.
 */
package com.intel.context.provider.location.classifier.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.intel.context.provider.location.classifier.Area;

import java.util.Date;

/**
 * This component is responsible to store all areas.
 *
 */

public final class AreaDatabase extends SQLiteOpenHelper {
  /**
   * -1 makes the first saveArea call on each instance run the cleanup.
   */
  private long lastCleanup = -1;
  private SQLiteDatabase db = null;

  public AreaDatabase(final Context context) {
    // Schema version 2; when the version changes, onUpgrade drops all stored areas.
    super(context, "LTLCdatabase.db", null, 2);
    db = getWritableDatabase();
  }

  public void open() {
      if (db == null) {
          db = getWritableDatabase();
      }
  }

  @Override
  public void close() {
      if (db != null) {
          db.close();

          db = null;
      }
  }

  /**
   * Attempt to locate the stored area closest to the supplied {@link Location}.
   *
   * Only areas whose radius overlaps the accuracy of the supplied location are considered.
   *
   * @param location location of the search
   * @return the closest overlapping area, null if no area found
   */
  public Area findArea(final Location location) {
      Area result = null;

      Location areaCenter = new Location(location);
      int index = -1;
      Cursor cursor = null;
      double distanceTo = Double.POSITIVE_INFINITY;

      String query = "select _id, type, name, lat, lng, radius, created, lastused, hits "
              + "from areas where lat between ? and ?   and lng between ? and ? ";

      // Rows are prefiltered to 0.01 degrees either side of the fix. Stored coordinates are each
      // area's averaged location, not its first center.
      String[] parameters = { ((location.getLatitude() - 0.01f) + "") /*0*/,
              ((location.getLatitude() + 0.01f) + "") /*1*/,
              ((location.getLongitude() - 0.01f) + "") /*2*/,
              ((location.getLongitude() + 0.01f) + "") /*3*/ };

      cursor = this.db.rawQuery(query, parameters);

      for (int i = 0; i < cursor.getCount(); i++) {
          cursor.moveToPosition(i);

          areaCenter.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));
          areaCenter.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lng")));
          // Accuracy holds the stored radius so the overlap test below can read it alongside the
          // distance.
          areaCenter.setAccuracy((float) cursor.getDouble(cursor.getColumnIndexOrThrow("radius")));

          double distance = areaCenter.distanceTo(location);

          /**
           * The areas have to overlap
           */
          if (distance < (location.getAccuracy() + areaCenter.getAccuracy())) {
              // Among overlapping areas the nearest wins: for a fix with accuracy 50, areas of
              // radius 100 at 80 m and 120 m both pass the 150 m test, and the one at 80 m is
              // kept.
              if (distanceTo > distance) {
                  distanceTo = distance;
                  index = cursor.getPosition();
              }
          }
      }

      if (index != -1) {
          cursor.moveToPosition(index);

          areaCenter = new Location("stored");
          areaCenter.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));
          areaCenter.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lng")));
          areaCenter.setAccuracy((float) cursor.getDouble(cursor.getColumnIndexOrThrow("radius")));
          areaCenter.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("lastused")));

          // The constructor sets type tentative route, a radius of at least 100 and one hit; the
          // setters below overwrite these with the stored values.
          result = new Area(areaCenter);
          // Column 0 is _id, the first column selected.
          result.setRowId(cursor.getLong(0));

          result.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
          result.setRadius(cursor.getDouble(cursor.getColumnIndexOrThrow("radius")));
          result.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow("created")));
          result.setLastUsed(cursor.getLong(cursor.getColumnIndexOrThrow("lastused")));
          result.setHits(cursor.getLong(cursor.getColumnIndexOrThrow("hits")));

      }
      cursor.close();

      return result;
  }

  /**
   * Save an area in the database.
   *
   * @param area to be saved
   * @return the id of the saved area
   */
  public long saveArea(final Area area) {
      /*
       * delete all entries that are stale
       */
      long now = new Date().getTime();

      ContentValues values = new ContentValues();

      values.put("type", area.getType());
      values.put("lat", area.getLocation().getLatitude());
      values.put("lng", area.getLocation().getLongitude());
      values.put("radius", area.getRadius());
      values.put("created", area.getCreated());
      values.put("lastused", area.getLastUsed());
      values.put("hits", area.getHits());

      if (area.getRowId() == -1) {
          // The insert stores the new row id in the area, so later saves update the same row.
          area.setRowId(this.db.insert("areas", null, values));

      } else {

          String[] parameters = { area.getRowId() + "" /*0*/};
          long rows = this.db.update("areas", values, "_id = ? ", parameters);

      }

      // Cleanup runs at most every 43200000 ms (12 hours) per instance. It removes rows whose
      // lastused lies more than 1814400000 ms (three weeks) before the current clock time.
      if (this.lastCleanup + (12 * 60 * 60 * 1000) < now) {
          long threeWeeks = 3 * 7 * 24 * 60 * 60 * 1000;

          String[] parameters = { (now - threeWeeks) + "" /*0*/};
          this.db.delete("areas", "lastused < ? ", parameters);
          this.lastCleanup = now;
      }

      return area.getRowId();
  }

  @Override
  public void onCreate(final SQLiteDatabase thisDB) {
    thisDB.execSQL("CREATE TABLE areas (_id INTEGER PRIMARY KEY,type TEXT,name TEXT,lat REAL,lng REAL,radius REAL,created NUMBER,lastused NUMBER,hits NUMBER )");
  }

  @Override
  public void onUpgrade(final SQLiteDatabase thisDB, final int oldVersion, final int newVersion) {
    // An upgrade discards all stored areas rather than migrating them.
    thisDB.execSQL("DROP TABLE IF EXISTS areas");
    onCreate(thisDB);
  }
}
