/*
 * Pairs an id with a book id, both strings, through two constructors and accessors. toString
 * prints both values quoted, so ("7", "b1") gives SwingEgg{id='7', bookId='b1'}.
 */
package com.syviria.dreambook.model;

/**
 * 收蛋模型类
 */
public class SwingEgg {

    private String id;//收蛋的唯一 id
    private String bookId;//收到的书的 id

    public SwingEgg() {
    }

    public SwingEgg(String id, String bookId) {
        this.id = id;
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getId() {
        return id;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "SwingEgg{" +
                "id='" + id + '\'' +
                ", bookId='" + bookId + '\'' +
                '}';
    }
}
