/*
 * Private message contact with a user id, a name and an icon; all three are fixed in the
 * constructor.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 私信好友: 用户 id、名字和头像
 */
public class Friend {
    private int mUserId;
    private String mUserName;
    private String mUserIcon;

    public Friend(int userId, String userName, String userIcon) {
        mUserId = userId;
        mUserName = userName;
        mUserIcon = userIcon;
    }

    /**
     * getmUserName and getUserName both return the same name field.
     */
    public int getmUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getUserIcon() {
        return mUserIcon;
    }
}
