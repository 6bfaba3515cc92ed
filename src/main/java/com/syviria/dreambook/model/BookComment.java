package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍评论: 内容、星级、发表人、时间、点赞和回复; 也作为新发表评论的事件(fromWhere 标明发出的界面, cache 为还没上传)
 */
public class BookComment {
    private String mBookGUID;
    private int mCommentID;
    private String mClientUuid;
    private String mContent;
    private int mStarNum;
    private String mNickname;
    private int mUserID;
    private String mUserAvatar;
    private long mTime;
    private int mZanCount;
    private boolean mZan;
    private int mCommentCount;
    private ArrayList<UserCommentContent> mCommentReplyList;
    private int mOperateType;
    private int mStatus;
    private int mVipFlag;
    private int mLoginUserId;
    private String mLoginUserName;
    private String mFromWhere;
    private boolean mCache;

    public String getBookGUID() {
        return mBookGUID;
    }

    public void setBookGUID(String bookGUID) {
        mBookGUID = bookGUID;
    }

    public int getCommentID() {
        return mCommentID;
    }

    public void setCommentID(int commentID) {
        mCommentID = commentID;
    }

    public String getClientUuid() {
        return mClientUuid;
    }

    public void setClientUuid(String clientUuid) {
        mClientUuid = clientUuid;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getStarNum() {
        return mStarNum;
    }

    public void setStarNum(int starNum) {
        mStarNum = starNum;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int userID) {
        mUserID = userID;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        mUserAvatar = userAvatar;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public int getZanCount() {
        return mZanCount;
    }

    public void setZanCount(int zanCount) {
        mZanCount = zanCount;
    }

    public boolean isZan() {
        return mZan;
    }

    public void setZan(boolean zan) {
        mZan = zan;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public ArrayList<UserCommentContent> getCommentReplyList() {
        return mCommentReplyList;
    }

    public void setCommentReplyList(ArrayList<UserCommentContent> commentReplyList) {
        mCommentReplyList = commentReplyList;
    }

    public int getOperateType() {
        return mOperateType;
    }

    public void setOperateType(int operateType) {
        mOperateType = operateType;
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

    public int getLoginUserId() {
        return mLoginUserId;
    }

    public void setLoginUserId(int loginUserId) {
        mLoginUserId = loginUserId;
    }

    public String getLoginUserName() {
        return mLoginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        mLoginUserName = loginUserName;
    }

    public String getFromWhere() {
        return mFromWhere;
    }

    public void setFromWhere(String fromWhere) {
        mFromWhere = fromWhere;
    }

    public boolean isCache() {
        return mCache;
    }

    public void setCache(boolean cache) {
        mCache = cache;
    }

}
