package com.syviria.classroom.model;

import com.syviria.classroom.entity.BookInfoVo;
import com.syviria.dreambook.model.StoreBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The extended reading of one unit: its name, whether the unit is free, and its books.
 */
public class ExtendReadInfo {
    private String name;
    private int isFree;
    private List<BookInfoVo> books;
    private transient List<StoreBook> bookList;

    public String getName() {
        return name;
    }

    public int getIsFree() {
        return isFree;
    }

    /**
     * The books as store books (made once, so download states set on them stay).
     */
    public List<StoreBook> getBookList() {
        if (bookList == null && books != null) {
            bookList = new ArrayList<>();
            for (BookInfoVo vo : books) {
                StoreBook book = new StoreBook();
                book.setGUID(vo.getBookGuid());
                book.setBookName(vo.getBookName());
                book.setBookIconRealPath(vo.getBookIconUrl());
                book.setCoverImagePath(vo.getBookIconUrl());
                bookList.add(book);
            }
        }
        return bookList;
    }
}
