package com.syviria.dreambook.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;

/**
 * The "adSwingEgg" object of the swing-egg page: the page sends the visitor to log in (request
 * code 1, answered with the page's hasLogin), to top up dream coins (request code 2, answered with
 * addMxb) or to the detail of the book the egg gave.
 */
public class AdSwingEggHandler {

    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_ADD_MXB = 2;

    private final Activity activity;

    public AdSwingEggHandler(AgentWeb agentWeb, Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void goLogin() {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
    }

    @JavascriptInterface
    public void goRecharge() {
        activity.startActivityForResult(new Intent(activity, RechargeActivity.class), REQUEST_ADD_MXB);
    }

    @JavascriptInterface
    public void openBookDetail(String bookGUID) {
        if (TextUtils.isEmpty(bookGUID)) {
            return;
        }
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("bookGUID", bookGUID);
        activity.startActivity(intent);
    }
}
