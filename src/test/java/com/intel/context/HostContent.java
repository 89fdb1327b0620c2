package com.intel.context;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's content provider for tests (calendar, contacts, call log, SMS): one SQLite table per
 * first path segment of the URI ("root" for none), created by the first insert.
 */
public class HostContent extends ContentProvider {
    private SQLiteDatabase database;

    /** Registers a provider for the authority with the content resolver. */
    public static HostContent register(String authority) {
        return Robolectric.setupContentProvider(HostContent.class, authority);
    }

    /** A row of column/value pairs. */
    public static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
            else values.put((String) pairs[i], (String) pairs[i + 1]);
        }
        return values;
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().isEmpty() ? "root" : uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        StringBuilder columns = new StringBuilder();
        for (String column : values.keySet()) columns.append(columns.length() > 0 ? "," : "").append(column);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (" + columns + ")");
        return ContentUris.withAppendedId(uri, database.insert(table(uri), null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            return database.query(table(uri), projection, selection, args, null, null, sortOrder);
        } catch (SQLiteException noTable) {
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return database.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return database.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        database.close();
    }
}
