package com.syviria.oldapp.dreambook.activity.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.model.CouponModel;

/**
 * The "COUPONS" object of the coupon centre page: using a coupon opens the books or zone it is
 * good for, as the coupon lists of the app do (CouponManager.skipSpecialPage).
 */
public class CouponForJs {

    private final Activity mActivity;

    public CouponForJs(Activity activity) {
        this.mActivity = activity;
    }

    /** couponJson: the coupon as the page holds it (the fields of CouponModel). */
    @JavascriptInterface
    public void useCoupon(String couponJson) {
        final CouponModel coupon;
        try {
            coupon = new Gson().fromJson(couponJson, CouponModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (coupon == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CouponManager.skipSpecialPage(mActivity, coupon);
            }
        });
    }
}
