/*
 * Holds a campaign notice made of a name, two sections that each have a title and text, and three
 * gift lists, one for each plan length. It is Serializable, so a whole notice, gift lists
 * included, can be written out as one object.
 */
package com.syviria.user.model.entity;

/**
 * A VIP campaign notice: its name, two titled paragraphs, and the gifts of each plan length.
 */
public class VipActivityNotice implements java.io.Serializable {
    /**
     * Fixed at 1, so serialised copies stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * The first section is contentTitleOne with contentOne, and the second is contentTitleTwo with
     * contentTwo.
     */
    private String contentTitleOne;
    private String contentOne;
    private String contentTitleTwo;
    private String contentTwo;
    /**
     * The gift lists are declared as ArrayList, a Serializable class, rather than as List, so
     * serialising the notice cannot fail on the list type; any list left unset stays null.
     */
    private java.util.ArrayList<VipNoticeDetail> oneMonthAwardList;
    private java.util.ArrayList<VipNoticeDetail> threeMonthAwardList;
    private java.util.ArrayList<VipNoticeDetail> oneYearAwardList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentTitleOne() {
        return contentTitleOne;
    }

    public void setContentTitleOne(String contentTitleOne) {
        this.contentTitleOne = contentTitleOne;
    }

    public String getContentOne() {
        return contentOne;
    }

    public void setContentOne(String contentOne) {
        this.contentOne = contentOne;
    }

    public String getContentTitleTwo() {
        return contentTitleTwo;
    }

    public void setContentTitleTwo(String contentTitleTwo) {
        this.contentTitleTwo = contentTitleTwo;
    }

    public String getContentTwo() {
        return contentTwo;
    }

    public void setContentTwo(String contentTwo) {
        this.contentTwo = contentTwo;
    }

    public java.util.ArrayList<VipNoticeDetail> getOneMonthAwardList() {
        return oneMonthAwardList;
    }

    public void setOneMonthAwardList(java.util.ArrayList<VipNoticeDetail> oneMonthAwardList) {
        this.oneMonthAwardList = oneMonthAwardList;
    }

    public java.util.ArrayList<VipNoticeDetail> getThreeMonthAwardList() {
        return threeMonthAwardList;
    }

    public void setThreeMonthAwardList(java.util.ArrayList<VipNoticeDetail> threeMonthAwardList) {
        this.threeMonthAwardList = threeMonthAwardList;
    }

    public java.util.ArrayList<VipNoticeDetail> getOneYearAwardList() {
        return oneYearAwardList;
    }

    public void setOneYearAwardList(java.util.ArrayList<VipNoticeDetail> oneYearAwardList) {
        this.oneYearAwardList = oneYearAwardList;
    }
}
