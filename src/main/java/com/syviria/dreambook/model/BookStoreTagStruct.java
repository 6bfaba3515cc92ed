/*
 * Container for the bookstore tag filter. The tables give one entry per filter level, and the
 * relations list the property combinations books actually have. Both lists are final and returned
 * directly, so the add methods and callers of the getters change the same lists.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城标签的筛选结构: 每一级的属性表, 和书实际有的属性组合(relation)
 */
public class BookStoreTagStruct {
    private final List<BookStoreTagStructTable> mBookStoreTagStructTables = new ArrayList<BookStoreTagStructTable>();
    private final List<BookStoreTagStructRelation> mBookStoreTagStructRelations = new ArrayList<BookStoreTagStructRelation>();
    /**
     * Stays false until setHasData(true); adding tables or relations does not set it.
     */
    private boolean mHasData = false;

    public List<BookStoreTagStructTable> getBookStoreTagStructTables() {
        return mBookStoreTagStructTables;
    }

    public void addBookStoreTagStructTable(BookStoreTagStructTable table) {
        mBookStoreTagStructTables.add(table);
    }

    public List<BookStoreTagStructRelation> getBookStoreTagStructRelations() {
        return mBookStoreTagStructRelations;
    }

    public void addBookStoreTagStructRelation(BookStoreTagStructRelation relation) {
        mBookStoreTagStructRelations.add(relation);
    }

    public boolean hasData() {
        return mHasData;
    }

    public void setHasData(boolean hasData) {
        mHasData = hasData;
    }
}
