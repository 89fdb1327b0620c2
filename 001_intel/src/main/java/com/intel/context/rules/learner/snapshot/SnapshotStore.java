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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface for the DB that stores the snapshots collected for
 * the classifiers. All snapshots are kept in a single table,
 * keyed by classifierId.
 */
public final class SnapshotStore {

    /**
     * The helper is created once per store, while the database handle is cached and reopened by
     * getDatabase() whenever it has been closed.
     */
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase database = null;

    // Singleton pattern
    private static SnapshotStore instance = null;

    /**
     * Gets the shared database interface, creating it on first use.
     *
     * @param context Application context
     * @return The shared snapshot store
     */
    public static SnapshotStore getInstance(Context context)
    {
        // The context passed on the first call is the one kept; later calls return the same store
        // whatever context they pass.
        if ( instance == null ) {
            instance = new SnapshotStore(context);
        }

        return instance;
    }

    /**
     * Creates database interface.
     * @param context Android context
     */
    private SnapshotStore (Context context) {
        this.dbHelper = new DatabaseHelper(context);

        //prepare database and table
        database = getDatabase();
        beginTransaction();
        // The table has no key or uniqueness constraint, so every saveSnapshot() adds a row, and a
        // classifier's rows pile up until clearSnapshots() deletes them.
        database.execSQL("CREATE TABLE IF NOT EXISTS SNAPSHOTS (classifierId INTEGER, snapshot TEXT, timestamp LONG)");
        endTransaction(true);
    }

     /**
     * Gets an open writable database.
     * @return The writable database.
     */
    private SQLiteDatabase getDatabase() {
        // The handle is reopened through the helper when it is closed, so each operation works on
        // an open connection.
        if ( database == null || !database.isOpen() ) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Initiate a database transaction  no change will take place in the
     * database until the transaction is ended (via endTransaction)
     */
    private void beginTransaction(){
        //begin the sqlite transaction.
        database = getDatabase();
        // A begin while a transaction is already open on this connection is skipped, so the next
        // endTransaction() ends that outer transaction.
        if(!database.inTransaction()){
            database.beginTransaction();
        }
    }

    /**
     * finalize a database transaction apply the transaction
     * @param commit unused; the transaction is always committed
     */
    private void endTransaction(boolean commit){
        database = getDatabase();
        //complete the sqlite transaction
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Saves the snapshot of rules for a particular classifier.
     * @param classifierId The identifier of the classifier to store snapshot for.
     * @param context The value of each context type to save.
     */
    public final void saveSnapshot(String classifierId, HashMap<String, Object> context) {
        beginTransaction();

        ContentValues values = new ContentValues();
        values.put("classifierId", classifierId);

        //Store snapshot as a JSON object
        JSONObject resultJSON = new JSONObject(context);
        values.put("snapshot", resultJSON.toString());
        // This is the time of saving in milliseconds since the epoch, not the time the context
        // values were sensed.
        values.put("timestamp", System.currentTimeMillis());

        database.insert("SNAPSHOTS", null, values);
        Log.d("RulesLearner", "Snapshot successfully saved for classifier " + classifierId);
        endTransaction(true);
    }

    /**
     * Get all the saved snapshots for a particular classifier stored in database.
     * @param classifierId The classifier identifier
     * @return A list of Snapshot containing the snapshots
     */
    public final ArrayList<Snapshot> loadSnapshots(String classifierId) {
        Log.d("RulesLearner", "Retrieving snapshots for classifier: " + classifierId);
        beginTransaction();
        String selection = "classifierId = ?";
        // The id is passed as a bound argument, so it is never parsed as SQL.
        Cursor results = database.query("SNAPSHOTS", null, selection, new String[] { String.valueOf(classifierId) }, null, null, null);

        Log.d("RulesLearner", "There are " + results.getCount() + " snapshots for classifier: " + classifierId);

        ArrayList<Snapshot> snapshots = new ArrayList<Snapshot>();
        // On an empty cursor, moveToFirst() leaves isAfterLast() true, so the loop does not run
        // and an empty list is returned.
        results.moveToFirst();
        while(!results.isAfterLast()){
            // Build one snapshot
            int timestampColIndex = results.getColumnIndex("timestamp");
            long timestamp = results.getLong(timestampColIndex);
            
            int contextColIndex = results.getColumnIndex("snapshot");
            String resultString = results.getString(contextColIndex);
            HashMap<String,Object> context = new HashMap<String,Object>();
            try {
                JSONObject resultJSON = new JSONObject(resultString);
                JSONArray names = resultJSON.names();
                for (int i=0; names != null && i<names.length(); i++) {
                    String ruleName = names.getString(i);
                    context.put(ruleName, resultJSON.opt(ruleName));
                }
            }
            catch (JSONException ex) {
                // A row whose text fails to parse still yields a Snapshot, with an empty or partly
                // filled map.
                Log.e("RulesLearner", "Error processing the snapshot map retrieved from DB: " + ex.getMessage());
            }
            
            snapshots.add(new Snapshot(timestamp, context));
            results.moveToNext();
        }
        results.close();
        endTransaction(true);
        return snapshots;
    }

    /**
     * Remove all snapshots associated with the given classifierId.
     * @param classifierId The identifier of the classifier to delete snapshot for.
     * @return The number of snapshots removed
     */
    public final synchronized int clearSnapshots(String classifierId) {
        beginTransaction();
        String selection = "classifierId = ?";
        // Returns the number of rows deleted, which is 0 when the classifier has none.
        int numDeleted = database.delete("SNAPSHOTS", selection, new String[] { String.valueOf(classifierId) });
        Log.d("RulesLearner", "Cleared " + numDeleted + " snapshots for classifier " + classifierId);
        endTransaction(true);
        return numDeleted;
    }

}
