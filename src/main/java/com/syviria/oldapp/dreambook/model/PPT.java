/*
 * PPT action carrying the id of its slide resource.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * PPT 动作: 课件资源 id
 */
public class PPT extends BaseAction {
    private String mPPTID;

    public String getmPPTID() {
        return mPPTID;
    }

    public void setmPPTID(String mPPTID) {
        this.mPPTID = mPPTID;
    }
}
