// Small replacement for ActiveAndroid's query.From: the table a Select reads or a Delete empties.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Rows;

import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** Select: every row, oldest first. Delete: removes every row and returns an empty list. */
    public List<T> execute() {
        return delete ? Rows.deleteAll(type) : Rows.selectAll(type);
    }
}
