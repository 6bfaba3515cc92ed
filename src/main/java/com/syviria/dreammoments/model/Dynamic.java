/*
 * A plain holder for one feed post, filled by OperateJsonObject from JSON and read by the list
 * screens. The detail screen uses the id, the user's own list uses userId, topic pages use topicId
 * and topicName, and each list row uses toString.
 */
package com.syviria.dreammoments.model;

/**
 * A post of the dream-moments feed: who wrote what, when, under which topic.
 */
public class Dynamic {

    /**
     * This id is a long, unlike the int user and topic ids, and DynamicDetailActivity compares it
     * with a long extra.
     */
    private long id;
    private int userId;
    private String userName;
    private String content;
    private String createTime;
    private String topicName;
    private int topicId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    /**
     * The line the feed list shows: "name: content".
     */
    @Override
    public String toString() {
        // Null parts print as empty text, so userName "x" with null content gives "x: ", never
        // "null".
        return (userName == null ? "" : userName) + ": " + (content == null ? "" : content);
    }
}
