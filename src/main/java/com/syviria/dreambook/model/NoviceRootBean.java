/*
 * Serializable bean for one reply, with field names matching its getters and setters. Every field
 * is a plain string except the int read flag, which defaults to 0.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 新手引导帖的一条回复: 回复内容、回复人和时间, 是否已读(1)
 */
public class NoviceRootBean implements Serializable {
    /**
     * Fixed at 1 so that copies serialized earlier still load after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String replyerName;
    private String replyerIcon;
    private String replyTime;
    /**
     * Values other than the read marker pass through unchanged; nothing here maps them.
     */
    private int isRead;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyerName() {
        return replyerName;
    }

    public void setReplyerName(String replyerName) {
        this.replyerName = replyerName;
    }

    public String getReplyerIcon() {
        return replyerIcon;
    }

    public void setReplyerIcon(String replyerIcon) {
        this.replyerIcon = replyerIcon;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
