/*
 * Holds the two extension values of a book page marker, one int and one string, used by custom
 * pages.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 书页 marker 的扩展信息(自定义页的 extInt1、extStr1)
 */
public class BookMarker {
    private int extInt1;
    private String extStr1;

    public int getExtInt1() {
        return extInt1;
    }

    public void setExtInt1(int extInt1) {
        this.extInt1 = extInt1;
    }

    public String getExtStr1() {
        return extStr1;
    }

    public void setExtStr1(String extStr1) {
        this.extStr1 = extStr1;
    }
}
