// Small replacement for ActiveAndroid's row reading and deleting, for query.From.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Rows {
    private Rows() {
    }

    public static <T extends Model> List<T> selectAll(Class<T> type) {
        SQLiteDatabase db = ActiveAndroid.database(type);
        TableInfo info = TableInfo.of(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.query(info.name, null, null, null, null, null, "Id")) {
            while (cursor.moveToNext()) {
                java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                T model = ctor.newInstance();
                model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
                for (TableInfo.ColumnInfo c : info.columns) c.read(cursor, model);
                rows.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + type, e);
        }
        return rows;
    }

    public static <T extends Model> List<T> deleteAll(Class<T> type) {
        ActiveAndroid.database(type).delete(TableInfo.of(type).name, null, null);
        // An empty list comes back here, where ActiveAndroid's From.execute returns null after a
        // Delete.
        return Collections.emptyList();
    }
}
