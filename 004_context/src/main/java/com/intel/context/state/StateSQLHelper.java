/*
 * Defines the single Storage table that StateDAO reads and writes, and opens it through
 * SQLiteOpenHelper. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
 * version is below DATABASE_VERSION. Each row holds an autoincrement id, the Item's JSON, its
 * class name and its timestamp. onBackup copies the database file into the public DCIM directory.
 */
package com.intel.context.state;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * This class holds all the details about the database used to store the states
 * 
 */
public class StateSQLHelper extends SQLiteOpenHelper {

    private static final String TAG = StateSQLHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "IntelDB";
    /**
     * Raising this number makes the next open run onUpgrade, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String COMMA_SEPARATOR = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String BLOB_TYPE = " BLOB";
    private static final String INTEGER_TYPE = " INTEGER";

    public static final String TABLE_NAME = "Storage";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_JSON = "json";
    public static final String COLUMN_CLASS_NAME = "class";
    public static final String COLUMN_CREATED_DATE = "date";

    /**
     * Column order here fixes positions 0 to 3 (id, json, class, date), which StateDAO reads by
     * index from full-row queries, so reordering columns breaks those reads.
     */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEPARATOR
            + COLUMN_JSON + BLOB_TYPE + COMMA_SEPARATOR + COLUMN_CLASS_NAME + TEXT_TYPE + COMMA_SEPARATOR
            + COLUMN_CREATED_DATE + INTEGER_TYPE + ")  ";

    private static final String DROP_TABLE_QUERY = "DROP TABLE " + TABLE_NAME;

    StateSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating database");
        db.execSQL(CREATE_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database. This will drop all the existing data");
        db.execSQL(DROP_TABLE_QUERY);
        onCreate(db);
    }

    /**
     * Returns the path of the copy, or null when DCIM is not writable or any step throws; the
     * exception is only logged. Opening through getWritableDatabase first creates or upgrades the
     * file if needed, so the copied file matches the current schema.
     */
    public String onBackup(String backupName) {

        String exportPath = null;

        SQLiteDatabase db = this.getWritableDatabase();
        FileChannel src = null;
        FileChannel dst = null;
        try {
            // Copy the database file into the public DCIM directory
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dcimDir.canWrite()) {
                String currentDBPath = db.getPath();
                File currentDB = new File(currentDBPath);
                File backupDB = new File(dcimDir, backupName);
                FileInputStream fis = new FileInputStream(currentDB);
                src = fis.getChannel();
                FileOutputStream fos = new FileOutputStream(backupDB);
                dst = fos.getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                fis.close();
                dst.close();
                fos.close();
                exportPath = backupDB.getPath();
            }
        }catch(Exception ex) {
            Log.e(TAG, ex.toString());

        } finally {
            // Closing a stream's channel also closes the stream itself
            closeQuietly(src);
            closeQuietly(dst);
        }

        return exportPath;

    }

    /**
     * Closes c if it is non-null and logs an IOException instead of throwing it. In onBackup it
     * closes channels left open when the copy fails part-way; closing a channel that is already
     * closed has no effect.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

}
