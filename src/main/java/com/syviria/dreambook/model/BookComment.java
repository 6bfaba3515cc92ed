/*
 * Book comment model that crosses three boundaries: a Parcel for Intents, JSON text through
 * toString, and an event for newly posted comments. writeToParcel and the Parcel constructor must
 * stay in lockstep field by field. toString builds a JSONObject and nests the replies under
 * "replies". Getters and setters store values without checks, so the like count, the reply count
 * and the reply list are never kept in step with each other here.
 */
package com.syviria.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍评论: 内容、星级、发表人、时间、点赞和回复; 也作为新发表评论的事件(fromWhere 标明发出的界面, cache 为还没上传)
 */
public class BookComment implements Parcelable {
    private String mBookGUID;
    private int mCommentID;
    /**
     * A client-side id kept alongside mCommentID; both travel through the Parcel and the JSON.
     */
    private String mClientUuid;
    private String mContent;
    private int mStarNum;
    private String mNickname;
    private int mUserID;
    private String mUserAvatar;
    private long mTime;
    /**
     * Stored independently of mZan, so setZan does not change this count.
     */
    private int mZanCount;
    private boolean mZan;
    /**
     * Separate from mCommentReplyList, so it can differ from the list's size.
     */
    private int mCommentCount;
    /**
     * May be null. toString then omits "replies", and the Parcel carries a null that reads back as
     * null.
     */
    private ArrayList<UserCommentContent> mCommentReplyList;
    private int mOperateType;
    private int mStatus;
    private int mVipFlag;
    private int mLoginUserId;
    private String mLoginUserName;
    private String mFromWhere;
    private boolean mCache;

    public BookComment() {
    }

    // the detail screen hands its first page of comments to BookCommentActivity in an Intent
    @SuppressWarnings("unchecked")
    protected BookComment(Parcel in) {
        mBookGUID = in.readString();
        mCommentID = in.readInt();
        mClientUuid = in.readString();
        mContent = in.readString();
        mStarNum = in.readInt();
        mNickname = in.readString();
        mUserID = in.readInt();
        mUserAvatar = in.readString();
        mTime = in.readLong();
        mZanCount = in.readInt();
        // A boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel; any
        // nonzero byte reads as true.
        mZan = in.readByte() != 0;
        mCommentCount = in.readInt();
        // The reply list comes back as one Serializable, so the cast holds only because
        // writeToParcel wrote this same ArrayList.
        mCommentReplyList = (ArrayList<UserCommentContent>) in.readSerializable();
        mOperateType = in.readInt();
        mStatus = in.readInt();
        mVipFlag = in.readInt();
        mLoginUserId = in.readInt();
        mLoginUserName = in.readString();
        mFromWhere = in.readString();
        mCache = in.readByte() != 0;
    }

    public static final Creator<BookComment> CREATOR = new Creator<BookComment>() {
        @Override
        public BookComment createFromParcel(Parcel in) {
            return new BookComment(in);
        }

        @Override
        public BookComment[] newArray(int size) {
            return new BookComment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; moving or adding a field on
        // one side only corrupts every later read.
        dest.writeString(mBookGUID);
        dest.writeInt(mCommentID);
        dest.writeString(mClientUuid);
        dest.writeString(mContent);
        dest.writeInt(mStarNum);
        dest.writeString(mNickname);
        dest.writeInt(mUserID);
        dest.writeString(mUserAvatar);
        // mTime is the one long field, written with writeLong and read with readLong.
        dest.writeLong(mTime);
        dest.writeInt(mZanCount);
        dest.writeByte((byte) (mZan ? 1 : 0));
        dest.writeInt(mCommentCount);
        // The whole list is serialized at once, so UserCommentContent must be Serializable or this
        // write throws.
        dest.writeSerializable(mCommentReplyList);
        dest.writeInt(mOperateType);
        dest.writeInt(mStatus);
        dest.writeInt(mVipFlag);
        dest.writeInt(mLoginUserId);
        dest.writeString(mLoginUserName);
        dest.writeString(mFromWhere);
        dest.writeByte((byte) (mCache ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
        // Stores the reference, so later edits to the passed list show in this comment.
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

    /**
     * The comment as a JSON object (keys as in CollectionParamsHelper.parseBookComment), the form
     * the comment cache file keeps; its replies are kept under "replies".
     */
    @Override
    public String toString() {
        // Uses org.json. A JSONException from any step is printed, and the object built up to that
        // point is still returned.
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            // A null String field, such as an unset mContent, leaves its key out, because put with
            // a null value removes the name.
            obj.put("bookGuid", mBookGUID);
            obj.put("commentId", mCommentID);
            obj.put("clientUuid", mClientUuid);
            obj.put("content", mContent);
            obj.put("starNum", mStarNum);
            obj.put("nickname", mNickname);
            obj.put("userId", mUserID);
            obj.put("userAvatar", mUserAvatar);
            obj.put("time", mTime);
            obj.put("zanCount", mZanCount);
            obj.put("zan", mZan);
            obj.put("commentCount", mCommentCount);
            obj.put("operateType", mOperateType);
            obj.put("status", mStatus);
            obj.put("vipFlag", mVipFlag);
            obj.put("loginUserId", mLoginUserId);
            obj.put("loginUserName", mLoginUserName);
            obj.put("fromWhere", mFromWhere);
            obj.put("cache", mCache);
            // A null list writes no "replies" key; an empty list writes an empty array.
            if (mCommentReplyList != null) {
                org.json.JSONArray replies = new org.json.JSONArray();
                for (UserCommentContent reply : mCommentReplyList) {
                    // Each reply is parsed back from its own toString. If that text is not a JSON
                    // object, the exception ends the loop and "replies" is left out entirely.
                    replies.put(new org.json.JSONObject(reply.toString()));
                }
                obj.put("replies", replies);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
