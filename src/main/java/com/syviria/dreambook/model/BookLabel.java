/*
 * Plain holder for a book label's integer id and name; the setters store values unchecked.
 */
package com.syviria.dreambook.model;

/**
 * 书籍标签: 标签 id 和名字
 */
public class BookLabel {
    /**
     * 0 until setBookLabelId is called.
     */
    private int mBookLabelId;
    private String mBookLabelName;

    public int getBookLabelId() {
        return mBookLabelId;
    }

    public void setBookLabelId(int bookLabelId) {
        mBookLabelId = bookLabelId;
    }

    public String getBookLabelName() {
        return mBookLabelName;
    }

    public void setBookLabelName(String bookLabelName) {
        mBookLabelName = bookLabelName;
    }
}
