package com.syviria.oldapp.dreambook.activity.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.X5WebCouponCenterActivity;

/**
 * The "BASE" object the app's web pages call. A page can put a button in the screen's bar
 * (showRightBtn: its text and the page function the button calls) and ask for the login screen;
 * the login answers the hosting screen as request LOGIN_REQUEST, which then hands the page the
 * signed-in user (javascript:hasLogin).
 */
public class BaseForJs {

    public static final int LOGIN_REQUEST = 1;

    private final Context mContext;
    private final X5WebCouponCenterActivity.IChangeX5Url mChangeX5Url;

    public BaseForJs(Context context) {
        this(null, context);
    }

    public BaseForJs(X5WebCouponCenterActivity.IChangeX5Url changeX5Url, Context context) {
        this.mChangeX5Url = changeX5Url;
        this.mContext = context;
    }

    @JavascriptInterface
    public void showRightBtn(final String text, final String funName) {
        if (mChangeX5Url == null || !(mContext instanceof Activity)) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChangeX5Url.showRightBtn(text, funName);
            }
        });
    }

    @JavascriptInterface
    public void goLogin() {
        Intent intent = new Intent(mContext, MobileQuickLoginActivity.class);
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, LOGIN_REQUEST);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
