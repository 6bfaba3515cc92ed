/*
 * Event carrying the BookCommentBind pairs of local id and server id for uploaded offline
 * comments; the list is stored and returned as the same reference.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;

/**
 * 事件: 离线评论上传成功, 带本地 id 和服务器 id 的对应
 */
public class BusBookCommentBind {
    private ArrayList<BookCommentBind> mBookCommentBindList;

    public BusBookCommentBind(ArrayList<BookCommentBind> bookCommentBindList) {
        mBookCommentBindList = bookCommentBindList;
    }

    public ArrayList<BookCommentBind> getBookCommentBindList() {
        return mBookCommentBindList;
    }
}
