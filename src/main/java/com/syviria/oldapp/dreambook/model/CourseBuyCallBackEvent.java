/*
 * Event object carrying whether a course payment succeeded; it is false until set.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 课程购买(支付)结果
 */
public class CourseBuyCallBackEvent {
    private boolean mPaySuccess;

    public boolean getPaySuccess() {
        return mPaySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        mPaySuccess = paySuccess;
    }
}
