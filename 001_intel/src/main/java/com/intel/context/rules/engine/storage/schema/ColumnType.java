package com.intel.context.rules.engine.storage.schema;

/******************************************************************************
*	SQL column type to java type conversions
**/
public enum ColumnType {
	// Integer column
	TYPE_INTEGER("INTEGER", Integer.class),
	// Text column
	TYPE_TEXT("TEXT", String.class),
	// Blob column
	TYPE_BLOB("BLOB", String.class),
	// Empty column
	TYPE_NULL("NULL", null),
	// Integer column type
	TYPE_INT("INTEGER", int.class);


	// SQL column type name
	private String sqlName;

	// Java equivalent
	private Class<?> javaType;


	/**************************************************************************
	*	Private constructor
	**/
	ColumnType(String sqlName, Class<?> javaType) {
		this.sqlName = sqlName;
		this.javaType = javaType;
	}
	/**************************************************************************
	*	@return java type
	**/
	public final Class<?> getJavaType() {
		return this.javaType;
	}

	/**************************************************************************
	*	@param type java class type
	*	@return sql type
	**/
	public static String toSqlType(Class<?> type) {
		// Both Integer and int map to INTEGER, and String maps to TEXT, so BLOB is never produced.
		// A null type gives NULL. Any other type, for example Long.class, gives an empty string.
		if (type == Integer.class) {
			return TYPE_INTEGER.sqlName;
		} else if (type == String.class) {
			return TYPE_TEXT.sqlName;
		} else if (type == int.class) {
			return TYPE_INT.sqlName;
		} else if (type == null) {
			return TYPE_NULL.sqlName;
		} else {
			return "";
		}
	}
}
