/*
 * One filter level: its name and the properties that can be picked at that level, kept in
 * insertion order.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选的一级: 级名和这一级的属性
 */
public class BookStoreTagStructTable {
    private String mLevelName;
    /**
     * Final and returned directly by getBookPropertys, so edits through the getter change this
     * level's list.
     */
    private final List<BookProperty> mBookPropertys = new ArrayList<BookProperty>();

    public String getLevelName() {
        return mLevelName;
    }

    public void setLevelName(String levelName) {
        mLevelName = levelName;
    }

    public List<BookProperty> getBookPropertys() {
        return mBookPropertys;
    }

    public void addItem(BookProperty bookProperty) {
        mBookPropertys.add(bookProperty);
    }
}
