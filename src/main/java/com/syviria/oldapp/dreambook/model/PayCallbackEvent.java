/*
 * Event object carrying the payment result; it reads false until it is set.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 支付结果
 */
public class PayCallbackEvent {
    private boolean mPaySucceed;

    public boolean isPaySucceed() {
        return mPaySucceed;
    }

    public void setPaySucceed(boolean paySucceed) {
        mPaySucceed = paySucceed;
    }
}
