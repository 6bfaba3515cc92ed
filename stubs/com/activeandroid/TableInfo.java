// Small replacement for ActiveAndroid's TableInfo: a Model class's table and its @Column fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class TableInfo {
    final String name;
    final List<ColumnInfo> columns = new ArrayList<>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) columns.add(new ColumnInfo(column.name(), f));
            }
        }
    }

    /**
     * A new TableInfo is built by reflection on each call, where ActiveAndroid keeps one per class
     * in its cache.
     */
    static TableInfo of(Class<?> type) {
        return new TableInfo(type);
    }

    static final class ColumnInfo {
        final String name;
        final Field field;
        final String sqlType;

        ColumnInfo(String name, Field field) {
            this.name = name;
            this.field = field;
            field.setAccessible(true);
            Class<?> t = field.getType();
            // Unlike ActiveAndroid, which also stores Model fields as row ids and enums by name,
            // any type not listed here, Model or enum included, throws IllegalArgumentException.
            if (t == String.class) sqlType = "TEXT";
            else if (t == float.class || t == Float.class || t == double.class || t == Double.class) sqlType = "REAL";
            else if (t == byte[].class) sqlType = "BLOB";
            else if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) sqlType = "INTEGER";
            else throw new IllegalArgumentException("column type " + t + " of " + field + " is not supported");
        }

        void put(Object model, ContentValues values) throws IllegalAccessException {
            Object v = field.get(model);
            if (v == null) values.putNull(name);
            else if (v instanceof String) values.put(name, (String) v);
            else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
            else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
            else if (v instanceof Number) values.put(name, ((Number) v).longValue());
            else if (v instanceof byte[]) values.put(name, (byte[]) v);
        }

        void read(Cursor cursor, Object model) throws IllegalAccessException {
            int i = cursor.getColumnIndex(name);
            if (i < 0 || cursor.isNull(i)) return;
            Class<?> t = field.getType();
            if (t == String.class) field.set(model, cursor.getString(i));
            else if (t == int.class || t == Integer.class) field.set(model, cursor.getInt(i));
            else if (t == long.class || t == Long.class) field.set(model, cursor.getLong(i));
            else if (t == short.class || t == Short.class) field.set(model, cursor.getShort(i));
            else if (t == byte.class || t == Byte.class) field.set(model, (byte) cursor.getInt(i));
            else if (t == boolean.class || t == Boolean.class) field.set(model, cursor.getInt(i) != 0);
            else if (t == float.class || t == Float.class) field.set(model, cursor.getFloat(i));
            else if (t == double.class || t == Double.class) field.set(model, cursor.getDouble(i));
            else if (t == byte[].class) field.set(model, cursor.getBlob(i));
        }
    }
}
