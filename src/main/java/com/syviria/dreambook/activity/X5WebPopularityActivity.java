/*
 * Shows the invite page in an X5WebView, with the URL configured differently for logged-in and
 * logged-out users and a BASE script bridge attached. A logged-out user sees a login dialog when
 * the page opens, and again on every activity result while still logged out. After login, request
 * code 1 passes the user id, device id and channel id to the page's hasLogin function, and request
 * code 2 calls its addMxb function. Back walks web history, and the WebView is destroyed with the
 * activity.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

public class X5WebPopularityActivity extends Activity {
	private X5WebView webView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_web_popularity);
		enableHardwareAcceleration();
		initWebView();
	}

	/**
	 * 开启硬件加速
	 */
	private void enableHardwareAcceleration() {
		try {
			// Build.VERSION.SDK is the API level as a string; API 11 is the first with hardware
			// acceleration, and any parse failure is ignored.
			int version = Integer.parseInt(Build.VERSION.SDK);
			if (version >= 11) {
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}
	}

	private void initWebView() {
		webView = (X5WebView) findViewById(R.id.x5_webview);
		boolean login = MethodUtil.getInstance().isUserLogin(this);
		String inviteUrl = URLS.URL_INVITE;
		if (login) {
			inviteUrl = UrlConfig.userLoginConfig(inviteUrl, true);
		} else {
			MaterialDialogUtil.showLoginDialog(this, 1, getString(R.string.need_login_share));
			inviteUrl = UrlConfig.userNoLoginConfig(inviteUrl);
		}
		// The bridge is added before the page loads, so scripts on that page can see BASE.
		webView.addJsInterface(new BaseForJs(this), "BASE");
		webView.loadWebUrl(inviteUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			MaterialDialogUtil.showLoginDialog(this, 1, getString(R.string.need_login_share));
		} else {
			// 登录成功回调
			if (1 == requestCode) {
				int uId = MXRDBManager.getInstance(MainApplication.getContext()).getLoginUserID();
				String deviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getContext(), String.valueOf(uId));
				String channelId = ((MainApplication) MainApplication.getContext()).getChannelId();
				StringBuffer info = new StringBuffer();
				// Joined with commas, so user 7 gives "7,deviceId,channelId", passed as one quoted
				// string to hasLogin.
				info.append(uId).append(",").append(deviceId).append(",").append(channelId);
				webView.loadWebUrl("javascript:hasLogin(\"" + info.toString() + "\")");
			} else if (2 == requestCode) {
				webView.loadWebUrl("javascript:addMxb()");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回键且当前webview可以后退时，webview回退页面
			if (webView != null && webView.canGoBackPage()) {
				webView.goBackPage();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is released before super.onDestroy.
		if (webView != null) {
			webView.destroyWebView();
		}
		super.onDestroy();
	}

}
