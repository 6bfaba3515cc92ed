/*
 * Event pairing a fetched comment list with the fromWhere tag of the screen it belongs to. Both
 * values are stored as passed and returned as the same references.
 */
package com.syviria.dreambook.model;

import java.util.List;

/**
 * 事件: 评论列表取到了, 带发出的界面
 */
public class BusBookComment {
    private String mFromWhere;
    private List<BookComment> mBookCommentList;

    public BusBookComment(String fromWhere, List<BookComment> bookCommentList) {
        mFromWhere = fromWhere;
        mBookCommentList = bookCommentList;
    }

    public String getFromWhere() {
        return mFromWhere;
    }

    public List<BookComment> getBookCommentList() {
        return mBookCommentList;
    }
}
