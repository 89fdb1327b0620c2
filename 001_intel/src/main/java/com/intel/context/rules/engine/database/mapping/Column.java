package com.intel.context.rules.engine.database.mapping;

import android.util.Log;

import java.lang.reflect.Field;

/******************************************************************************
*	Mapping of a class field to a table column
**/
public final class Column {
	// Column name
	private String mName;
	// Java type
	private Class<?> mType;

	/**************************************************************************
	*	Default constructor
	**/
	public Column() {

	}

	/**************************************************************************
	*	Default constructor
	*	@param name name
	*	@param type java type
	**/
	public Column(String name, Class<?> type) {
		mName = name;
		mType = type;
	}

	/**************************************************************************
	*	Return column java name
	*	@return columns name
	**/
	public String getName() {
		return mName;
	}

	/**************************************************************************
	*	Return column java type
	*	@return columns java type
	**/
	public Class<?> getType() {
		return mType;
	}

	/**************************************************************************
	*	Create a column from a class field. Only fields whose name is not all
	*	upper case and whose type is String, Integer or int are mapped
	*	@param field
	*	@return column, or null if the field is not mapped
	**/
	@SuppressWarnings("all")
	public static Column fromField(Field field) {
		Column column = null;
		// This test and the type test alone decide the mapping. Static fields are not excluded
		// separately.
		if (field.getName().toUpperCase() != field.getName()) {
			Class<?> type = field.getType();
			if (type == String.class || type == Integer.class || type == int.class) {
				column = new Column();
				column.mName = field.getName();
				column.mType = field.getType();
			}
		}
		return column;
	}

	/**************************************************************************
	*	Try to get the value of this column from a type
	*	@param object instance from what we can read a fields value
	*	@return value if the mName has been read from this class
	**/
	@SuppressWarnings("all")
	public final <T> Object getValue(T object) {
		// internal_dummy has no backing field. The empty string gives the row at least one value.
		if (mName.equals("internal_dummy")) {
			return "";
		} else {
			Object value = null;
			Field field;
			try {
				// Only fields declared by the object's own class are found. An inherited field
				// yields null and a log entry.
				field = object.getClass().getDeclaredField(mName);
				field.setAccessible(true);
				value = field.get(object);
			} catch (Exception e) {
				Log.d("RulesEngine", "Value for attribute '" + mName + "' can't be obtained in class '" + object.getClass() + "'");
			}
			return value;
		}
	}

	/**************************************************************************
	*	Set value for column name attribute in a type
	*	@param object instance for what we can write a fields value
	*	@param value to be setted
	**/
	@SuppressWarnings("all")
	public final <T> void setValue(T object, Object value) {
		// Neither column is written back: internal_id is not an entity field, and internal_dummy
		// has no field.
		if (mName.equals("internal_id") || mName.equals("internal_dummy")) {
			return;
		} else {
			try {
				Field field = object.getClass().getDeclaredField(mName);
				field.setAccessible(true);
				// A null value for an int field throws inside this try, and the failure is only
				// logged.
				field.set(object,  value);
			} catch (Exception e) {
				Log.d("RulesEngine", "Value for attribute '" + mName + "' can't be set in class '" + object.getClass() + "'");
			}
		}
	}
}
