/*
 * Persists snapshots as rows in a SQLite SNAPSHOTS table, one row per save, holding the classifier
 * id, the state map as JSON text and the save time in milliseconds. A single lazily created
 * instance opens the writable database through DatabaseHelper and creates the table if it is
 * missing. Each operation brackets its work with beginTransaction and finishTransaction, both of
 * which reopen the database first if it was closed. getSnapshots parses each row's JSON back into
 * a map.
 */
package com.intel.context.rules.learner.snapshot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.context.rules.engine.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public final class SnapshotDatabase
{
  private DatabaseHelper dbHelper = null;
  private SQLiteDatabase database = null;
  private static SnapshotDatabase instance = null;
  
  public static SnapshotDatabase getInstance(Context context)
  {
    if (instance == null) {
      instance = new SnapshotDatabase(context);
    }
    return instance;
  }
  
  private SnapshotDatabase(Context context)
  {
    this.dbHelper = new DatabaseHelper(context);
    this.database = getDatabase();
    beginTransaction();
    String sql = "CREATE TABLE IF NOT EXISTS SNAPSHOTS (classifierId INTEGER, snapshot TEXT, timestamp LONG)";
    
    this.database.execSQL(sql);
    
    finishTransaction(true);
  }
  
  private SQLiteDatabase getDatabase()
  {
    // Reopens through the helper whenever the cached handle is missing or has been closed.
    if ((this.database == null) || (!this.database.isOpen())) {
      this.database = this.dbHelper.getWritableDatabase();
    }
    return this.database;
  }
  
  private void beginTransaction()
  {
    this.database = getDatabase();
    // A transaction is started only when none is open on this connection, so a call made inside an
    // open transaction does not begin a second one.
    if (!this.database.inTransaction()) {
      this.database.beginTransaction();
    }
  }
  
  private void finishTransaction(boolean success)
  {
    this.database = getDatabase();
    // The transaction is marked successful before it ends, so the work done since beginTransaction
    // is committed.
    this.database.setTransactionSuccessful();
    this.database.endTransaction();
  }
  
  public final void saveSnapshot(String classifierId, HashMap<String, Object> contextStates)
  {
    beginTransaction();
    ContentValues values = new ContentValues();
    values.put("classifierId", classifierId);
    // Keys are the state paths; this JSON text is what getSnapshots later parses back.
    org.json.JSONObject jsonRepresentation = new org.json.JSONObject(contextStates);
    values.put("snapshot", jsonRepresentation.toString());
    // The timestamp records when the row was saved, not when the states were collected.
    values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
    this.database.insert("SNAPSHOTS", null, values);
    
    finishTransaction(true);
  }
  
  public final ArrayList<Snapshot> getSnapshots(String classifierId)
  {
    beginTransaction();
    // Selects every column of the rows whose classifierId equals the argument, bound as a
    // parameter. No ordering is requested, so rows come back in whatever order SQLite returns.
    Cursor snapshots = this.database.query("SNAPSHOTS", null, "classifierId = ?", new String[] { classifierId }, null, null, null);
    ArrayList<Snapshot> snapshotList = new ArrayList();
    snapshots.moveToFirst();
    while (!snapshots.isAfterLast())
    {
      long timestamp = snapshots.getLong(snapshots.getColumnIndex("timestamp"));
      String jsonSnapshot = snapshots.getString(snapshots.getColumnIndex("snapshot"));
      HashMap<String, Object> states = new HashMap();
      // A row whose JSON fails to parse is logged and still added, carrying whatever states were
      // read before the failure.
      try
      {
        org.json.JSONObject jsonMap = new org.json.JSONObject(jsonSnapshot);
        // names() returns null for an empty snapshot
        JSONArray keys = jsonMap.names();
        for (int i = 0; keys != null && i < keys.length(); i++)
        {
          String key = keys.getString(i);
          // Values come back as the JSON library's parsed types, not as the objects that were
          // saved.
          states.put(key, jsonMap.opt(key));
        }
      }
      catch (org.json.JSONException e)
      {
        Log.e("RulesLearner", "Error processing the snapshot map");
      }
      snapshotList.add(new Snapshot(timestamp, states));
      snapshots.moveToNext();
    }
    snapshots.close();
    finishTransaction(true);
    return snapshotList;
  }
  
  /**
   * Synchronized on this instance; returns the number of rows deleted.
   */
  public final synchronized int clearSnapshots(String classifierId)
  {
    beginTransaction();
    String whereClause = "classifierId = ?";
    
    int deleted = this.database.delete("SNAPSHOTS", whereClause, new String[] { classifierId });
    finishTransaction(true);
    return deleted;
  }
}
