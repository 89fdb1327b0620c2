package com.intel.context.rules.engine.storage.schema;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Column Info (metadata).
 */
public final class ColumnInfo {

    /**
     * Column name.
     */
    private String name;

    /**
     * Column Java type.
     */
    private Class<?> type;

    /**
     * Ctor.
     */
    public ColumnInfo() {
        // NOP
    }

    /**
     * Ctor.
     *
     * @param name String
     * @param type Class<?>
     */
    public ColumnInfo(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public Class<?> getType() {
        return this.type;
    }

    /**
     * Create ColumnInfo from a Java Field.
     *
     * @param field Java Field
     * @return ColumnInfo
     */
    public static ColumnInfo fromField(Field field) {
        ColumnInfo column = null;
        Class<?> type = null;

        // is name not all upper case?
        if (field.getName().toUpperCase(Locale.ENGLISH) != field.getName()) {

            // is allowed type?
            type = field.getType();
            // boolean and enum fields are stored as their text, and setValue reads them back
            if (type == boolean.class || type.isEnum()) {
                type = String.class;
            }
            // Only String, Integer and int fields become columns; fields of any other type are not
            // stored.
            if (type == String.class || type == Integer.class || type == int.class) {
                // instantiate a ColumnInfo
                column = new ColumnInfo();
                column.name = field.getName();
                column.type = type;
            }
        }

        return column;
    }

    /**
     * Get the `value` of a `column` of type T.
     *
     * @param object Entity (instance)
     * @param <T>    Entity type
     * @return value;
     */
    public <T> Object getValue(T object) {
        Object value = null;

        // internal_dummy has no backing field, so an empty string is returned to give the row one
        // value.
        if (this.name.equals("internal_dummy")) {
            // Table with no columns defined
            return "";
        }

        try {
            // getDeclaredField looks only at the runtime class, so a field declared in a
            // superclass is not found and reads as null.
            Field field = object.getClass().getDeclaredField(this.name);
            field.setAccessible(true);
            value = field.get(object);

        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Set a value to a field (attribute).
     *
     * @param object Entity (instance)
     * @param value  value to set
     * @param <T>    Entity type
     */
    public <T> void setValue(T object, Object value) {

        // internal_id is read from the row but never copied into the entity.
        if (this.name.equals("internal_id")) {
            // Don't set a custom internal_id
            return;
        } else if (this.name.equals("internal_dummy")) {
            // Table with no columns defined
            return;
        }

        try {
            Field field = object.getClass().getDeclaredField(this.name);
            field.setAccessible(true);
            if (value != null && field.getType() == boolean.class) {
                value = Boolean.valueOf((String) value);
            } else if (value != null && field.getType().isEnum()) {
                value = Enum.valueOf((Class<Enum>) field.getType(), (String) value);
            }
            // Failures are ignored, and the field keeps its previous value.
            field.set(object, value);
        } catch (Exception e) {
        }

    }
}
