/*
 * Event object carrying the book and the result of an unlock attempt, so listeners can react to
 * success, failure or cancellation.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.BookInfo;

/**
 * 事件: 书解锁了
 */
public class BusBookUnlocked {
    private BookInfo mBookInfo;
    /** 0 解锁成功，1 解锁失败，其他为取消 */
    private int mUnlockState = 0;

    /**
     * This constructor leaves the state at 0, so the event reports a successful unlock.
     */
    public BusBookUnlocked(BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public BusBookUnlocked(BookInfo bookInfo, int unlockState) {
        mBookInfo = bookInfo;
        mUnlockState = unlockState;
    }

    public int getUnlockState() {
        return mUnlockState;
    }

    public BookInfo getBookInfo() {
        return mBookInfo;
    }
}
