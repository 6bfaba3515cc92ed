/*
 * Mutable message that pairs a book position with a type code; the constructor sets both, and the
 * getters and setters read or replace one field at a time.
 */
package com.syviria.oldapp.dreambook.model.eventbus;

public class ShelfLoginMsg {
    private int bookPosition;
    private int type;

    public ShelfLoginMsg(int bookPosition, int type) {
        this.bookPosition = bookPosition;
        this.type = type;
    }

    public int getBookPosition() {
        return bookPosition;
    }

    public void setBookPosition(int bookPosition) {
        this.bookPosition = bookPosition;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
