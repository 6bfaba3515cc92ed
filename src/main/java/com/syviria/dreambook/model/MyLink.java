/*
 * Immutable link record: all four fields are public final and set once in the constructor. end is
 * an int offset within the full message text.
 */
package com.syviria.dreambook.model;

/**
 * 私信文字中的一个链接: 显示的文字、类型(默认 web)、数据和在全文中结束的位置
 */
public class MyLink {
    public final String value;
    public final String type;
    public final String data;
    public final int end;

    public MyLink(String value, String type, String data, int end) {
        this.value = value;
        this.type = type;
        this.data = data;
        this.end = end;
    }
}
