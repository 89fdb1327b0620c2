package com.intel.context.rules.engine.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.context.rules.engine.database.RuleDatabase;
import com.intel.context.rules.engine.database.mapping.Column;
import com.intel.context.rules.engine.database.mapping.Table;
import com.intel.context.rules.engine.storage.schema.ColumnType;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************
*	Generic DAO class (data access object)
**/
public final class Dao<T> {
	// Database connection that actually holds database operations to the same
	//	table
	private RuleDatabase ruleDatabase = null;
	// Table mapping of the entity class
	private Table table = null;

	/**************************************************************************
	*	Defualt constructor
	*	@param ruleDatabase object that contains connection to database
	*	@param cls entity class
	**/
	public Dao(RuleDatabase ruleDatabase, Class<?> cls) {
		this.ruleDatabase = ruleDatabase;
		// The table mapping is rebuilt by reflection each time a Dao is constructed.
		this.table = Table.of(cls);
	}

	/**************************************************************************
	*	Do a query to get all rule related objects in the database
	*	@param where conditional expression
	*	@return list of related objects
	**/
	public final List<T> query(String where) {
		List<T> list = new ArrayList<T>();

		Cursor cursor = null;
		try {
			// Query all the table related objects
			SQLiteDatabase db = ruleDatabase.getDatabase();
			// where is raw SQL. Callers must quote text values themselves, as RuleDatabase does
			// with quoted.
			cursor = db.query(table.getTableName(), null, where, null, null, null, null);
			list = readAll(cursor);
		} catch (Exception e) {
			// On any error the empty list is returned, because list is only replaced after readAll
			// completes.
			Log.d("RulesEngine", String.valueOf(e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closing database if is open and if not in a transaction
			ruleDatabase.closeIfIdle();
		}
		return list;
	}

	/**************************************************************************
	*	Do a query to get object by id in the database
	**/
	@SuppressWarnings("unchecked")
	public final T findById(Object id) {
		T object = null;

		Cursor cursor = null;
		try {
			// Query the object with the given id
			SQLiteDatabase db = ruleDatabase.getDatabase();
			// The projection ends with internal_id, and idWhere matches on that column.
			cursor = db.query(table.getTableName(), table.getProjection(), table.idWhere(id), null, null, null, null);
			// With no matching row, null is returned.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				object = (T)table.readRow(cursor);
			}
		} catch (Exception e) {
			Log.d("RulesEngine", String.valueOf(e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closing database if is open and if not in a transaction
			ruleDatabase.closeIfIdle();
		}
		return object;
	}

	/**************************************************************************
	*	Do a query to get all objects of the table in the database
	*	@return list of related objects
	**/
	public final List<T> findAll() {
		List<T> list = new ArrayList<T>();

		Cursor cursor = null;
		try {
			// Query all objects from table
			SQLiteDatabase db = ruleDatabase.getDatabase();
			cursor = db.query(table.getTableName(), null, null, null, null, null, null);
			list = readAll(cursor);
		} catch (Exception e) {
			Log.d("RulesEngine", String.valueOf(e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closing database if is open and if not in a transaction
			ruleDatabase.closeIfIdle();
		}
		return list;
	}

	/**************************************************************************
	*	Insert an entity
	*	@param object to insert
	*	@return row id of the inserted entity, or -1 on failure
	**/
	public final int insert(T object) {
		int inserted = -1;
		try {
			// Get connection database
			SQLiteDatabase db = ruleDatabase.getDatabase();

			// Fill the values container
			ContentValues values = new ContentValues();
			Object value;
			for (Column column: table.getColumns()) {
				// Null field values are left out of the row.
				if ((value = column.getValue(object)) != null) {
					if (column.getType().equals(ColumnType.TYPE_INTEGER.getJavaType()) ||
							column.getType().equals(ColumnType.TYPE_INT.getJavaType())) {
						// int and Integer values are stored as integers, by parsing their text
						// form.
						values.put(column.getName(), Integer.valueOf(value.toString()));
	
					} else if (
							column.getType().equals(ColumnType.TYPE_TEXT.getJavaType()) ||
							column.getType().equals(ColumnType.TYPE_BLOB.getJavaType())
					) {
						// BLOB columns map to String, so they are stored as text.
						values.put(column.getName(), value.toString());
					}
				}
			}
	
			// Every failure leaves inserted at -1, which callers treat as failure.
			try {
				// Perform insertion
				inserted = (int)db.insert(table.getTableName(), table.getColumns().get(0).getName(), values);
			} catch (SQLException e) {
				Log.d("RulesEngine", "Error trying to insert a row in database. " + e.getMessage());
			} finally {
				// Closing database if is open and if not in a transaction
				ruleDatabase.closeIfIdle();
			}
		} catch (Exception e) {
			Log.d("RulesEngine", String.valueOf(e.getMessage()));
		} finally {
			// Closing database if is open and if not in a transaction
			ruleDatabase.closeIfIdle();
		}
		return inserted;
	}

	/**************************************************************************
	*	Delete an entity
	*	@param where conditional expression
	*	@return false if the deletion failed
	**/
	public final boolean delete(String where) {
		// Returns true whenever no exception occurs, including when zero rows were deleted.
		try {
			// Get connection database
			SQLiteDatabase db = ruleDatabase.getDatabase();

			// Delete rows on database
			db.delete(table.getTableName(), where, null);
		} catch (Exception e) {
			Log.d("RulesEngine", String.valueOf(e.getMessage()));
			return false;
		} finally {
			// Closing database if is open and if not in a transaction
			ruleDatabase.closeIfIdle();
		}
		return true;
	}

	/**************************************************************************
	*	Read all rows contained inside the cursor
	**/
	private List<T> readAll(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		// An empty cursor yields an empty list.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			list.add((T)table.readRow(cursor));
			while (cursor.moveToNext()) {
				list.add((T)table.readRow(cursor));
			}
		}
		return list;
	}
}
