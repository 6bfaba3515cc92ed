/*
 * Pairs a comment's client-side id string with the integer id the server gave it after upload.
 */
package com.syviria.dreambook.model;

/**
 * 评论上传后的对应: 本地 id(BCClientId) 和服务器给的评论 id(BCId)
 */
public class BookCommentBind {
    private String mBCClientId;
    /**
     * Stays 0 until setBCId is called.
     */
    private int mBCId;

    public String getBCClientId() {
        return mBCClientId;
    }

    public void setBCClientId(String bCClientId) {
        mBCClientId = bCClientId;
    }

    public int getBCId() {
        return mBCId;
    }

    public void setBCId(int bCId) {
        mBCId = bCId;
    }
}
