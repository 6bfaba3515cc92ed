/*
 * A limited-time free book. It adds no fields of its own; its accessors map the server's names
 * onto Book's GUID, cover path and description, so both names read and write the same values.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.Book;

/**
 * 限时免费的书: 接口的 bookGUID、bookCoverURL、bookDesc 即书的 GUID、封面和描述
 */
public class LimitedTimeBook extends Book {

    public String getBookGUID() {
        return getGUID();
    }

    public void setBookGUID(String bookGUID) {
        setGUID(bookGUID);
    }

    public String getBookCoverURL() {
        return getCoverImagePath();
    }

    public void setBookCoverURL(String bookCoverURL) {
        setCoverImagePath(bookCoverURL);
    }

    public String getBookDesc() {
        return getDescription();
    }

    public void setBookDesc(String bookDesc) {
        setDescription(bookDesc);
    }
}
