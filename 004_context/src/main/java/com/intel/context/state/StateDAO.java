package com.intel.context.state;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.context.item.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds all operations executed on the database; namely insert, delete, get  
 * 
 */
public class StateDAO {
	  
	private static final String TAG = StateDAO.class.getSimpleName();
	private SQLiteDatabase database;
	private StateSQLHelper dbHelper;
	/**
	 * Shared with other users. Its monitor guards both of its maps.
	 */
	private RecentStatesMap mRecentStatesMap;

	private final String[] allColumns = { 
			StateSQLHelper.COLUMN_ID,
			StateSQLHelper.COLUMN_JSON, StateSQLHelper.COLUMN_CREATED_DATE };

	/**
	 * These indexes follow the table's column order (_id, json, class, date). They hold only when
	 * a query returns all columns, as the null projections below do.
	 */
	private static int ID_COLUMN_NUMBER = 0;
	private static int JSON_COLUMN_NUMBER = 1;
	private static int CLASS_NAME_COLUMN_NUMBER = 2;
	private static int CREATED_DATE_COLUMN_NUMBER = 3;

	public StateDAO(Context context, RecentStatesMap recentStatesMap) {
		dbHelper = new StateSQLHelper(context);
		mRecentStatesMap = recentStatesMap;
	}

	/**
	 * Opens a writable database
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		Log.d(TAG, "Opening database");
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database
	 */
	public void close() {
		Log.d(TAG, "Closing database");
		dbHelper.close();
	}

	/**
	 * Stores a new state object in the database if required, and always in the recent states map
	 * @param data
	 */
	public void storeState(Item data) {

		// Every item reaches the recent-states map below, but only flagged items get a database
		// row.
		if (data.isPushToSituationRequired()) {

            Log.d(TAG, "Storing new State Object in database");
            //transform object in a compatible format
            String json = data.toJson();

            ContentValues content = new ContentValues();
            content.put(StateSQLHelper.COLUMN_JSON, json);
            // The runtime class name is stored so getPendingStates and getStates can rebuild the
            // same subclass by reflection.
            content.put(StateSQLHelper.COLUMN_CLASS_NAME, data.getClass().getName());
            content.put(StateSQLHelper.COLUMN_CREATED_DATE, data.getTimestamp());

            //insert
            long insertId = database.insert(StateSQLHelper.TABLE_NAME, null,
                    content);
            // Reads back the inserted row to copy its generated _id into the item. Only index 0 is
            // read, which is the first column of allColumns.
            Cursor cursor = database.query(StateSQLHelper.TABLE_NAME,
                    allColumns, StateSQLHelper.COLUMN_ID + "=" + insertId, null,
                    null, null, null);
            cursor.moveToFirst();
            data.setmId(cursor.getLong(ID_COLUMN_NUMBER));
            cursor.close();
            Log.d(TAG, "New state " + data.getmId() + " " + data.getStateType().toString());

        } else {
            Log.d( TAG, "State " + data.getStateType().toString() + " not stored");
        }

        /**
         * The map is updated for every incoming situation
         * - Store if true
         * - Store if false
         */
        synchronized (mRecentStatesMap) {
            // Locks the map because saveRecentState is not synchronized itself. The key is the
            // state type, so only the newest item per type is kept.
            mRecentStatesMap.saveRecentState( data.getStateType().toString() , data );
        }
	}

