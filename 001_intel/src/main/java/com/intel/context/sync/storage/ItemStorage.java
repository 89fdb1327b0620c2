package com.intel.context.sync.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.cloud.storage.ItemFilter;
import com.intel.context.provider.storage.ItemQuery;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Stores Items in a Database
 */

public final class ItemStorage implements ItemStore {

	/**
	 * queryItems passes a null projection, so its getString(1), getLong(0) and getLong(4) depend
	 * on the table's column order, which matches these indexes.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id", // 0
			"json", // 1
			"type", // 2
			"pushed", // 3
			"date" // 4
	};

	private final static String TAG = ItemStorage.class
			.getSimpleName();
	private SQLiteDatabase database;
	private StorageDbHelper dbHelper;
	private AlarmTimer timer;

	/**
	 * Constructs a new instance of ItemStorage
	 *
	 * @param context
	 *            the context
	 */
	public ItemStorage(final Context context) {
		// Initialize the DBHelper
		dbHelper = new StorageDbHelper(context);
		// Opens the database
		Log.d(TAG, "Opening database");
		// Opening may create or upgrade the database, so the purge below runs on the current
		// schema.
		database = dbHelper.getWritableDatabase();
		// Purge old items
		purgeOldItems();
		// Initalize timer for purging every 24 hours
		timer = new AlarmTimer(context);
		try {
			// 86400 seconds is 24 hours. If scheduling fails, the only purge is the one at
			// construction.
			timer.scheduleRepeating(86400L,
					new ExpiryListener() {
						@Override
						public void onExpired() {
							purgeOldItems();
						}
					});
		} catch (TimerException e) {
			Log.e(TAG, "Error unable to set timer to purge items from DB");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize() throws Throwable {
		try {
			// Close the database
			Log.d(TAG, "Closing database");
			// The database stays open for the object's whole life and is closed only here.
			dbHelper.close();
		} finally {
			super.finalize();
		}
	}

	@Override
	public final void storeItems(final List<Item> items, final boolean pushed) {
		// Iterate through the items and store them into the database stack,
		// always as not pushed
		for (int i = 0; i < items.size(); i++) {
			// Each call sets the item's id to its new row id, so callers can later pass the same
			// items to markPushed.
			storeOrUpdateItem(items.get(i), false);
		}
	}

	/**
	 * Returns true only when exactly one row was deleted. A filter that produces no conditions
	 * leaves the selection null, which deletes every row.
	 */
	private boolean deleteMatching(ItemQuery query) {
		boolean result = false;
		SelectionBuilder selbld = new SelectionBuilder(query);

		//Delete whole set
		synchronized (database) {
		  if(1 == database.delete("Storage", selbld.getSelection(), selbld.getSelectionArgs())){
		    result = true;
		  }
		}

		return result;
	}

	@Override
	public final List<Item> loadItems(final ItemQuery query) {
		Log.d(TAG, "Returning states stored in database given a filter");
		List<Item> items=null;
		// With a null query the limit is 0, which means no limit.
		if (query!=null){
			items=queryItems(query, null, query.getLimit());
		}
		else{
			items=queryItems(query, null, 0);
		}
		return items;
	}

	/**
	 * Queries items from the database that match the given query.
	 *
	 * @param query
	 *            to filter the items.
	 * @param itemMatcher
	 *            to provide conditions to match items.
	 * @param limit
	 *            of items to be returned. If the limit 0 all the items that
	 *            match the query will be returned
	 * @return the items that match the match fields.
	 */
	public final List<Item> queryItems(final ItemQuery query, ItemFilter itemMatcher, int limit) {
		SelectionBuilder selbld = new SelectionBuilder(query);

		Log.d(TAG, "Returning states stored in database given a filter");

		List<Item> items = new ArrayList<Item>();
		Cursor cursor = null;

		// Gets the cursor of registers in the database
		synchronized (database) {
			try {
				// Results come newest first, so a limit keeps the most recent items.
				cursor = database.query("Storage", null, selbld.getSelection(),
										selbld.getSelectionArgs(), null, null,
										"date" + " DESC", null);
			} catch (Exception e) {
				Log.e(TAG, "EXCEPTION "+e.getMessage().toString());
			}
		}
		if (cursor == null) {
			return items;
		}
		Log.d(TAG, "Cursor has " + cursor.getCount() + " rows");
		// Iterate through the cursor
		boolean isAllowed = true;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			// Rows whose JSON cannot be deserialized are skipped and do not count toward the
			// limit.
			final Item item = ItemHelper.deSerialize(cursor.getString(1));
			//Check for uncomplete objects
			if (item != null) {
				if (itemMatcher != null) {
					// Without a matcher, isAllowed stays true and every decoded item is kept.
					isAllowed = itemMatcher.matches(item);
				}

				// The row's id and date override whatever the JSON held.
				item.setId(cursor.getLong(0));
				item.setTimestamp(cursor.getLong(4));
				if (isAllowed) {
					items.add(item);
				}
			} else {
				Log.e(TAG, "Skipping uncomplete item from DB, row: " + cursor.getLong(0));
			}
			// Checks if query has a limit
			if (limit != 0 && items.size() >= limit){
				//break from for loop
				break;
			}
			cursor.moveToNext();
		}

		cursor.close();
		return items;
	}

	@Override
	public final void markPushed(final List<Item> items, final boolean purgeOthers) {
		final ContentValues values = new ContentValues();
		values.put("pushed", 1);
		synchronized (database) {
			for (Item it : items) {
				long id = it.getId();
				// Only rows whose _id equals a listed item's id change. Ids come from
				// storeOrUpdateItem.
				database.update("Storage", values,
						"_id" + " = " + id, null);
			}
		}
	}

	/**
	 * Store or add Item to the database data container
	 *
	 * @param item
	 *            to be stored
	 *
	 * @param pushed
	 *            whether the item is stored as already pushed
	 *
	 */
	private void storeOrUpdateItem(final Item item, final boolean pushed) {

		Log.d(TAG, "Storing new Item Object in database");
		final String data = ItemHelper.serialize(item); // to json
		final ContentValues values = new ContentValues();

		values.put("json", data);
		values.put("type", item.getContextType().toString());
		values.put("pushed", pushed ? 1 : 0);
		// This timestamp drives both the DESC ordering and the seven-day purge.
		values.put("date", item.getTimestamp());

		synchronized (database) {
			final long id = database.insert("Storage", null, values);
			// The new row is read back by the id insert returned, inside the same lock, so no
			// other write can intervene.
			final Cursor cr = database.query("Storage", PROJECTION, "_id" + "=" + id,
					null, null, null, null);
			cr.moveToFirst();
			item.setId(cr.getLong(0)); // get the generated RowId
			cr.close();
			Log.d(TAG, "New state " + item.getId() + " " + item.getContextType().toString());
		}
	}

	/**
	 * Purges items older than 7 days
	 */
	final void purgeOldItems() {
		// GMT has no daylight-saving shifts, so the cutoff is exactly 604,800,000 ms (7 ×
		// 86,400,000) before now. For example, now = 1,000,000,000,000 gives a cutoff of
		// 999,395,200,000.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.add(Calendar.DAY_OF_MONTH, -7);
		long time = cal.getTimeInMillis();
		Date t = new Date(time);
		ItemQuery query = new ItemQuery();
		query.setEndDate(t);
		Log.d(TAG, "Purging items older than 7 days");
		deleteMatching(query);
	}

	/**
	 * Helper class for selecting rows from the database with filters.
	 *
	 */
	final class SelectionBuilder {

		private String selection = null;
		private String[] selectionArgs = null;

		public SelectionBuilder(final ItemQuery query) {
			// Builds the selection based on the filter's parameters.
			build(query);
		}

		public final String getSelection() {
			return selection;
		}

		public final String[] getSelectionArgs() {
			return selectionArgs;
		}

		/**
		 * Conditions are joined with AND: date range, then pushed, then types. Values go into
		 * selectArgs in the same order as their placeholders.
		 */
		private void build(final ItemQuery filter) {

			String selectStatementTypes = null;
			StringBuilder select = new StringBuilder();
			StringBuilder typeSub = new StringBuilder();
			List<String> selectArgs = new ArrayList<String>();

			if (filter != null) {

				// FROM DATE
				if (filter.getStartDate() != null) {
					select.append("date" + " >= ?");
					selectArgs.add(Long.valueOf(filter.getStartDate().getTime())
							.toString());
				}
				// TO DATE
				if (filter.getEndDate() != null) {
					if (!select.toString().equals("")) {
						select.append(" AND " + "date"
								+ " <= ?");
						selectArgs.add(Long.valueOf(filter.getEndDate().getTime())
								.toString());
					} else {
						select.append("date" + " <= ?");
						selectArgs.add(Long.valueOf(filter.getEndDate().getTime())
								.toString());
					}
				}

				// IS PUSHED or NOT
				if (filter.isPushed() != null) {
					if (!select.toString().equals("")) {
						select.append(" AND " + "pushed" + " = ?");
						selectArgs.add(Integer.valueOf(filter.isPushed() ? 1 : 0)
								.toString());
					} else {
						select.append("pushed" + " = ?");
						selectArgs.add(Integer.valueOf(filter.isPushed() ? 1 : 0)
								.toString());
					}
				}

				// Context Type List
				List<ContextType> list = filter.getContextTypes();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						ContextType att = list.get(i);

						if (!typeSub.toString().equals("")) {
							typeSub.append(" OR " + "type" + " = ?");
							selectArgs.add(String.valueOf(att.toString()));
						} else {
							typeSub.append("type" + " = ?");
							selectArgs.add(att.toString());
						}
					}
				}
				// Parentheses are added only when there are several types, so the ORs do not bind
				// with the preceding AND, for example "date >= ? AND ( type = ? OR type = ? )".
				if (typeSub.toString().contains("OR")) {
					selectStatementTypes = " ( " + typeSub.toString() + " ) ";
				} else {
					selectStatementTypes = typeSub.toString();
				}
				//Builds select if there are types in the filter
				if (!selectStatementTypes.equals("")) {
					// Adds the types to the filter.
						if (select.toString().equals("")) {
							select.append(selectStatementTypes);
						} else {
							select.append(" AND " + selectStatementTypes);
						}

				}
				// Sets the filter's SQL selection and values
				if (select.toString() != "") {
					this.selection = select.toString();
					this.selectionArgs = new String[selectArgs.size()];
					selectArgs.toArray(this.selectionArgs);
				}

			}
		}
	}
}
