/*
 * Mutable record of whether one hotspot in a book has been read. It is keyed by a record id plus
 * the book GUID and the action id, and the read flag starts false until setIsReaded changes it.
 */
package com.syviria.dreambook.model;

/**
 * 书页上的热点(按钮)是否读过: 记录 id、书 GUID、动作 id
 */
public class HotPoint {
    private int mID;
    private String mGUID;
    private String mActionID;
    private boolean mReaded;

    public int getID() {
        return mID;
    }

    public void setID(int iD) {
        mID = iD;
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String gUID) {
        mGUID = gUID;
    }

    public String getActionID() {
        return mActionID;
    }

    public void setActionID(String actionID) {
        mActionID = actionID;
    }

    public boolean isReaded() {
        return mReaded;
    }

    public void setIsReaded(boolean readed) {
        mReaded = readed;
    }
}
