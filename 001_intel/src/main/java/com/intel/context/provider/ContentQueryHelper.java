/*
 * Runs content queries through the resolver of the Context given at construction, forwarding the
 * five query arguments unchanged and returning the resolver's Cursor.
 */
package com.intel.context.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Helper class to perform queries on the content resolver
 */
public class ContentQueryHelper {

    /**
     * Set only by the constructor; each query call asks it for the resolver afresh.
     */
    private Context context;
    
    
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, 
                sortOrder);
    }
    
    public ContentQueryHelper(Context context) {
        this.context = context;
    }
}
