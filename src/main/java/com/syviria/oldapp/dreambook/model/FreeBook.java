/*
 * A book offered free to new users. Only getters are declared, so the fields never change through
 * this class's own code.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 新用户免费领的书(接口字段名): GUID、书名、封面和书籍类型
 */
public class FreeBook {
    private String bookGuid;
    private String bookName;
    private String bookIconUrl;
    private String bookType;

    public String getBookGuid() {
        return bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public String getBookType() {
        return bookType;
    }
}
