/*
 * Event object carrying a count of deleted books, fixed when the event is built.
 */
package com.syviria.dreambook.model;

/**
 * 事件: 重新加载书架, 带删除的书数
 */
public class BusLoadShelfBooks {
    private int mDeleteBooksNum;

    public BusLoadShelfBooks(int deleteBooksNum) {
        mDeleteBooksNum = deleteBooksNum;
    }
}
