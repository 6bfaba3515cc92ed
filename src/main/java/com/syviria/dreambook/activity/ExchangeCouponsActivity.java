/*
 * Hosts a WebView page for redeeming coupons or, when the "type" extra is 1, an exchange channel.
 * The page URL is built from the logged-in user ID and device ID and loaded with extra request
 * headers. onCreate reads the extras, builds the URL and headers, configures and loads the
 * WebView, then registers JavaScript bridge objects that the page's scripts call back into. The
 * exchange bridge turns redeemed books into download records and paused queue items, and stores
 * their GUIDs in pendingBookGuids. The download bridge later starts those downloads and returns to
 * the main screen. Channel mode requires login, and a successful login reloads the page and marks
 * its history for clearing.
 */
package com.syviria.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.image.PurchaseManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.IntentUtils;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ExchangeCouponsActivity extends ToolbarActivity implements
		OnClickListener {

	/** 兑换优惠券 */
	private WebView webView;
	/** 请求头参数 */
	private Map<String, String> extraHeaders;
	/**优惠券的URL地址*/
	private String url = "";
	/**显示正在请求的动画布局*/
	private RelativeLayout loadingLayout;
	/**用户的ID*/
	private int userId = 0;
	/**防止按钮重复点击的时间*/
	private long lastClickTime = 0;
	/**用户设备ID*/
	private String deviceId;
	/**是兑换优惠券,还是兑换通道,类型为1为兑换通道*/
	private int type = 0;
	/** 用于登录跳转返回的code */
	private final int loginRequestCode = 2;

	//控制是否清除WebView的历史记录(当登陆后需要清除)
	private int needClearHistory;

	/**M币数量*/
	private int coinNum;
	/**
	 * The order matters: readIntentExtras sets type before buildUrl and setToolbarTitle branch on
	 * it, and initViews loads the url and extraHeaders that initUserAndHeaders prepares.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_coupons_layout);

		readIntentExtras();
		initUserAndHeaders();
		initViews();
		bindJavascriptInterfaces();
	}

	/**
	 * The user ID is read first because the device ID lookup is keyed by its string form, and
	 * buildUrl needs both values.
	 */
	private void initUserAndHeaders() {
		userId = MXRDBManager.getInstance(this).getLoginUserID();
		deviceId = DBUserManager.getInstance().getDeviceId(this,String.valueOf(userId));
		buildUrl();
		extraHeaders = RequestHelper.getHeader();
	}

	/**
	 * Type 0 uses the coupon URL and type 1 the channel URL; any other type leaves url at its
	 * empty default. For example, user 42 gives "...&user_id=42&device_id=<id>&os_type=android".
	 * requireLogin only shows a dialog and returns, so the channel URL is built with the ID read
	 * before login, and onActivityResult rebuilds it after a successful login.
	 */
	private void buildUrl() {
		if(type==0){
			url = URLS.USER_COUPON_URL+"&user_id="+userId+"&device_id="+deviceId+"&os_type=android";
		}else if(type==1){
			requireLogin();
			url = URLS.USER_CHANNEL_URL+"&user_id="+userId+"&device_id="+deviceId+"&os_type=android";
		}

		MXRDebug.print(url);
	}

	private void initViews() {
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toolbar arrow follows the same rule as the back key: go back in WebView
				// history first, otherwise leave the screen.
				goBackOrFinish();
			}
		});

		loadingLayout = (RelativeLayout)findViewById(R.id.rl_loading);
		// The overlay stays visible until CouponChromeClient reports progress 100.
		loadingLayout.setVisibility(View.VISIBLE);

		setToolbarTitle();
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(PluginState.ON);
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// The cache mode is chosen before the first loadUrl so that the initial load already uses
		// it.
		configureCache();
		webView.loadUrl(url, extraHeaders);
	}

	/**
	 * Does nothing when a user is logged in. Otherwise it shows a dialog whose positive button
	 * opens LoginActivity for a result under loginRequestCode, and whose negative button closes
	 * this screen. A cancelled login calls this again, so the prompt returns until the user logs
	 * in or cancels here.
	 */
	private void requireLogin() {
		if(!MethodUtil.getInstance().isUserLogin(this)){
			final MaterialDialog b = MaterialDialogUtil.getDialogCtrlView(this);
			// Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons
			// can.
			b.setCancelable(false);
			b.setContent(R.string.must_login_channel);
			b.setActionButton(DialogAction.POSITIVE, getResources().getText(R.string.confirm_message));
			b.getActionButton(DialogAction.POSITIVE).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ExchangeCouponsActivity.this, LoginActivity.class);
							//标识登录完成跳转不同界面参数
							intent.putExtra("type", 1);
							startActivityForResult(intent, loginRequestCode);
							overridePendingTransition(R.anim.anim_login_up, 0);
							b.dismiss();
						}
					});	
			b.setActionButton(DialogAction.NEGATIVE, getResources().getText(R.string.cancel_message));
			b.getActionButton(DialogAction.NEGATIVE).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							b.dismiss();
							finish();
						}
					});	
			b.show();	

		}
	}

	/**
	 * Any type other than 0 or 1 leaves the toolbar title unchanged.
	 */
	private void setToolbarTitle(){
		if(type==0){
			toolbar.setTitle(getString(R.string.use_coupons));
		}else if(type==1){
			toolbar.setTitle(getString(R.string.exchange_channel));
		}
	}

	private void configureCache() {
		// A null result from checkNetwork is treated as offline, and then cached content is
		// preferred over the network.
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
	}

	/**兑换得到的图书GUID列表*/
	private ArrayList<String> pendingBookGuids;
	/**
	 * Posts a download record for one redeemed book. If the server reports an error, the local
	 * purchase entry is removed, purchases are resynced with the flag true, and the server's
	 * message is toasted. On success, a BookActivation with state 0 is saved when the book's own
	 * unlock type is nonzero or the book is free by scan. Transport failures are only logged.
	 */
	public void addDownloadRecord(final Book book) {
		// The current time is appended as "t", so each request URL differs.
		JsonRequest jsonObj = new JsonRequest(Request.Method.POST , URLS.ADD_DOWNLOAD_RECORD+"?t="+System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject json) {

				MXRDebug.print("onResponse");
				if (ResponseChecker.hasError(json)){
					PurchaseManager.getInstance().removePurchaseBook(book.getGUID());
					final int userId = MXRDBManager.getInstance(ExchangeCouponsActivity.this).getLoginUserID();
					final String deviceId = DBUserManager.getInstance().getDeviceId(ExchangeCouponsActivity.this,String.valueOf(userId));
					PurchaseManager.getInstance().syncPurchases(deviceId, String.valueOf(userId), true,null);
					try {
						ResponseHeader header = ResponseChecker.getHeader(json);
						MethodUtil.getInstance().showToast(ExchangeCouponsActivity.this, header.getErrMsg());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MXRDebug.print("---addDownloadRecordOutside----");
					//就算提交失败还要继续保存到数据库
					if(book.getUnlockType()!=0){
						final BookActivation ba = new BookActivation();
						ba.setBookGUID(book.getGUID());
						ba.setActivatState(0);
						DBActivationManager.getInstance().saveBookActivation(ExchangeCouponsActivity.this, ba);
					}else{//0是免费的或者其他解锁方式,判断是否是要通过扫描免费的得来的
						if(book.isFreeByScan()){//如果是通过扫描免费得来的就要把相应的扫描绘本保存到数据库
							final BookActivation ba = new BookActivation();
							ba.setBookGUID(book.getGUID());
							ba.setActivatState(0);
							DBActivationManager.getInstance().saveBookActivation(ExchangeCouponsActivity.this, ba);
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {            
				MXRDebug.printServerError(error, "URLS.ADD_DOWNLOAD_RECORD");
			}
		}) {

			@Override
			public byte[] getBody() {
				// getBody runs when the queue serializes the request, so the user and device IDs
				// are those logged in at send time. The unlock type comes from getBookUnlockType
				// rather than from the book directly.
				int unlockType = getBookUnlockType(book);
				HashMap<String, Object> params = new HashMap<String, Object>();
				final int userId = MXRDBManager.getInstance(ExchangeCouponsActivity.this).getLoginUserID();
				final String deviceId = DBUserManager.getInstance().getDeviceId(ExchangeCouponsActivity.this,String.valueOf(userId));
				params.put("deviceID", deviceId);
				params.put("bookGUID", book.getGUID());
				params.put("unlockType", unlockType);
				params.put("codeID",PurchaseManager.getInstance().getCodeId(book.getGUID()));
				params.put("userId",userId);
				return buildBody(params);
			}
		};
		RequestQueueManager.getInstance().add(jsonObj);
	}
	/**
	 * Prefers the unlock type from the server-side purchase record and falls back to the book's
	 * own. For example, a purchase record with 3 yields 0; no record and a book type of 2 yields
	 * 2.
	 */
	private int getBookUnlockType(final Book book){
		int unlockType;
		final PurchaseBook pb = PurchaseManager.getInstance().getPurchaseBook(book.getGUID());
		if(pb!=null){//如果已经从服务器拿到了数据,就用服务器的值
			unlockType = pb.getUnlockType();
		}else{
			unlockType = book.getUnlockType();
		}
		if(unlockType==3){//解锁类型3按0处理
			unlockType = 0;
		}
		return unlockType;
	}
	private void returnToMain() {
		Intent intent = new Intent(this, MainManageActivity.class);
		// Starts the main screen with "Message" set to false, then closes this one.
		intent.putExtra("Message", false);
		startActivity(intent);
		finish();
	}
	/** The bridge methods run off the UI thread; the offline message is shown on it. */
	private void showNetworkError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MethodUtil.getInstance().showToast(ExchangeCouponsActivity.this, getString(R.string.share_network_error_message), 0);
			}
		});
	}

	/**
	 * 从intent中取前个界面的参数
	 */
	private void readIntentExtras(){
		Intent intent = this.getIntent();
		// Both extras default to 0, which means coupon mode and no coins dialog.
		type = intent.getIntExtra("type", 0);
		coinNum = intent.getIntExtra("coinNum", 0);
	}
	
	/**
	 * Called by the page as "COIN". The argument is not read. When online, the result is set to
	 * RESULT_OK and the screen closes 2000 ms later through a Timer.
	 */
	public class JSCOIN {
		@JavascriptInterface
		public void getCoin(String json){
			if (ConnectServerFacade.getInstance().checkNetwork(ExchangeCouponsActivity.this) == null) {
				showNetworkError();
			}else{
				setResult(RESULT_OK);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}

		}
	}
	
	/**
	 * Called by the page as "DOWNLOAD". It starts a download for each GUID gathered by
	 * exchangeCoupons and returns to the main screen. When storage is out of space, it only shows
	 * a dialog on the UI thread and leaves the pending list in place.
	 */
	public class JSDOWNLOAD{
		@JavascriptInterface
		public void download(){
			if (ConnectServerFacade.getInstance().checkNetwork(ExchangeCouponsActivity.this) == null) {
				showNetworkError();
			}else{
				//Check the space left in the sdcard
				if (!FileOperator.isOutOfSpace()) {
					for (String bookGuid : pendingBookGuids) {
						MXRDownloadManager.getInstance(ExchangeCouponsActivity.this).ctrlDownloadByGuid(bookGuid,false);
					}
					returnToMain();
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MaterialDialogUtil.getDialogCtrlView(ExchangeCouponsActivity.this).getBuilder()
							.content(R.string.out_of_disk_space)
							.positiveText(getResources().getString(R.string.i_see))
							.onPositive(new MaterialDialog.SingleButtonCallback(){
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
								}
							}).show();
						}
					});
				}
			}
		}
	}

	public class JSEXCHANGE {
		/**
		 * 兑换code填入的优惠券后返回的json数据
		 * 
		 * @param rawJson
		 */
		@JavascriptInterface
		public void exchangeCoupons(String rawJson){
			String json = ResponseDecoder.decode(rawJson);
			if (ConnectServerFacade.getInstance().checkNetwork(ExchangeCouponsActivity.this) == null) {
				showNetworkError();
			}else{
				pendingBookGuids = new ArrayList<String>();
				try{
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is re-parsed from its string form into a JSONObject before
						// it is converted to a Book.
						JSONObject jo = new JSONObject(String.valueOf(jsonArray.get(i)));
						Book book = ConversionUtils.storeBookToBook(ARUtil.getInstance().parseStoreBook(jo));

						final BookActivation ba = new BookActivation();
						ba.setDeviceID(deviceId);
						ba.setBookGUID(book.getGUID());
						ba.setActivatState(0);
						ba.setUserID(userId);			 
						// The record is posted asynchronously, and the book is queued as paused
						// without waiting for the response.
						addDownloadRecord(book);
						pendingBookGuids.add(book.getGUID());

						MXRDownloadManager.getInstance(ExchangeCouponsActivity.this).ctrlAddPauseItemToFlow(book);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}

		/**
		 * 刷新
		 */
		@JavascriptInterface
		public void reload(){
			// The reload has to run on the UI thread. History is cleared 1000 ms later, so back
			// navigation finds no earlier entry and goBackOrFinish leaves the screen.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					//需要在UI线程中刷新输入优惠券的页面
					webView.loadUrl(url, extraHeaders);
					webView.postDelayed(new Runnable() {

						@Override
						public void run() {
							webView.clearHistory();
						}
					}, 1000);

				}
			});
		}
	}

	private class CouponChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The coins dialog is shown at most once, because coinNum is zeroed after it appears
			// and later page loads do not repeat it.
			if (newProgress == 100) {
				loadingLayout.setVisibility(View.GONE);
				if(coinNum > 0) {
					new MessageDialog(ExchangeCouponsActivity.this, getString(R.string.feedback_acquire_coins, coinNum)).show();
					coinNum = 0;
				}
			} else {

				loadingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private class CouponWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			// "tel:" links are handed to the system through ACTION_VIEW. Returning true keeps the
			// WebView from loading them; all other URLs get the default handling.
			if(url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intent);
				result = true;
			}else{
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,  
				SslError error) {  
			// Any certificate error cancels the load instead of proceeding with it.
			handler.cancel() ;
		}  

		@Override  
		public  void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {  
			super.onReceivedError(view, errorCode, description, failingUrl);  
			// A failed load shows the bundled asset error page. History is cleared 1000 ms later,
			// so back from that page leaves the screen.
			webView.loadUrl("file:///android_asset/404.html");
			webView.postDelayed(new Runnable() {

				@Override
				public void run() {
					webView.clearHistory(); 
				}
			}, 1000);
		} 

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// needClearHistory becomes 1 only after a successful login and is never reset, so from
			// then on every finished page clears history.
			if (needClearHistory == 1) {
				webView.clearHistory(); 
			}
		}
	}

	private void bindJavascriptInterfaces(){
		// The same JSEXCHANGE type is exposed under both "EXCHANGE" and "LOAD" as separate
		// instances, so exchangeCoupons and reload are reachable by either name.
		webView.addJavascriptInterface(new JSEXCHANGE(), "EXCHANGE");
		webView.addJavascriptInterface(new JSCOIN(),"COIN");
		webView.addJavascriptInterface(new JSDOWNLOAD(),"DOWNLOAD");
		webView.addJavascriptInterface(new JSSCAN(), "SCAN");
		webView.addJavascriptInterface(new JSEXCHANGE(), "LOAD");
		webView.setWebChromeClient(new CouponChromeClient());
		webView.setWebViewClient(new CouponWebViewClient());
	}

	public class JSSCAN{
		@JavascriptInterface
		public void goToScan(){
			if (ConnectServerFacade.getInstance().checkNetwork(ExchangeCouponsActivity.this) == null) {
				showNetworkError();
			}else{
				Intent intent = new Intent(ExchangeCouponsActivity.this, ScanActivity.class);
				// Opens the scanner and passes it a bitmap of the current content view through
				// IntentUtils.
				IntentUtils.getInstance().putBitmapToIntent(intent, findViewById(android.R.id.content));
				startActivity(intent);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login shows the login prompt again. A successful one in channel mode
		// rebuilds the URL with the newly logged-in user ID, keeps the device ID read earlier,
		// marks history for clearing and reloads the page. Other request codes only reach super.
		if (resultCode == Activity.RESULT_CANCELED) {
			switch(requestCode){
			case loginRequestCode:
				requireLogin();
				break;
			}
		} else if (resultCode == Activity.RESULT_OK) {
			switch(requestCode){
			case loginRequestCode:
				if(type==1){
					//登录完成之后加载真正的url
					url = URLS.USER_CHANNEL_URL+"&user_id="+MXRDBManager.getInstance(this).getLoginUserID()+"&device_id="+deviceId+"&os_type=android";
					needClearHistory = 1;
					webView.loadUrl(url, extraHeaders);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断返回是关闭还是跳转到上个界面
	 */
	private void goBackOrFinish(){
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			// When there is no page to go back to, the main screen is opened first if the
			// "startMainActivity" extra is true; the activity then finishes either way.
			if(getIntent().getBooleanExtra("startMainActivity", false)){
				Intent i = new Intent(this,MainManageActivity.class);
				startActivity(i);
			}
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		goBackOrFinish();
	}

	@Override
	public void onClick(View v) {
		// Records the click time only when at least 800 ms have passed since the last recorded
		// click; nothing else happens on a click.
		if (System.currentTimeMillis() - lastClickTime >= 800) {
			lastClickTime = System.currentTimeMillis();
		}
	}
	@Override
	protected void onDestroy() {
		// The page is replaced with an empty URL before the WebView is destroyed, and both happen
		// before super.onDestroy.
		webView.loadUrl("");
		webView.destroy();
		super.onDestroy();
	}
}
