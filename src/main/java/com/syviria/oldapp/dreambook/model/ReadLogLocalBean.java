/*
 * Bundles a book GUID, a page number stored as outPageNo, and lists of ReadBookLogBean and
 * ReadResLogBean entries for one book.
 */
package com.syviria.oldapp.dreambook.model;

import java.util.List;

public class ReadLogLocalBean {
    private String bookGuid;
    private String outPageNo;
    /**
     * Both lists start null, and the setters keep the caller's list reference rather than a copy
     * of its contents.
     */
    private List<ReadBookLogBean> readBookLogs;
    private List<ReadResLogBean> readResLogs;

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public String getOutPageNo() {
        return outPageNo;
    }

    public void setOutPageNo(String outPageNo) {
        this.outPageNo = outPageNo;
    }

    public List<ReadBookLogBean> getReadBookLogs() {
        return readBookLogs;
    }

    public void setReadBookLogs(List<ReadBookLogBean> readBookLogs) {
        this.readBookLogs = readBookLogs;
    }

    public List<ReadResLogBean> getReadResLogs() {
        return readResLogs;
    }

    public void setReadResLogs(List<ReadResLogBean> readResLogs) {
        this.readResLogs = readResLogs;
    }
}
