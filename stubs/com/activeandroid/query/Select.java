// Small replacement for ActiveAndroid's query.Select: reads the rows of a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
