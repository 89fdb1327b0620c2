package com.intel.context.rules.engine.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.intel.context.rules.engine.storage.RuleStore;
import com.intel.context.rules.engine.storage.schema.ColumnInfo;
import com.intel.context.rules.engine.storage.schema.ColumnType;
import com.intel.context.rules.engine.storage.schema.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity Data Access Object, mapping Java Entities to a SQLite DB.
 * <p/>
 * The table is named after the simple name of the Java class, and its columns have the same names
 * as the String, Integer, int, boolean and enum attributes of the class, plus an <code>internal_id</code> primary key.
 * <p/>
 * Every operation asks the store to close the database when it finishes.
 *
 * @param <T> Table / Model
 */
public final class EntityDao<T> {

    /**
     * Table.
     */
    private TableInfo table;

    /**
     * Storage.
     */
    private RuleStore store;

    /**
     * Ctor.
     *
     * @param store rule store
     * @param model T
     */
    public EntityDao(RuleStore store, Class model) {

        // The table mapping is rebuilt by reflection for every EntityDao constructed.
        this.store = store;

        // gather table information about the java model
        this.table = TableInfo.forClass(model);
    }

    /**
     * Query WHERE.
     *
     * @param whereClause SQL string
     * @return List<T> records
     */
    @SuppressWarnings("javadoc")
    public List<T> queryWhere(String whereClause) {
        List<T> results = new ArrayList<T>();
        Cursor cursor = null;

        try {
            // A null column array selects every column.
            cursor = store.getDatabase()
                    .query(table.getTableName(), null, whereClause, null, null, null, null);
            // Any exception, such as a missing table, leaves the empty list, so the caller sees no
            // rows.
            results = this.readAll(cursor);
        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            // Inside a transaction, closeDatabase leaves the database open.
            this.store.closeDatabase();

        }

        return results;
    }

    /**
     * Get a row by ID.
     *
     * @param id ID
     * @return Entity
     */
    @SuppressWarnings("unchecked")
    public T findById(Object id) {
        T value = null;
        Cursor cursor = null;

        try {

            cursor = store.getDatabase()
                    .query(this.table.getTableName(), this.table.getColumnNames(),
                            this.table.idClause(id), null, null, null, null);

            // Only the first matching row is read; no match returns null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = (T) this.table.readEntity(cursor);
            }
        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            this.store.closeDatabase();
        }

        return value;
    }

    /**
     * Get All Rows.
     *
     * @return List<T> rows
     */
    public List<T> findAll() {
        List<T> results = new ArrayList<T>();
        Cursor cursor = null;

        try {
            cursor = store.getDatabase().query(this.table.getTableName(), null, null, null, null, null, null);
            results = this.readAll(cursor);
        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            this.store.closeDatabase();
        }
        return results;
    }

    /**
     * Insert a row.
     *
     * @param object T Model
     * @return int id
     */
    public int insert(T object) {
        int id = -1;

        try {
            SQLiteDatabase db = store.getDatabase();

            ContentValues data = new ContentValues();
            Object valueObj = null;
            for (ColumnInfo column : table.getColumns()) {
                valueObj = column.getValue(object);
                if (valueObj != null) {
                    // Fields holding null are left out of the row, as are values whose column type
                    // matches none of these branches.
                    if (column.getType().equals(ColumnType.TYPE_INTEGER.getJavaType())
                            || column.getType().equals(ColumnType.TYPE_INT.getJavaType())) {
                        // int and Integer values are re-parsed from their text form.
                        data.put(column.getName(), Integer.valueOf(valueObj.toString()));
                    } else if (column.getType().equals(ColumnType.TYPE_TEXT.getJavaType())
                            || column.getType().equals(ColumnType.TYPE_BLOB.getJavaType())) {
                        data.put(column.getName(), valueObj.toString());
                    }
                }
            }

            try {
                // SQLiteDatabase.insert returns -1 on failure, and an exception also leaves id at
                // -1.
                id = (int) db.insert(this.table.getTableName(), this.table.getColumnNames()[0], data);
            } catch (SQLException sqle) {
            } finally {
                this.store.closeDatabase();
            }

        } catch (Exception e) {

        } finally {

            this.store.closeDatabase();
        }

        return id;
    }

    /**
     * Delete a row by SQL like query.
     *
     * @param whereClause SQL string
     * @return true / false
     */
    public boolean deleteWhere(String whereClause) {

        try {
            // Returns true even when no row matched; only an exception yields false.
            store.getDatabase().delete(this.table.getTableName(), whereClause, null);

        } catch (Exception e) {
            return false;
        } finally {
            this.store.closeDatabase();
        }

        return true;
    }


    /**
     * Cursor to List.
     *
     * @param cursor SQLiteDatabase Cursor
     * @return List<T> records
     */
    private List<T> readAll(Cursor cursor) {

        List<T> results = new ArrayList<T>();

        // moveToFirst followed by moveToNext reads every row exactly once.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            results.add((T) this.table.readEntity(cursor));
            while (cursor.moveToNext()) {
                results.add((T) this.table.readEntity(cursor));
            }
        }

        return results;
    }

}