	/**
	 * Removes a given state from the database
	 * @param state
	 * @return true if exactly one row was deleted
	 */
	public boolean deleteState(Item state) {
		Log.d(TAG, "Removing " + state.getmId() + " State object from database" );
		long id = state.getmId();
		int deleted = database.delete(StateSQLHelper.TABLE_NAME,
				StateSQLHelper.COLUMN_ID + "=" + id, null);

		int correctlyDeleted = 1;
		// _id is the primary key, so at most one row can match. False means no row had this id.
		if (correctlyDeleted == deleted) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns all the pending states stored in the database
	 * @return
	 */
	public List<Item> getPendingStates(){
		return getPendingStates(0);
	}

	/**
	 * Returns up to limit pending states stored in the database,
	 * if the parameter is 0, returns all of them.
	 * The most recent state of each class is the current one and is skipped,
	 * the older ones are returned
	 * @return
	 */
	public List<Item> getPendingStates(int limit) {	

		// Rows come sorted by class, newest id first, so the first row of each class is its
		// current state and is skipped. For example, class A with ids 3, 7, 9 returns 7 then 3. A
		// limit of 0 means no limit, and rows that fail to rebuild don't count toward it.
		Log.d(TAG, "Returning all the states stored in database and not pushed to the cloud");
		List<Item> states = new ArrayList<Item>();
		//return all the state
		Cursor cursor = database.query(StateSQLHelper.TABLE_NAME,
				null, null, null,
				null, null, StateSQLHelper.COLUMN_CLASS_NAME+" ASC, "+StateSQLHelper.COLUMN_ID+" DESC" );
		Log.d(TAG, "Cursor has "+cursor.getCount()+" rows");
		// Sentinel that starts the first class group.
		String currentClassName = "none";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String className = cursor.getString(CLASS_NAME_COLUMN_NUMBER);

			//the first (most recent) state of each class is the current one, skip it
			if(!className.equals(currentClassName)){
				Log.d(TAG, "Skipping "+className+" "+cursor.getLong(ID_COLUMN_NUMBER)+" current state");
				currentClassName = className;
			}else{
				Log.d(TAG, "State " + cursor.getLong(ID_COLUMN_NUMBER)+" pending for class "+className+" added");
				
				try { 
				
					Class<?> recreatedClass = Class.forName(className);
					// Needs an accessible no-argument constructor. Otherwise the row is logged and
					// left out of the result.
					Item state = (Item) recreatedClass.newInstance();
					state.setmId(cursor.getLong(ID_COLUMN_NUMBER));
					state.populateFromJson(cursor.getString(JSON_COLUMN_NUMBER));
					state.setTimestamp(cursor.getLong(CREATED_DATE_COLUMN_NUMBER));
					states.add(state);
					
					//if the user wants only the first (limit) items
					if(limit!=0 && states.size()>=limit)
						break;
				} catch (ClassNotFoundException ex) {
					Log.e(TAG, "ClassNotFoundException: " + ex.getMessage() );
					Log.e(TAG, "Skipping state: " + cursor.getString(JSON_COLUMN_NUMBER));
					Log.e(TAG, "Class name: " + cursor.getString(CLASS_NAME_COLUMN_NUMBER));   
				} catch (IllegalAccessException ex) {
					Log.e(TAG, "IllegalAccessException: " + ex.getMessage() );
					Log.e(TAG, "Skipping state: " + cursor.getString(JSON_COLUMN_NUMBER));
					Log.e(TAG, "Class name: " + cursor.getString(CLASS_NAME_COLUMN_NUMBER));   
				} catch (InstantiationException ex) {
					Log.e(TAG, "InstantiationException: " + ex.getMessage() );
					Log.e(TAG, "Skipping state: " + cursor.getString(JSON_COLUMN_NUMBER));
					Log.e(TAG, "Class name: " + cursor.getString(CLASS_NAME_COLUMN_NUMBER));   
				}
				
			}
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return states;
	}
	
	/**
	 * Returns all the state stored in the database, limited to limit
	 * @param limit
	 * @return
	 */
	public List<Item> getStates(int limit) {
	
		Log.d(TAG, "Returning all the states stored in database");
		List<Item> states = new ArrayList<Item>();
		
		Cursor cursor;
		// A limit of 0 means all rows; otherwise it becomes the SQL LIMIT. There is no ORDER BY,
		// so which rows come back is up to SQLite.
		if(limit==0)
			//return all the state
			cursor = database.query(StateSQLHelper.TABLE_NAME,
					null, null, null,
					null, null, null);
		else
			//return limit states
			cursor = database.query(StateSQLHelper.TABLE_NAME,
					null, null, null, 
					null, null, null, limit+"");
		
		Log.d(TAG, "Cursor has "+cursor.getCount()+" rows");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

				Log.d(TAG, "State "+cursor.getLong(ID_COLUMN_NUMBER)+" for class "+cursor.getString(CLASS_NAME_COLUMN_NUMBER)+" added");
	
				try { 
					Class<?> recreatedClass = Class.forName(cursor.getString(CLASS_NAME_COLUMN_NUMBER));
	
					Item state = (Item) recreatedClass.newInstance();
					state.setmId(cursor.getLong(ID_COLUMN_NUMBER));
					state.populateFromJson(cursor.getString(JSON_COLUMN_NUMBER));
					state.setTimestamp(cursor.getLong(CREATED_DATE_COLUMN_NUMBER));
					states.add(state);
                    
				} catch (ClassNotFoundException ex) {
					Log.e(TAG, "ClassNotFoundException: " + ex.getMessage() );
					Log.e(TAG, "Skipping state: " + cursor.getString(JSON_COLUMN_NUMBER));
					Log.e(TAG, "Class name: " + cursor.getString(CLASS_NAME_COLUMN_NUMBER));   
				} catch (IllegalAccessException ex) {
					Log.e(TAG, "IllegalAccessException: " + ex.getMessage() );
					Log.e(TAG, "Skipping state: " + cursor.getString(JSON_COLUMN_NUMBER));
					Log.e(TAG, "Class name: " + cursor.getString(CLASS_NAME_COLUMN_NUMBER));   
				} catch (InstantiationException ex) {
					Log.e(TAG, "InstantiationException: " + ex.getMessage() );
					Log.e(TAG, "Skipping state: " + cursor.getString(JSON_COLUMN_NUMBER));
					Log.e(TAG, "Class name: " + cursor.getString(CLASS_NAME_COLUMN_NUMBER));
				}
			
			cursor.moveToNext();			
		}
		// Make sure to close the cursor
		cursor.close();
		
		return states;
	}

    /**
     * Copies the database file to the public DCIM directory as pistates.db. Nothing is written
     * when that directory is not writable.
     */
    public void exportDB()
    {
        dbHelper.onBackup("pistates.db");
    }
}
