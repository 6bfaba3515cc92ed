// Small replacement for ActiveAndroid's Model: an object stored as a row of its @Table, one column per @Column field.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it once it has an id; returns the id. */
    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = new ContentValues();
        try {
            for (TableInfo.ColumnInfo c : info.columns) c.put(this, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = db.insert(info.name, null, values);
        } else {
            db.update(info.name, values, "Id=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) return;
        ActiveAndroid.database(getClass()).delete(TableInfo.of(getClass()).name, "Id=?", new String[]{String.valueOf(mId)});
        mId = null;
    }

    final void setId(long id) {
        mId = id;
    }
}
