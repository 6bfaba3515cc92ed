/*
 * Holds one VIP book from VipHomePage.vipBookList. VipBookListItem shows its name and loads its
 * cover from bookIconUrl, while bookGuid is not shown.
 */
package com.syviria.user.model.entity;

/**
 * A VIP book.
 */
public class VipBook {
    private String bookGuid;
    private String bookName;
    private String bookIconUrl;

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
}
