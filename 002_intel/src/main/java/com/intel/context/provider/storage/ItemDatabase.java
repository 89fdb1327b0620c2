package com.intel.context.provider.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.cloud.storage.ItemFilter;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the sql storage
 */
public final class ItemDatabase implements ItemStorage {

    private static final String TAG = ItemDatabase.class.getSimpleName();
    /**
     * The column indices read in queryItems (0 = _id, 1 = json, 4 = date) rely on this order
     * matching the table created in ItemDatabaseHelper.
     */
    private static final String[] COLUMNS =
        new String[] { "_id", "json", "type", "pushed", "date" };
    private SQLiteDatabase database;
    private ItemDatabaseHelper dbHelper;
    private AlarmTimer purgeTimer;

    /**
     * Query filter for databases select
     *
     */
    final class QueryFilter {
        private String selection = null;
        private String[] selectionArgs = null;

        /**
         * {@link QueryFilter}. Creates a query filter with start date, end date, types etc.
         *
         * @param query from {@link ItemQuery}
         */
        public QueryFilter(final ItemQuery query) {
            buildSelection(query);
        }

        /**
         * Getter for selection, this is passed as selection argument in query
         * @return String selection
         */
        public final String getSelection() {
            return this.selection;
        }

        /**
         * Getter for selectionArgs, this is passed as selectionArgs argument in query
         * @return String [] selectionArgs
         */

        public final String[] getSelectionArgs() {
            return this.selectionArgs;
        }

        /**
         * Create selection and selectionArgs values based on query parameters
         *
         * @param query {@link ItemQuery}
         */
        private void buildSelection(final ItemQuery query) {
            // Date and pushed conditions are joined with AND, and type conditions are ORed inside
            // brackets. Arguments are appended in placeholder order. Example: start, end,
            // pushed=true and types [A, B] give "date >= ? AND date <= ? AND pushed = ? AND  (type
            // = ? OR type = ? ) " with args [start ms, end ms, "1", "A", "B"].
            StringBuilder queryDate = new StringBuilder();
            StringBuilder queryType = new StringBuilder();
            List<String> tempArray = new ArrayList<String>();

            if (query != null) {
                if (query.getStartDate() != null) {
                    queryDate.append("date >= ?");
                    tempArray.add(((Long) query.getStartDate().getTime()).toString());
                }

                // Add bottom end bracket for end date if necessary
                if (query.getEndDate() != null) {
                    if (queryDate.length() != 0) {
                        queryDate.append(" AND date <= ?");
                        tempArray.add(((Long) query.getEndDate().getTime()).toString());
                    } else {
                        // Create query from scratch
                        queryDate.append("date <= ?");
                        tempArray.add(((Long) query.getEndDate().getTime()).toString());
                    }
                }

                // Add pushed parameter
                if (query.isPushed() != null) {
                    if (queryDate.length() != 0) {
                        queryDate.append(" AND pushed = ?");
                        tempArray.add(((Integer) (query.isPushed() ? 1 : 0)).toString());
                    } else {
                        // Create query from scratch
                        queryDate.append("pushed = ?");
                        tempArray.add(((Integer) (query.isPushed() ? 1 : 0)).toString());
                    }
                }

                List<ContextType> types  = query.getContextTypes();
                if (types != null) {

                    // Create OR statement for each type.
                    for (ContextType type : types) {
                        if (queryType.length() != 0) {
                            queryType.append(" OR type = ?");
                            tempArray.add(type.toString());
                        } else {
                            // Create query from scratch
                            queryType.append("type = ?");
                            tempArray.add(type.toString());
                        }
                    }
                }

                String queryTypeString;
                // A single type needs no brackets. With several, the brackets keep the OR from
                // binding to the AND before it.
                if (queryType.toString().contains("OR")) {
                    // Add brackets if statement contains an OR statement.
                    queryTypeString = " (" + queryType.toString() + " ) ";
                } else {
                    queryTypeString = queryType.toString();
                }

                // Combine query parts.
                String queryCombined;
                if (!queryTypeString.isEmpty()) {
                    if (queryDate.length() != 0) {
                        queryCombined = queryDate.toString() + " AND " + queryTypeString;
                    } else {
                        queryCombined = queryTypeString;
                    }
                } else {
                    queryCombined = queryDate.toString();
                }

                // When the query is null or sets nothing, selection and args stay null. In
                // SQLiteDatabase that matches every row, for both query and delete.
                if (!queryCombined.isEmpty()) {
                    this.selection = queryCombined;

                    this.selectionArgs = new String[tempArray.size()];
                    tempArray.toArray(selectionArgs);
                }
            }
        }
    }

    /**
     * Constructor will also start alarm timer to remove old items
     * @param context Application Context.
     */
    public ItemDatabase(final Context context) {
        this.dbHelper = new ItemDatabaseHelper(context);
        // The database must be open before the purge below runs.
        this.database = this.dbHelper.getWritableDatabase();

        // Purge old items at start up.
        purgeOldItems();

        // Prepare alarm timer to purge old items daily from db
        this.purgeTimer = new AlarmTimer(context);
        // 24 * 60 * 60 = 86400, the number of seconds in a day.
        long timerTime = 24 * 60 * 60; // Daily purge
        try {
            this.purgeTimer.scheduleRepeating(timerTime, new ExpiryListener() {
                @Override
                public void onExpired() {
                    purgeOldItems();
                }
            });
        } catch (TimerException e) {
            Log.e(TAG, "Error unable to set timer to purge items from DB");
        }
    }

