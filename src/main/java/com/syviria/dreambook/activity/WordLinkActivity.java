/*
 * Shows a message link in an AgentWeb browser under a toolbar titled "详情". onCreate appends the
 * app id to the "MessageUrl" extra, builds the AgentWeb with the two pass-through clients and a
 * WebLayout, and loads the URL. It then turns off pull-to-refresh on the layout that wraps the
 * WebView. Back, from the toolbar or the key, steps through web history before closing.
 */
package com.syviria.dreambook.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.syviria.oldapp.dreambook.activity.WebLayout;
import com.just.agentweb.DefaultWebClient;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;

public class WordLinkActivity extends AppCompatActivity {

	protected AgentWeb agentWeb;
	private LinearLayout container;

	private String url;
	Toolbar toolbar;

	// 网页加载相关的回调
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return super.shouldOverrideUrlLoading(view, request);
		}

		// Overrides onPageStarted without calling super, so the default start handling is skipped.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
	};
	@Override
	public void onBackPressed() {
		// agentWeb.back() returns false when there is no page to go back to, and only then does
		// the activity close.
		if (!agentWeb.back()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_test);
		container = (LinearLayout) this.findViewById(R.id.container);
		toolbar=(Toolbar)this.findViewById(R.id.toolbar);
		toolbar.setVisibility(View.VISIBLE);
		toolbar.setTitle("详情");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toolbar arrow goes through onBackPressed, so it behaves like the back key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		String url = getIntent().getStringExtra("MessageUrl");
		// The id is added with "&", assuming the extra already holds a query string; a missing
		// extra makes the StringBuilder constructor throw NullPointerException.
		StringBuilder buffer = new StringBuilder(url);
		buffer.append("&appId=");
		buffer.append(MXRConstant.MXR_APPID);
		this.url = buffer.toString();
		// Inserts the web view into the container at index 1. Failing main-frame loads show
		// agentweb_error_page, and links to other apps ask the user first.
		agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, 1,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(chromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout(this))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(this.url);
		// The cast relies on WebLayout wrapping the WebView in a TwinklingRefreshLayout; all its
		// pull, load-more and overscroll behaviour is switched off.
		TwinklingRefreshLayout parent = (TwinklingRefreshLayout) agentWeb.getWebCreator().getWebView().getParent();
		parent.setNestedScrollingEnabled(false);
		parent.setEnableOverScroll(false);
		parent.setEnableLoadmore(false);
		parent.setEnableRefresh(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
