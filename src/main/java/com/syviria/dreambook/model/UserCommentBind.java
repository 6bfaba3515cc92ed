/*
 * Pairs a reply's local client id with the reply id the server assigned after upload.
 */
package com.syviria.dreambook.model;

/**
 * 回复上传后的对应: 本地 id(BPClientId) 和服务器给的回复 id(BPCId)
 */
public class UserCommentBind {
    private int mBPCId;
    private String mBPClientId;

    public void setBPCId(int bPCId) {
        mBPCId = bPCId;
    }

    public void setBPClientId(String bPClientId) {
        mBPClientId = bPClientId;
    }
}
