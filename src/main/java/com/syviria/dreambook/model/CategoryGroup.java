/*
 * Holds one row's categories in a final list that starts empty. addBookCategories appends them in
 * the given order, and getBookCategories hands back that same list.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页的一行: 最多三个分类
 */
public class CategoryGroup {
    private final List<BookCategory> mBookCategories = new ArrayList<BookCategory>();

    public void addBookCategories(List<BookCategory> bookCategories) {
        mBookCategories.addAll(bookCategories);
    }

    public List<BookCategory> getBookCategories() {
        return mBookCategories;
    }
}
