/*
 * Holds one reply to a comment, or the deletion of one, while it waits in the local cache file and
 * when it goes to the server. toString writes every field as a JSON object whose keys
 * CollectionParamsHelper.parseUserComment reads back, so the two must keep the same key names. Ids
 * and flags are plain ints, so an unset one is 0 here and again after reading back.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 对评论的回复(或删除回复)操作: 离线时存到本地文件, 联网后上传. operateType 16 回复, 17 删除
 */
public class UserCommentContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mCommentID;
    private int mReplayID;
    private String mContent;
    private String mNickname;
    private String mOldNickname;
    private int mLoginUserId;
    private int mReplayUserID;
    private int mStatus;
    private int mVipFlag;
    /**
     * Per the class note, 16 marks a reply and 17 a deletion; this class stores any value
     * unchanged.
     */
    private int mOperateType;
    private String mClientUuid;
    private String mFromWhere;
    /**
     * True while the reply exists only in the local file; it is written into the JSON too, so it
     * survives the round trip through the cache.
     */
    private boolean mCache;

    public int getCommentID() {
        return mCommentID;
    }

    public void setCommentID(int commentID) {
        mCommentID = commentID;
    }

    public int getReplayID() {
        return mReplayID;
    }

    public void setReplayID(int replayID) {
        mReplayID = replayID;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public void setOldNickname(String oldNickname) {
        mOldNickname = oldNickname;
    }

    public int getLoginUserId() {
        return mLoginUserId;
    }

    public void setLoginUserId(int loginUserId) {
        mLoginUserId = loginUserId;
    }

    public void setReplayUserID(int replayUserID) {
        mReplayUserID = replayUserID;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getVipFlag() {
        return mVipFlag;
    }

    public void setVipFlag(int vipFlag) {
        mVipFlag = vipFlag;
    }

    public int getOperateType() {
        return mOperateType;
    }

    public void setOperateType(int operateType) {
        mOperateType = operateType;
    }

    public String getClientUuid() {
        return mClientUuid;
    }

    public void setClientUuid(String clientUuid) {
        mClientUuid = clientUuid;
    }

    /**
     * 发出这个回复的界面
     */
    public String getFromWhere() {
        return mFromWhere;
    }

    public void setFromWhere(String fromWhere) {
        mFromWhere = fromWhere;
    }

    /**
     * 还没上传(存在本地)
     */
    public boolean isCache() {
        return mCache;
    }

    public void setCache(boolean cache) {
        mCache = cache;
    }

    /**
     * The reply as a JSON object (keys as in CollectionParamsHelper.parseUserComment), the form the
     * reply cache file keeps.
     */
    @Override
    public String toString() {
        org.json.JSONObject obj = new org.json.JSONObject();
        // On Android's org.json, putting a null string removes the key, so a null content or
        // nickname is simply absent and parseUserComment's optString(key, null) turns it back into
        // null.
        try {
            obj.put("commentId", mCommentID);
            obj.put("replayId", mReplayID);
            obj.put("content", mContent);
            obj.put("nickname", mNickname);
            obj.put("oldNickname", mOldNickname);
            obj.put("loginUserId", mLoginUserId);
            obj.put("replayUserId", mReplayUserID);
            obj.put("status", mStatus);
            obj.put("vipFlag", mVipFlag);
            obj.put("operateType", mOperateType);
            obj.put("clientUuid", mClientUuid);
            obj.put("fromWhere", mFromWhere);
            obj.put("cache", mCache);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
