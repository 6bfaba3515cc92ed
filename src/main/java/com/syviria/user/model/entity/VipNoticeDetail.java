/*
 * Holds one gift of a plan, as listed in VipActivityNotice and VipPrice. It must be Serializable
 * because both of those classes are, and serialising them also writes their gift lists. awardNum
 * is an int that reads 0 when unset.
 */
package com.syviria.user.model.entity;

/**
 * A gift that comes with a VIP plan: its type (1 a book, other goods), name and image.
 */
public class VipNoticeDetail implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private int awardType;
    private String awardName;
    private String awardImage;
    private int awardNum;

    public int getAwardType() {
        return awardType;
    }

    public void setAwardType(int awardType) {
        this.awardType = awardType;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardImage() {
        return awardImage;
    }

    public void setAwardImage(String awardImage) {
        this.awardImage = awardImage;
    }

    public int getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(int awardNum) {
        this.awardNum = awardNum;
    }
}