    /**
     * Finalize to close database
     */
    @Override
    protected final void finalize() throws Throwable {
        // super.finalize() still runs if closing the helper throws.
        try {
            this.dbHelper.close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Inserts items to a database
     * @param items list of items
     * @param pushed value that is set to items
     */
    @Override
    public void insertItems(final List<Item> items, final boolean pushed) {
        for (int index = 0; index < items.size(); index++) {
            final Item item = items.get(index);
            insertItem(item, pushed);
        }
    }

    /**
     * Inserts {@link Item} into database
     * @param item {@link Item}
     * @param pushed value that is set to item
     */
    private void insertItem(final Item item, final boolean pushed) {

        // Extract json
        final String data = ItemHelper.serialize(item);

        // Create map from our values
        final ContentValues values = new ContentValues();
        values.put("json", data);
        values.put("type", item.getContextType().toString());
        values.put("pushed", (pushed) ? 1 : 0);
        values.put("date", item.getTimestamp());

        // The insert and the read-back share the lock, so the row read is the one just inserted,
        // and its _id becomes the item's id.
        synchronized (this.database) {
            long row = this.database.insert("Storage", null, values);
            Cursor cursor = database.query("Storage", COLUMNS, "_id" + "=" + row, null, null, null, null);
            cursor.moveToFirst();
            item.setId(cursor.getLong(0));
            cursor.close();
        }
    }

    /**
     * Deletes items from database based on query filter
     * @param query filter based on fields in {@link ItemQuery}
     * @return state
     */
    private boolean deleteItems(final ItemQuery query) {
        boolean state = true; // Result of delete
        final QueryFilter queryFilter = new QueryFilter(query);

        synchronized (this.database) {
            int count = this.database.delete("Storage",
                    queryFilter.getSelection(),
                    queryFilter.getSelectionArgs());
            // This is true only when exactly one row was deleted. purgeOldItems ignores the
            // result.
            state = 1 == count;
        }
        return state;
    }

    /**
     * Queries items based on query filter
     * @param query filter based on {@link ItemQuery} parameters
     * @return list of items
     */
    @Override
    public List<Item> getItems(final ItemQuery query){
        List<Item> items = null;
        if (query != null) {
            // A null query means no filter and limit 0, which returns every row.
            items = this.queryItems(query, null, query.getLimit());
        } else {
            items = this.queryItems(query, null, 0);
        }
        return items;
    }

    /**
     * Queries items from DB, if filter is assigned it is executed too
     *
     * @param query
     *            filter based on {@link ItemQuery} parameters
     * @param filter, ItemFilter is applied to filter items returned from SQLite query
     * @param limit
     *            limits how many items max. retrieved
     * @return list of {@link Item}
     */
    @Override
    public List<Item> queryItems(final ItemQuery query, final ItemFilter filter, final int limit) {

        final QueryFilter queryFilter = new QueryFilter(query);

        final List<Item> items = new ArrayList<Item>();

        // Query items
        Cursor cursor = null;
        synchronized (this.database) {
            try {

                cursor = this.database.query("Storage",
                        null,
                        queryFilter.getSelection(),
                        queryFilter.getSelectionArgs(),
                        null,
                        null,
                        "date DESC",
                        null);

            } catch (Exception e) {
                Log.e(TAG, "getItems failed");
            }
        }
        if (cursor == null) {
            return items;
        }

        // Iterate across results
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            boolean isMatched = true;

            // Extract json string that has the full state referenced by this row
            final String json = cursor.getString(1);
            // Deserialize state from json
            final Item item  = ItemHelper.deSerialize(json);

            // Rows whose json does not deserialize are skipped and do not count toward the limit.
            if (item != null) {
                if (filter != null) {
                    isMatched = filter.matches(item);
                }

                // set state row id to match row i database
                item.setId(cursor.getLong(0));
                // set timestamp for state
                item.setTimestamp(cursor.getLong(4));

                // Simple filter based on numeric values in clause
                // matches filter and time is in timespan
                if (isMatched) {
                    items.add(item);
                }
            } else {
                Log.e(TAG, "Skipping uncomplete item from DB");
            }
            // Break if size is limited to certain size
            if (limit == 0 ||  items.size() < limit) {
                cursor.moveToNext();

            } else {
                cursor.moveToLast();
                cursor.moveToNext();
            }
        }
        cursor.close();

        return items;
    }

    /**
     * Marks items as pushed in the database
     * @param items list of {@link Item}
     * @param pushed unused, items are always marked as pushed
     */
    @Override
    public void markPushed(final List<Item> items, final boolean pushed) {
        final Iterator<Item> itItems = items.iterator();

        // Prepare row values for update
        final ContentValues statementObject = new ContentValues();
        // The value is always 1, whatever value is passed as pushed.
        statementObject.put("pushed", 1);
        long id = 0;

        // Update statement
        synchronized (this.database) {

            // Mark all state entries from database
            while (itItems.hasNext()) {
                final Item item  = itItems.next();
                id = item.getId();

                // Do the update
                this.database.update("Storage", statementObject, "_id = " + id, null);
            }
        }
    };

    /**
     * Method is called at start up and also periodically using timer
     */
    void purgeOldItems() {

        // Delete items older than seven days
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.DATE, -7);
        long timeLong = cal.getTimeInMillis();
        Date olderThanDate = new Date(timeLong);

        // Delete all items matching this query
        ItemQuery query = new ItemQuery();
        // Only an end date is set, so every row with date <= now minus 7 days is deleted.
        query.setEndDate(olderThanDate);
        deleteItems(query);
    }
}
