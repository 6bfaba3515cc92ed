/*
 * Bus event whose values are set after construction through setters. Fields that are never set
 * keep their defaults of 0, false or null, so receivers see defaults for anything the sender did
 * not set.
 */
package com.syviria.dreambook.model;

import android.content.Intent;

/**
 * 事件: 登录等操作的结果, 开始取信息, 刷新私信红点
 */
public class MyOttoEvent {
    /**
     * 操作类型, 1 登录
     */
    private int mOperateType;
    /**
     * Defaults to false, so an event that never calls setSuccess reads as a failure.
     */
    private boolean mSuccess;
    /**
     * 还需要更新的地方, 如 "LOGIN_FROM_MESSAGE_CENTER"
     */
    private String mUpdateOther;
    /**
     * 登录送梦想币: 1 注册, 2 第三方登录
     */
    private int mGetCoinType;
    private boolean mStartGetInfo;
    /**
     * Written by setRefreshInnerLetterRedDot and read by isRefreshRedDot, even though the names
     * differ.
     */
    private boolean mRefreshRedDot;
    private Intent mIntent;

    public int getOperateType() {
        return mOperateType;
    }

    public void setOperateType(int operateType) {
        mOperateType = operateType;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public String getUpdateOther() {
        return mUpdateOther;
    }

    public int getGetCoinType() {
        return mGetCoinType;
    }

    public boolean isStartGetInfo() {
        return mStartGetInfo;
    }

    public void setStartGetInfo(boolean startGetInfo) {
        mStartGetInfo = startGetInfo;
    }

    /**
     * 私信已读, 刷新红点
     */
    public boolean isRefreshRedDot() {
        return mRefreshRedDot;
    }

    public void setRefreshInnerLetterRedDot(boolean refresh) {
        mRefreshRedDot = refresh;
    }

    public void setmIntent(Intent intent) {
        mIntent = intent;
    }
}
