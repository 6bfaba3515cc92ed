/*
 * Plain holder for a DIY book's name, cover image and creator's name.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * DIY 书的信息: 书名、封面和作者
 */
public class DIYBookInfo {
    private String bookName;
    private String bookCover;
    private String bookCreatorName;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getBookCreatorName() {
        return bookCreatorName;
    }

    public void setBookCreatorName(String bookCreatorName) {
        this.bookCreatorName = bookCreatorName;
    }
}
