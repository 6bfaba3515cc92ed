/*
 * Records the book GUID, page number, resource number and total resource count for one resource
 * log entry; toString lists all four, with the string fields quoted.
 */
package com.syviria.oldapp.dreambook.model;

public class ReadResLogBean {
    private String bookGuid;
    private String pageNo;
    private String resourceNo;
    /**
     * An int that stays 0 until set, while the string fields stay null and print as null in
     * toString.
     */
    private int resourceTotalNum;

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

    public String getResourceNo() {
        return resourceNo;
    }

    public void setResourceNo(String resourceNo) {
        this.resourceNo = resourceNo;
    }

    public int getResourceTotalNum() {
        return resourceTotalNum;
    }

    public void setResourceTotalNum(int resourceTotalNum) {
        this.resourceTotalNum = resourceTotalNum;
    }

    @Override
    public String toString() {
        return "ReadResLogBean{" +
                "bookGuid='" + bookGuid + '\'' +
                ", pageNo='" + pageNo + '\'' +
                ", resourceNo='" + resourceNo + '\'' +
                ", resourceTotalNum=" + resourceTotalNum +
                '}';
    }
}
