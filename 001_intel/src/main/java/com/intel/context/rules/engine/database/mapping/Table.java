package com.intel.context.rules.engine.database.mapping;

import android.database.Cursor;
import android.util.Log;

import com.intel.context.rules.engine.storage.schema.ColumnType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/******************************************************************************
*	Mapping of an entity class to a database table
**/
public final class Table {

	// Class to what this table maps objects in database.
	private Class<?> entityClass = null;

	// Table id columns
	private List<Column> idColumns = new ArrayList<Column>();

	// Table columns
	private List<Column> columns = new ArrayList<Column>();

	/**************************************************************************
	*	Return java class mapped name
	*	@return class namem
	**/
	public final String getTableName() {
		// The name is the part after the last dot, so classes with the same simple name in
		// different packages share one table.
		return simpleName(entityClass.getName());
	}

	/**************************************************************************
	*	@return class simple name (without namespace)
	**/
	public static String simpleName(String className) {
		int i;
		if ((i = className.lastIndexOf(".")) >= 0) {
			return className.substring(i + 1);
		} else {
			return className;
		}
	}


	/**************************************************************************
	*	Gets column names
	**/
	public String getColumnNames() {
		// Joins names with commas and no spaces: columns a and b give "a,b".
		String columnNames = new String();
		for (int i = 0; i < columns.size(); i++) {
			columnNames += columns.get(i).getName();
			if (i < columns.size() - 1) {
				columnNames += ",";
			}
		}
		return columnNames;
	}

	/**************************************************************************
	*	Calculate projection expression to get all columns and id
	**/
	public String[] getProjection() {
		// The id column goes last. Columns mName and mRuleName give {"mName", "mRuleName",
		// "internal_id"}. An id column is needed here, and of() always adds one.
		String[] projection = new String[columns.size() + 1];
		for (int i = 0; i < projection.length - 1; i++) {
			projection[i] = columns.get(i).getName();
		}
		projection[projection.length - 1] = idColumns.get(0).getName();
		return projection;
	}

	/**************************************************************************
	*	Calculate a where clause for indicated id
	**/
	public String idWhere(Object id) {
		// The id is appended without quoting, so it must be numeric.
		String where = "";
		if (idColumns.size() > 0) {
			where = idColumns.get(0).getName() + "=" + id;
		}
		return where;
	}

	/**************************************************************************
	*	Read row of values in the current position from cursor
	**/
	@SuppressWarnings("unchecked")
	public Object readRow(Cursor cursor) {
		Object object = instantiate();
		if (object != null) {
			// First of all read columns
			List<Column> tableFields = new ArrayList<Column>(columns);

			// Then, read id outed of this list
			if (idColumns.size() > 0) {
				tableFields.add(idColumns.get(0));
			}

			// Read values from table row to entity instance
			for (Column column: tableFields) {
				if (column.getType().equals(ColumnType.TYPE_INTEGER.getJavaType()) ||
						column.getType().equals(ColumnType.TYPE_INT.getJavaType())) {
					// A SQL NULL in an integer column is read as 0.
					column.setValue(object, Integer.valueOf(cursor.getInt(cursor.getColumnIndex(column.getName()))));

				} else if (
						column.getType().equals(ColumnType.TYPE_TEXT.getJavaType()) ||
						column.getType().equals(ColumnType.TYPE_BLOB.getJavaType())
				) {
					column.setValue(object, cursor.getString(cursor.getColumnIndex(column.getName())));
				}
			}
		}
		return object;
	}

	/**************************************************************************
	*	Create an instance of the entity class using the constructor with the
	*	fewest parameters, passing default values
	**/
	private Object instantiate() {
		Object object = null;

		// Get declared constructors and find the best one
		Constructor<?>[] constructors = entityClass.getDeclaredConstructors();
		int constructorIndex = -1;
		int paramsNo = 0;
		for (int i = 0; i < constructors.length; i++) {
			// Picks the constructor with the fewest parameters, and the first one on a tie.
			// Constructors taking 2 and 0 parameters give the 0-parameter one.
			if (paramsNo > constructors[i].getParameterTypes().length || constructorIndex == -1) {
				constructorIndex = i;
				paramsNo = constructors[i].getParameterTypes().length;
			}
		}
		try {
			if (constructorIndex >= 0) {
				Constructor<?> constructor = constructors[constructorIndex];
				Class<?>[] pTypes = constructor.getParameterTypes();
				Object[] pValues = new Object[pTypes.length];
				for (int i = 0; i < pTypes.length; i++) {
					if (pTypes[i].equals(boolean.class)) {
						pValues[i] = false;
					} else if (pTypes[i].equals(int.class)) {
						pValues[i] = 0;
					} else {
						// Any other parameter type needs a reachable no-argument constructor.
						// Otherwise the exception is logged and null is returned, and readRow then
						// returns null.
						pValues[i] = pTypes[i].newInstance();
					}
				}
				object = constructor.newInstance(pValues);
			}
		} catch (Exception e) {
			Log.d("RulesEngine", "Error trying to populate a row to '" + entityClass.getName() + "' class. Because the class does not have a constructor by default");
			e.printStackTrace();
		}

		return object;
	}

	/**************************************************************************
	*	Generates sql in order to create table
	*	@return sql command
	**/
	public String createTableSql() {
		StringBuilder sql = new StringBuilder();

		// As base, we have to do create table
		String createTable = "CREATE TABLE " + getTableName();
		sql.append(createTable);
		sql.append(" (");

		// Then, every id column
		if (idColumns.size() > 0) {
			Column idColumn = idColumns.get(0);
			// The id column aliases SQLite's rowid, so the id returned by insert equals
			// internal_id. Relations store that value.
			String idString = idColumn.getName() + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
			sql.append(idString);
		}

		// After, table columns
		if (columns.size() > 0) {
			for (Column column: columns) {
				// fromField maps only String, Integer and int, so sqlTypeOf never returns an empty
				// type here.
				sql.append(column.getName() + " " + ColumnType.toSqlType(column.getType()));
				if (columns.indexOf(column) < columns.size() - 1) {
					sql.append(", ");
				}
			}
		}
		sql.append(")");
		return sql.toString();
	}

	/**************************************************************************
	*	Gets the columns
	**/
	public List<Column> getColumns() {
		return columns;
	}

	/**************************************************************************
	*	Tries to create a table for a java class by reflection
	**/
	@SuppressWarnings("all")
	public static Table of(Class<?> cls) {
		Table table = null;
		if (cls.getName() != null) {
			table = new Table();
			table.entityClass = cls;

			Column column;
			// Map each declared field to a column
			Field[] fields = cls.getDeclaredFields();
			for (Field field: fields) {
				column = Column.fromField(field);
				if (column != null) {
					table.columns.add(column);
				}
			}

			// If the class has no attributes to store values, sqlite could not
			//	insert or update any row. So a dummy column is created
			if (table.columns.size() == 0) {
				// Without this column a class with no mapped fields would give an insert with no
				// values.
				table.columns.add(new Column("internal_dummy", String.class));
			}

			// Inner primary keys are always integers and having auto increment
			table.idColumns.add(new Column("internal_id", Integer.class));
		}
		return table;
	}
}
