/*
 * Carries only a coupon id, fixed by the constructor because no setter exists.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 这张 VIP 优惠券领到了
 */
public class VipCoupon {
    private int mCouponId;

    public VipCoupon(int couponId) {
        mCouponId = couponId;
    }

    public int getCouponId() {
        return mCouponId;
    }
}
