package com.intel.context.rules.engine.storage.schema;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Table metadata for an entity class. The table is named after the simple class name, with one
 * column per mapped field and an internal_id primary key.
 */
public final class TableInfo {


    /**
     * Reference to entity which is mapped as TableInfo (Must be accessible by reflection).
     */
    private Class<?> entityClass;

    /**
     * Table primary key columns metadata.
     */
    private List<ColumnInfo> primaryKey = new ArrayList<ColumnInfo>();

    /**
     * Table columns metadata. Excludes the primary key.
     */
    private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    /**
     * Get table name.
     *
     * @return return table name
     */
    public String getTableName() {
        // e.g. a.b.Foo gives table Foo, so classes with the same simple name in different packages
        // share a table.
        return simpleName(this.entityClass.getName());
    }

    /**
     * Get simple name of a canonical name in Java.
     *
     * @param name String
     * @return String
     */
    public static String simpleName(String name) {
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            name = name.substring(index + 1);
        }
        return name;
    }

    /**
     * Join all the columns names with commas.
     *
     * @return comma separated columns names
     */
    public String joinColumnNames() {
        // e.g. columns mName and mValue give "mName,mValue"; no trailing comma.
        String joinedColNames = new String();
        for (int i = 0; i < this.columns.size(); i++) {
            joinedColNames += columns.get(i).getName();
            if (i < this.columns.size() - 1) {
                joinedColNames += ",";
            }
        }
        return joinedColNames;
    }

    /**
     * Get all the columns names in an array.
     *
     * @return String array of columns names
     */
    public String[] getColumnNames() {
        // The primary key goes last, e.g. {mName, mValue, internal_id}. This needs a primary key
        // entry, which forClass always adds.
        String[] columnNames = new String[this.columns.size() + 1];

        for (int i = 0; i < columnNames.length - 1; i++) {
            columnNames[i] = this.columns.get(i).getName();
        }
        columnNames[columnNames.length - 1] = this.primaryKey.get(0).getName();

        return columnNames;
    }

    /**
     * Generate the `WHERE` clause to find the row by a given id.
     *
     * @param id the row id
     * @return where clause
     */
    public String idClause(Object id) {
        // WHERE id=xyz
        String whereClause = "";

        if (this.primaryKey.size() > 0) {
            // e.g. id 5 gives internal_id=5; with no primary key the clause stays empty.
            whereClause += this.primaryKey.get(0).getName() + "=" + id;
        }

        return whereClause;
    }

    /**
     * Read the current row in a Cursor into a POJO.
     *
     * @param cursor SQLiteDatabase cursor
     * @return Object
     */
    public Object readEntity(Cursor cursor) {

        Object instance = this.instantiate();

        if (instance != null) {
            List<ColumnInfo> allColumns = new ArrayList<ColumnInfo>(this.columns);

            if (this.primaryKey.size() > 0) {
                // include the primary key column in the list
                allColumns.add(this.primaryKey.get(0));
            }

            for (ColumnInfo column : allColumns) {

                // get the type of column
                if (column.getType().equals(ColumnType.TYPE_INTEGER.getJavaType())
                        || column.getType().equals(ColumnType.TYPE_INT.getJavaType())) {
                    // Columns are looked up by name in the cursor, so the query must include every
                    // mapped column.
                    column.setValue(instance, cursor.getInt(cursor.getColumnIndex(column.getName())));

                } else if (column.getType().equals(ColumnType.TYPE_TEXT.getJavaType())
                        || column.getType().equals(ColumnType.TYPE_BLOB.getJavaType())) {
                    column.setValue(instance, cursor.getString(cursor.getColumnIndex(column.getName())));
                }
            }
        }

        return instance;
    }

    /**
     * Instantiate the Entity
     *
     * @return T entity type
     */
    private Object instantiate() {
        Object newInstance = null;
        int ctorToUse = -1;

        Constructor[] ctors = this.entityClass.getDeclaredConstructors();

        // check what ctor to use: the first one with the fewest parameters
        int paramsLength = 0;
        // Picks the first constructor with the fewest parameters. For parameter counts 2, 0, 0 it
        // picks index 1.
        for (int i = 0; i < ctors.length; i++) {
            int ctorParamLength = ctors[i].getParameterTypes().length;
            if (paramsLength > ctorParamLength || ctorToUse == -1) {
                paramsLength = ctorParamLength;
                ctorToUse = i;
            }
        }
        try {

            if (ctorToUse >= 0) {

                Constructor ctor = ctors[ctorToUse];
                // Arguments are placeholders: false for boolean, 0 for int, an enum's first
                // constant, a non-empty String (constructors refuse empty ones), otherwise a no-arg
                // instance. Real values come from the row afterwards.
                Object[] dummyArgs = new Object[ctor.getParameterTypes().length];
                Class[] types = ctor.getParameterTypes();

                for (int i = 0; i < types.length; i++) {
                    if (types[i].equals(boolean.class)) {
                        dummyArgs[i] = false;
                    } else if (types[i].equals(int.class)) {
                        dummyArgs[i] = 0;
                    } else if (types[i].isEnum()) {
                        dummyArgs[i] = types[i].getEnumConstants()[0];
                    } else if (types[i].equals(String.class)) {
                        dummyArgs[i] = "-";
                    } else {
                        // Another primitive, or a type without an accessible no-arg constructor,
                        // throws here, and null is returned.
                        dummyArgs[i] = types[i].newInstance();
                    }
                }

                newInstance = ctor.newInstance(dummyArgs);
            }
        } catch (Exception e) {
            // On any failure null is returned, and readEntity then returns null too.
            e.printStackTrace();
        }

        return newInstance;
    }

    /**
     * Create table.
     *
     * @return SQL query
     */
    public String createTableSql() {

        StringBuilder sb = new StringBuilder();
        String sql = "CREATE TABLE " + this.getTableName();
        sb.append(sql);
        sb.append(" (");

        if (this.primaryKey.size() > 0) {
            ColumnInfo column = this.primaryKey.get(0);
            // internal_id comes first and SQLite assigns its value on insert.
            sql = column.getName() + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
            sb.append(sql);
        }

        if (this.columns.size() > 0) {
            for (ColumnInfo column : this.columns) {
                sql = column.getName() + " " + ColumnType.toSqlType(column.getType());
                sb.append(sql);
                // No separator follows the last column.
                if (this.columns.indexOf(column) < this.columns.size() - 1) {
                    sb.append(", ");
                }
            }
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Getter.
     *
     * @return List<ColumnInfo>
     */
    public List<ColumnInfo> getColumns() {
        // The live list is returned, so changes made by callers alter this mapping.
        return columns;
    }

    /**
     * Get metadata for a entity (POJO) class.
     *
     * @param entityClass entity class
     * @return TableInfo
     */
    public static TableInfo forClass(Class<?> entityClass) {
        TableInfo mapping = null;

        if (entityClass.getName() != null) {

            mapping = new TableInfo();
            mapping.entityClass = entityClass;

            // save columns metadata
            Field[] fields = entityClass.getDeclaredFields();
            for (Field field : fields) {
                ColumnInfo column = ColumnInfo.fromField(field);

                if (column != null) {
                    mapping.columns.add(column);
                }
            }

            // if table has no columns
            if (mapping.columns.size() == 0) {
                // A class with no mapped field gets a placeholder String column, so the table has
                // a column besides the key and each insert has a value.
                mapping.columns.add(new ColumnInfo("internal_dummy", String.class));
            }

            // save primary key metadata
            mapping.primaryKey.add(new ColumnInfo("internal_id", Integer.class));
        }

        return mapping;
    }


}
