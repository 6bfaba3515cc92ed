/*
 * onCreate sets the title, the optional share button and the WebView, loads the page and marks the
 * result OK straight away. onBackPressed walks back through the page's own history before leaving.
 * onDestroy releases the WebView.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Shows one message, notice, banner or ad page ("MessageUrl") under its title ("mTitleName" or
 * "MessageTitle"). With "shareTitle" the page can be shared. Leaving it tells the caller the
 * message was read (RESULT_OK); opened from the launch screen ("isFromLaunch"), leaving goes on
 * to the main screen.
 */
@Route(path = "/oldApp/MessagePushContentActivity")
public class MessagePushContentActivity extends ToolbarActivity {

    private WebView mWebView;
    private boolean mIsFromLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_push_content);
        Intent intent = getIntent();
        mIsFromLaunch = intent.getBooleanExtra("isFromLaunch", false);
        String title = intent.getStringExtra("mTitleName");
        // An empty mTitleName falls back to MessageTitle; with neither, the title is empty.
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra("MessageTitle");
        }
        if (mToolbar != null) {
            mToolbar.setTitle(title == null ? "" : title);
        }
        final String url = intent.getStringExtra("MessageUrl");
        final String shareTitle = intent.getStringExtra("shareTitle");
        TextView shareView = (TextView) findViewById(R.id.tv_message_share);
        // The share button needs both a non-null shareTitle and a URL; an empty but present
        // shareTitle still shows it and shares under the app name.
        if (shareTitle != null && !TextUtils.isEmpty(url)) {
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnekeyShare oks = new OnekeyShare();
                    oks.setTitle(TextUtils.isEmpty(shareTitle) ? getString(R.string.app_name) : shareTitle);
                    // The shared text is the page URL itself.
                    oks.setText(url);
                    oks.show(MessagePushContentActivity.this, true);
                }
            });
        } else {
            shareView.setVisibility(View.GONE);
        }
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_message_loading);
        mWebView = (WebView) findViewById(R.id.wv_message_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Scripts in the page can call into BaseForJs through the global name BASE.
        mWebView.addJavascriptInterface(new BaseForJs(this), "BASE");
        // A plain WebViewClient keeps links the page follows inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once progress reaches 100 and reappears for each new load.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // Without a URL the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        // Set on open, so any way out reports the message as read.
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        // When opened from the launch screen, the main screen is started before this one finishes.
        if (mIsFromLaunch) {
            startActivity(new Intent(this, MainManageActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroyed here so the WebView's resources are released with the screen.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
