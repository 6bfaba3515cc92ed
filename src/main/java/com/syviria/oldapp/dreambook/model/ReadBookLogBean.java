/*
 * Records the book GUID, page number, reading duration and total page count for one reading log
 * entry; toString lists all four.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.mcl.Log;

public class ReadBookLogBean {
    private String bookGuid;
    private String pageNo;
    private int readDuration;
    private int totalPageNum;

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public int getReadDuration() {
        return readDuration;
    }

    public void setReadDuration(int readDuration) {
        this.readDuration = readDuration;
        // Logs the whole entry each time the duration is set. Fields set after this call are
        // missing from that log line, so set the others first to see them.
        Log.i("outPageNo", toString());
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    @Override
    public String toString() {
        return "ReadBookLogBean{" +
                "bookGuid='" + bookGuid + '\'' +
                ", pageNo='" + pageNo + '\'' +
                ", readDuration=" + readDuration +
                ", totalPageNum=" + totalPageNum +
                '}';
    }
}
