/*
 * Hosts a web page listing categories and lets that page's script call back into native screens.
 * Two script objects are registered: a shared "BASE" helper and this activity as "category", whose
 * goToBookCategory and goToPublisher parse a JSON string and navigate through ARouter. The web
 * view also reports page start and finish, which this class turns into showing and hiding a
 * loading dialog. Back first steps back through the web history.
 */
package com.syviria.bookhome.activity;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.present.ShowFirstGiftPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class BookClassifyWebActivity extends BaseActivity<ShowFirstGiftPresenter> implements X5WebView.X5WebViewInterface {

	protected X5WebView webLayout;

	//页面loading
	private LoadingDialog loadingDialog;
	@Override
	public int initView(Bundle savedInstanceState) {
		return R.layout.activity_book_classify_web;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		webLayout = (X5WebView) findViewById(R.id.webLayoutFinal);
		// Both interfaces are registered before loadUrl so the page's script can find "BASE" and
		// "category" as soon as it runs.
		webLayout.addJavascriptInterface(new BaseForJs(context), "BASE");
		//给WebView添加js交互方法
		webLayout.addJavascriptInterface(this, "category");
		webLayout.setX5WebViewInterface(this);
		// The category path is appended to the configured base URL, and the result goes through
		// userLoginConfig with true before it is loaded.
		String URL = UrlConfig.userLoginConfig(URLS.ACTIVATION_URL+"/vue/#/category",true);
		webLayout.loadUrl(URL);
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first and leaves the activity only from the first page.
		if (webLayout.canGoBack()) {
			webLayout.goBack();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public ShowFirstGiftPresenter obtainPresenter() {
		return new ShowFirstGiftPresenter(context);
	}


	/**
	 * js交互
	 */
	@JavascriptInterface
	public void goToBookCategory(String tag) {
		try {
			// optString and optInt fall back to "" and 0 when keys are missing, so only malformed
			// JSON stops navigation here; for example {"name":"X"} navigates with tagId 0.
			JSONObject jsonObject = new JSONObject(tag);
			String name = jsonObject.optString("name");
			int tagID = jsonObject.optInt("tagID");

			// navigation(this, 1) starts the screen for a result with request code 1.
			ARouter.getInstance().build("/oldApp/ClassificationDetailNewActivity")
					.withInt("tagId",tagID)
					.withString("tagName",name)
					.withInt("download_source_type", 4)
					.navigation(this,1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void goToPublisher(String tag) {
		try {
			JSONObject jsonObject = new JSONObject(tag);
			// Unlike goToBookCategory, getString throws when "name" is missing, so the route is
			// skipped and the exception is only printed.
			String name = jsonObject.getString("name");
			int itemID = jsonObject.optInt("itemID");
			// "logo" is required; a missing value aborts navigation
			jsonObject.getString("logo");
			ARouter.getInstance().build("/bookCity/AllBookPageActivity")
					.withString("tempName",name)
					.withInt("tempId",itemID)
					.navigation();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 网页开始加载，显示loading
	 */
	@Override
	public void onPageLoading() {
		if( loadingDialog == null){
			// One dialog instance is reused, and isAdded stops repeated page-start callbacks from
			// showing it twice.
			loadingDialog = LoadingDialog.newInstance();
		}
		if(!loadingDialog.isAdded()){
			loadingDialog.show(getSupportFragmentManager(),"loading");
		}
	}

	/**
	 * 网页整个加载完成
	 */
	@Override
	public void onPageFinished() {
		if(loadingDialog != null && loadingDialog.getShowsDialog()){
			loadingDialog.dismissAllowingStateLoss();
		}
	}
}
