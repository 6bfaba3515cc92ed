package com.syviria.oldapp.dreambook.activity.jsinterface;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The "SHARE" object of the article pages: the page hands its title, text and address and the
 * share panel opens with them.
 */
public class JsShare {

    private final Activity mActivity;

    public JsShare(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void share(final String title, final String text, final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setTitle(title);
                oks.setText(TextUtils.isEmpty(url) ? text : text + " " + url);
                oks.show(mActivity, true);
            }
        });
    }
}
