// Small replacement for ActiveAndroid (SQLite object store): opens the database that Model, Select and Delete use; each Model class gets its table (and any new column) when first used.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    static final String DB_NAME = "Application.db";
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> READY = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (helper != null) return;
        helper = new SQLiteOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DB_NAME, null, 1) {
            // Unlike ActiveAndroid, which creates every model's table here and upgrades by
            // migration scripts, these hooks do nothing; database() creates each table, and adds
            // any missing column, on its first use.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The database, with the table of {@code type} made or completed. */
    static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (helper == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        SQLiteDatabase db = helper.getWritableDatabase();
        if (READY.add(type)) {
            TableInfo info = TableInfo.of(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (TableInfo.ColumnInfo c : info.columns) sql.append(", ").append(c.name).append(' ').append(c.sqlType);
            db.execSQL(sql.append(')').toString());
            Set<String> have = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + info.name + ")", null)) {
                while (cursor.moveToNext()) have.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            for (TableInfo.ColumnInfo c : info.columns) {
                if (!have.contains(c.name)) db.execSQL("ALTER TABLE " + info.name + " ADD COLUMN " + c.name + " " + c.sqlType);
            }
        }
        return db;
    }
}
