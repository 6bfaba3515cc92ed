package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.BookInfo;

/**
 * 事件: 书解锁了
 */
public class BusBookUnlocked {
    private BookInfo mBookInfo;

    public BusBookUnlocked(BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public BookInfo getBookInfo() {
        return mBookInfo;
    }
}
