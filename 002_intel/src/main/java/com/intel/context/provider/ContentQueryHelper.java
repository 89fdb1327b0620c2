/*
 * Runs content-provider queries through the stored Context's ContentResolver. Both query and
 * query2 pass their five arguments unchanged to ContentResolver.query and return its Cursor.
 */
package com.intel.context.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContentQueryHelper {
    private Context context;

    /**
     * The Context is kept for the helper's lifetime and used by every query.
     */
    public ContentQueryHelper(Context context) {
        this.context = context;
    }

    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, 
                sortOrder);
    }

    public Cursor query2(
            Uri contentURI,
            String[] contractColumns,
            String selectionQuery,
            String[] selectionColumns,
            String sortOrder) {

        return this.context.getContentResolver().query(
                contentURI, contractColumns, selectionQuery, selectionColumns,
                sortOrder);
    }
}
