/*
 * Holds one row of the ranking that RankListTask fetches page by page and appends to its shared
 * list: the book's GUID, name, icon address, author and read count.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * A row of the book ranking.
 */
public class BookRankModel {
    private String bookGuid;
    private String bookName;
    private String bookIconUrl;
    private String bookAuthor;
    /**
     * Stored as received. RankListTask appends rows in response order, so this value does not set
     * the order of the list.
     */
    private int readCount;

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
