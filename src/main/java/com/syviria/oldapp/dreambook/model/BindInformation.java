/*
 * Plain holder for one account binding record: the server record id, the user id, the bound login
 * name and the bind type, which is kept as a string.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 账号绑定记录: 服务器记录 id、用户 id、绑定的登录名(手机号等)和绑定类型
 */
public class BindInformation {
    private int mDbId;
    private int mUserId;
    private String mLoginName;
    private String mBindType;

    public int getDbId() {
        return mDbId;
    }

    public void setDbId(int dbId) {
        mDbId = dbId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setLoginName(String loginName) {
        mLoginName = loginName;
    }

    public String getBindType() {
        return mBindType;
    }

    public void setBindType(String bindType) {
        mBindType = bindType;
    }
}
