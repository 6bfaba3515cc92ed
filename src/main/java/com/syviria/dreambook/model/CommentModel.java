/*
 * Parses JSON records that combine message, comment, book, dynamic and notice fields into flat
 * Serializable beans. parseItem copies each JSON key into the public field of the same name, with
 * one renamed key. parseList maps a JSONArray through parseItem and drops entries that are not
 * objects. The fields are public and also have getters and setters, so code may read or write them
 * either way, and both reach the same storage.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentModel implements Serializable {

    /**
     * Every int field below holds the raw server value; nothing here checks ranges or maps codes
     * to meanings.
     */
    public int msgId;
    public int type;
    public int msgType;
    public int bookStar;
    /**
     * replayerID and replierUserId are read from two different keys and stored separately; neither
     * one is derived from the other.
     */
    public int replayerID;
    public int commentId;
    public int status;
    /**
     * The only long id. It is read with getLong, so values above Integer.MAX_VALUE are kept
     * intact.
     */
    public long dynamicId;

    /**
     * readStatus has a getter and a setter, while replyMessageID and replierUserId are reached
     * only through their public fields.
     */
    public int readStatus;
    public int replyMessageID;
    public int replierUserId;

    public String content;
    /**
     * 回复者的昵称
     */
    public String replyerNickName;
    /**
     * 被评论的评论，取自 "replyContent"
     */
    public String replyedContent;
    /**
     * Kept as the raw string from the server; no date parsing is done here.
     */
    public String replyTime;
    public String bookGUID;
    public String bookImage;
    public String bookName;
    public String userIcon;
    /**
     * 来自web的url
     */
    public String detailUrl;
    /**
     * 动态的名称
     */
    public String dynamicName;
    /**
     * dynamicUserName has no accessor methods and is read and written through the public field.
     */
    public String dynamicImage;
    public String dynamicUserName;
    public String myReplyToOtherName;
    /**
     * 通知的标题
     */
    public String noticeName;

    /**
     * Returns null for null input. Otherwise it builds a new model and reads each field from its
     * key, so a later key rename only needs a change here. Only replyedContent reads a key under a
     * different name.
     */
    public static CommentModel parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommentModel model = new CommentModel();
        model.msgId = JsonHelper.getInt(json, "msgId");
        model.type = JsonHelper.getInt(json, "type");
        model.msgType = JsonHelper.getInt(json, "msgType");
        model.bookStar = JsonHelper.getInt(json, "bookStar");
        model.replayerID = JsonHelper.getInt(json, "replayerID");
        model.commentId = JsonHelper.getInt(json, "commentId");
        model.status = JsonHelper.getInt(json, "status");
        // Read as long to match the field type; the other ids go through getInt.
        model.dynamicId = JsonHelper.getLong(json, "dynamicId");
        model.readStatus = JsonHelper.getInt(json, "readStatus");
        model.replyMessageID = JsonHelper.getInt(json, "replyMessageID");
        model.replierUserId = JsonHelper.getInt(json, "replierUserId");

        model.content = JsonHelper.getString(json, "content");
        model.replyerNickName = JsonHelper.getString(json, "replyerNickName");
        model.replyedContent = JsonHelper.getString(json, "replyContent");
        model.replyTime = JsonHelper.getString(json, "replyTime");
        model.bookGUID = JsonHelper.getString(json, "bookGUID");
        model.bookImage = JsonHelper.getString(json, "bookImage");
        model.bookName = JsonHelper.getString(json, "bookName");
        model.userIcon = JsonHelper.getString(json, "userIcon");
        model.detailUrl = JsonHelper.getString(json, "detailUrl");
        model.dynamicName = JsonHelper.getString(json, "dynamicName");
        model.dynamicImage = JsonHelper.getString(json, "dynamicImage");
        model.dynamicUserName = JsonHelper.getString(json, "dynamicUserName");
        model.myReplyToOtherName = JsonHelper.getString(json, "myReplyToOtherName");
        model.noticeName = JsonHelper.getString(json, "noticeName");

        return model;
    }

    /**
     * A null array returns null and an empty array returns an empty list. An element such as a
     * number inside the array becomes null through optJSONObject and is skipped, so [obj, 5, obj]
     * yields two models in their original order.
     */
    public static List<CommentModel> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<CommentModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CommentModel bean = CommentModel.parseItem(array.optJSONObject(i));
            if (bean != null) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * The getters and setters below only pass values through to the public fields. The setters do
     * not validate, and they accept null for every string.
     */
    public String getBookGUID() {
        return bookGUID;
    }

    public String getBookImage() {
        return bookImage;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookStar() {
        return bookStar;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public long getDynamicId() {
        return dynamicId;
    }

    public String getDynamicImage() {
        return dynamicImage;
    }

    public String getDynamicName() {
        return dynamicName;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMyReplyToOtherName() {
        return myReplyToOtherName;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getReplayerID() {
        return replayerID;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReplyedContent() {
        return replyedContent;
    }

    public String getReplyerNickName() {
        return replyerNickName;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setBookGUID(String bookGUID) {
        this.bookGUID = bookGUID;
    }

    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookStar(int bookStar) {
        this.bookStar = bookStar;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDynamicId(long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setDynamicImage(String dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    public void setDynamicName(String dynamicName) {
        this.dynamicName = dynamicName;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMyReplyToOtherName(String myReplyToOtherName) {
        this.myReplyToOtherName = myReplyToOtherName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setReplayerID(int replayerID) {
        this.replayerID = replayerID;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    /**
     * Writes the field that parseItem fills from the "replyContent" key, so both paths end up in
     * the same place.
     */
    public void setReplyedContent(String replyedContent) {
        this.replyedContent = replyedContent;
    }

    public void setReplyerNickName(String replyerNickName) {
        this.replyerNickName = replyerNickName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
