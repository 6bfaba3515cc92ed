/*
 * Runs the guide screen shown at first launch: a three-page image carousel that advances itself
 * every two seconds, plus ways in through a temporary account, phone login, or QQ, Weibo and
 * WeChat login through ShareSDK. A third-party login goes authorize → onComplete → isloginExit,
 * which either opens AvatarNickNameActivity for a new account or calls loginOtherWay; both paths
 * end in dealOtherLoginResult and handleLogin. handleLogin registers or binds the device through
 * addConinByRegister, bindDevice or the server device-ID callbacks. A successful bind posts
 * LINK_TO_DEVICE to the handler, which chooses phone binding, avatar upload or doFinalLogin.
 * doFinalLogin saves the account state and routes by the stored age to age selection or
 * getTagData, which picks the next screen. The fields mUser, mUserID, mRequest_type, mIconPath and
 * isBindPhone carry state between these asynchronous steps, so each step relies on the earlier
 * ones having set them.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.AvatarNickNameActivity;
import com.syviria.dreambook.activity.SelecteAgeActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.UploadAgeReceiver;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.adapter.NewNavigationAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.oldapp.dreambook.view.dialog.BindPhoneDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.dreambook.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.relex.circleindicator.CircleIndicator;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives five kinds of callbacks on this one instance: handler messages, view clicks, ShareSDK
 * authorization results, server device-ID results and avatar upload results.
 */
public class NewNavigationActivity extends AppCompatActivity implements MxrSafeHandler.HandlerUser, View.OnClickListener,
		PlatformActionListener, BaseServer.IServerGetDeviceListener, ImageUpload.ImageUploadListener {

	private static final String TAG = "NewNavigationActivity";

	private long startTime = System.currentTimeMillis();

	private final int REQUEST_CODE = 101;
	/**
	 * Result code the bind-phone screen must return for the REQ_BIND_PHONE branch of
	 * onActivityResult to finish the login; no other branch handles REQ_BIND_PHONE.
	 */
	private final int RESULT_CODE = 102;

	/**
	 * Drawable IDs of the carousel pages; its size, 3, is the point where MSG_UPDATE_IMAGE wraps
	 * currentItem back to 0.
	 */
	private List<Integer> listImage = new ArrayList<Integer>();
	private ViewPager viewPager;

	private ImageView indicator1;
	private ImageView indicator2;
	private ImageView indicator3;
	private List<ImageView> listImag;
	/**
	 * Page the auto-advance counts from; MSG_PAGE_CHANGED keeps it in step with pages the user
	 * swipes to.
	 */
	private int currentItem = 0;
	private TextView lookAround;
	private ImageView loginWechat;
	private ImageView loginQQ;
	private ImageView loginWeibo;
	/**
	 * Delivers carousel timing and login steps to handleMessage; handling any message also cancels
	 * a pending MSG_UPDATE_IMAGE.
	 */
	private MxrSafeHandler mxrSafeHandler;
	private TextView mBtnLogin;
	/**
	 * Request code for MobileQuickLoginActivity; a RESULT_OK result is routed by the stored age.
	 */
	public static final int LOGINCONSTANT = 12;
	/**
	 * Request code whose RESULT_OK result goes straight to age selection.
	 */
	public final static int REGISTER = 11;
	private CircleIndicator circleIndicator;
	private MaterialProgressBar loginProgressBar;
	// string 保持设备号
	private String mdeviceId = "0";

	private LoadingDialog loadingDialog;

	/**
	 * Account the current step works on: the stored login ID at start, then replaced by the new
	 * user's ID in handleLogin.
	 */
	private int mUserID = 0;
	public final int AVATARNICKNAME = 14;
	public final int REQ_BIND_PHONE = 15;

	/**
	 * Set by authorize and authorizeQQ for QQ, Weibo and WeChat alike, and cleared by every
	 * ShareSDK callback; onResume reads it to clear a login dialog left open.
	 */
	private boolean mIsWechatLogin = false;
	/**
	 * True only once onComplete has run; the delayed check in onResume keeps the dialog open in
	 * that case.
	 */
	private boolean mWechatLoginOK = false;

	private Dialog mToastDialog;
	private Dialog mCurrentDialog;

	/**
	 * Third-party login type: 1 QQ, 2 Weibo, 5 WeChat. It stays 0 if only phone login has run, and
	 * doFinalLogin and getTagData switch on it.
	 */
	private int mRequest_type;

	/**
	 * Holds the "first_open" int: -1 when absent, 1 once a login has been handled.
	 */
	private SharedPreferences mShares;
	/**
	 * Bind state per user, under the key userID + "phone" (user 1234 gives "1234phone"), with
	 * value 0 or 1.
	 */
	private SharedPreferences mPref;
	private final String BIND_PHONE = "phone";

	private BindPhoneDialog mBindPhoneDialog;
	
	private final int UPDATE_PURCHASE_LOGS = 33;
	/**
	 * Posted by bindDevice when the server accepts the device; handleMessage then picks the next
	 * login step.
	 */
	private final int LINK_TO_DEVICE = 13;
	/**
	 * Shares the value 2 with MSG_KEEP_SILENT, so handleMessage handles it as that case and only
	 * cancels the pending carousel advance.
	 */
	private final int LINK_TO_DEVICE_FAILED = 2;

	/**
	 * Set only on handleLogin's local-device-ID path; makes doFinalLogin update the DIY books'
	 * press ID to the new user.
	 */
	private boolean mIsFirstLoginSucceed = false;

	/**
	 * Marks an account the server did not know, so LINK_TO_DEVICE sends it to phone binding;
	 * LINK_TO_DEVICE clears it.
	 */
	private boolean mIsRegUser = false;
	
	/**
	 * Login ID held before handleLogin switched accounts, as a string; doFinalLogin compares it
	 * with the new user's ID.
	 */
	private String mOldUserID = "0";
	/**
	 * Built by dealOtherLoginResult and stored by handleLogin; null until a third-party login
	 * reaches that point, so the later steps must run after it.
	 */
	private User mUser;
	
	private ImageUpload mImageUpload;
	private String mKey;
	/**
	 * 0 or 1 from the /login/exist response, set only when the account exists; LINK_TO_DEVICE
	 * opens phone binding when it is 0, which is also its default.
	 */
	public int isBindPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; the calls fail
		// if this order is swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.new_navigation_layout);
		
		MethodUtil.getInstance().setFirstIn(this, false);
		// Static handle to the most recently created instance.
		instance = this;
		mxrSafeHandler = new MxrSafeHandler(this);
		// Starting account ID, used until handleLogin replaces it.
		mUserID = MXRDBManager.getInstance(this).getLoginUserID();
		mPref = getSharedPreferences("database_isBind", Context.MODE_PRIVATE);
		mShares = getSharedPreferences("first_open", Context.MODE_PRIVATE);
		// The device ID is stored under the user key "0". If it is empty, a random upper-case UUID
		// is created and saved, so mdeviceId is non-empty for every later step.
		mdeviceId = DBUserManager.getInstance().getDeviceId(this, "0");
		if (TextUtils.isEmpty(mdeviceId)) {
			mdeviceId = UUID.randomUUID().toString().toUpperCase();
			DBUserManager.getInstance().setDeviceId(this, "0", mdeviceId);
		}
		// initview must run first, because initData uses the pager and the click targets that
		// initview finds.
		initview();
		initData();
		// Publishes the starting user ID and request header key to the shared cache; the login
		// paths publish them again once the user changes.
		UserCacheManage.get().setUserId(mUserID);
		UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
	}

	private void initview() {
		indicator1 = (ImageView) findViewById(R.id.indicator1);
		indicator2 = (ImageView) findViewById(R.id.indicator2);
		indicator3 = (ImageView) findViewById(R.id.indicator3);
		listImag = new ArrayList<ImageView>();
		listImag.add(indicator1);
		listImag.add(indicator2);
		listImag.add(indicator3);
		loginProgressBar = (MaterialProgressBar) findViewById(R.id.login_progressBar);
		loginWechat = (ImageView) findViewById(R.id.login_wechat);
		loginQQ = (ImageView) findViewById(R.id.login_qq);
		loginWeibo = (ImageView) findViewById(R.id.login_weibo);
		lookAround = (TextView) findViewById(R.id.just_see);
		viewPager = (ViewPager) findViewById(R.id.viewpager_image);
		// Works in pixels: on a 1080×1920 screen the height is 1080*483/375 = 1391 by integer
		// division, and because 1080*1.77 = 1911.6 is not above 1920, no negative margin is set.
		RelativeLayout.LayoutParams  layoutParams =  (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		// Screens shorter than 1.77 times their width (1080×1800, for example) pull the pager up
		// by 30 dp so the scaled images fit.
		if((double)DensityUtil.getScreenWidth(this)*1.77>DensityUtil.getScreenHeight(this)){
			layoutParams.topMargin = -DensityUtil.dip2px(this,30);
		}
		layoutParams.height = DensityUtil.getScreenWidth(this)*483/375;
		viewPager.setLayoutParams(layoutParams);

		mBtnLogin = (TextView) findViewById(R.id.button_login);
		mBtnLogin.setOnClickListener(this);
	}

	/**
	 * Highlights one of three dots with a page-specific colour and greys the others; an index
	 * outside 0–2 leaves the dots unchanged.
	 */
	public void setIndicator(int index) {
		if (index == 0) {
			indicator1.setImageResource(R.drawable.indicator_new_yellow);
			indicator2.setImageResource(R.drawable.indicator_new_gray);
			indicator3.setImageResource(R.drawable.indicator_new_gray);
		} else if(index==1) {
			indicator1.setImageResource(R.drawable.indicator_new_gray);
			indicator2.setImageResource(R.drawable.indicator_new_green);
			indicator3.setImageResource(R.drawable.indicator_new_gray);
		}else if (index==2){
			indicator1.setImageResource(R.drawable.indicator_new_gray);
			indicator2.setImageResource(R.drawable.indicator_new_gray);
			indicator3.setImageResource(R.drawable.indicator_new_blue);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);

		// A login was started but no callback arrived; 500 ms after resuming, the login dialog is
		// dismissed unless onComplete has run by then.
		if (mIsWechatLogin) {
			mxrSafeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mWechatLoginOK) {
						dismissDialog();
					}
				}
			}, 500);

		}
		super.onResume();
	}

	private void initData() {

		// Page order here is the carousel order; each entry is a drawable ID.
		listImage.add(R.drawable.navigation_page1);
		listImage.add(R.drawable.navigation_page2);
		listImage.add(R.drawable.navigation_page3);
		NewNavigationAdapter adapter = new NewNavigationAdapter(this, listImage);
		viewPager.setAdapter(adapter);

		// Shows page 0's dot before any swipe, because onPageSelected does not fire for the
		// initial page.
		setIndicator(viewPager.getCurrentItem());

		viewPager.getCurrentItem();
		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Records the swiped-to position through MSG_PAGE_CHANGED. That message also
					// cancels the pending advance, so the next advance comes from the idle-state
					// scheduling below.
					@Override
					public void onPageSelected(int position) {
						setIndicator(viewPager.getCurrentItem());
						mxrSafeHandler.sendMessage(Message.obtain(
								mxrSafeHandler, MSG_PAGE_CHANGED, position, 0));
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffestPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Dragging sends MSG_KEEP_SILENT, whose only effect is cancelling the
						// pending advance; returning to idle schedules a new one 2000 ms later.
						switch (state) {
							case ViewPager.SCROLL_STATE_IDLE:
								mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
								break;
							case ViewPager.SCROLL_STATE_DRAGGING:
								mxrSafeHandler.sendEmptyMessage(MSG_KEEP_SILENT);
								break;
							default:
								break;
						}
					}
				});

		// Starts the auto-advance cycle; each MSG_UPDATE_IMAGE schedules the next one.
		mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
		lookAround.setOnClickListener(this);
		loginWechat.setOnClickListener(this);
		loginQQ.setOnClickListener(this);
		loginWeibo.setOnClickListener(this);
		
		// Starts the uploader now so that an avatar upload can be queued later in the login.
		initImageUpload();
	}

	@Override
	public void onClick(View v) {

		// Drops rapid repeat taps so one tap cannot start two logins or two requests.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.just_see:
			DataStatistics.getInstance(NewNavigationActivity.this).addBehaviorStatistics("Have_a_look_Click");
			DataStatistics.getInstance(this).addUmengAction("x_scaz_sbkk");

			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog();
			}

			loadingDialog.show(getSupportFragmentManager(), "loading");
			// Gets a temporary account from the server. On success that ID becomes the login user
			// and the cached user, the age selection screen opens and this screen finishes; on
			// failure only a toast is shown.
			GetTemporaryId.getUserID(this, new GetTemporaryId.TemporaryListener() {
				@Override
				public void onDetailSuccess(int userID) {
					loadingDialog.dismissAllowingStateLoss();
					MXRDBManager.getInstance(NewNavigationActivity.this).updateUserId(userID);
					UserCacheManage.get().setUserId(userID);
					UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
					startActivity(new Intent(NewNavigationActivity.this, SelecteAgeActivity.class));
					finish();

				}

				@Override
				public void onDetailFailed() {
					loadingDialog.dismissAllowingStateLoss();
					ToastUtil.showSuggestionErrorToast("当前网络不佳！！").show();
				}
			});
			break;
		case R.id.button_login:
			DataStatistics instances = DataStatistics.getInstance(NewNavigationActivity.this);
			instances.addBehaviorStatistics("ChoosePhoneLogin");
			DataStatistics.getInstance(this).addUmengAction("x_scaz_zcdl");
			// The extra tells the phone-login screen that it was opened from here; its result
			// returns to onActivityResult under LOGINCONSTANT.
			Intent intent = new Intent(this, MobileQuickLoginActivity.class);
			intent.putExtra("fromNavigation", true);
			startActivityForResult(intent, LOGINCONSTANT);
			break;
		case R.id.login_wechat:
			DataStatistics.getInstance(this).addUmengAction("X_scan_sfdl", "微信");
			// checkNetwork returns null when there is no network, and then only an error toast
			// dialog is shown.
			if (ConnectServerFacade.getInstance().checkNetwork(this) != null){
				// WeChat login needs the WeChat app, checked by its package name; without it a
				// toast is shown and no login starts.
				if (!MethodUtil.getInstance().checkApkExist(this,"com.tencent.mm")){
					MethodUtil.getInstance().showToast(this,getString(R.string.weixin_uninstall), 1000);
					return;
				}
				showToastDialog(this.getResources().getString(R.string.wechat_login));
				DataStatistics.getInstance(NewNavigationActivity.this).addBehaviorStatistics("WeixinLogin");
				authorize(new Wechat());
			} else {
				showToastDialog(getString(R.string.network_error));
			}
			break;
		case R.id.login_qq:
			DataStatistics.getInstance(this).addUmengAction("X_scan_sfdl", "QQ");
			if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
				if (!MethodUtil.getInstance().checkApkExist(this,"com.tencent.mobileqq")){
					MethodUtil.getInstance().showToast(this, getString(R.string.qq_uninstall), 1000);
					return;
				}
			    showToastDialog(this.getResources().getString(R.string.qq_login));
				DataStatistics.getInstance(NewNavigationActivity.this).addBehaviorStatistics("QQLogin");
				authorizeQQ(new QQ());
			} else {
				showToastDialog(getString(R.string.network_error));
			}
			break;
		case R.id.login_weibo:
			DataStatistics.getInstance(this).addUmengAction("X_scan_sfdl", "微博");
			if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
				showToastDialog(this.getResources().getString(R.string.weibo_login));
				DataStatistics.getInstance(NewNavigationActivity.this).addBehaviorStatistics("WeiboLogin");
				// Weibo has no app check. Cookie removal is requested after authorize returns.
				authorize(new SinaWeibo());
				ShareSDK.removeCookieOnAuthorize(true);
			} else {
				showToastDialog(getString(R.string.network_error));
			}
			break;

		default:
			break;
		}
	}

	// 授权
	private void authorizeQQ(Platform plat) {
		// Same steps as authorize: shows the progress bar, drops any saved authorization so
		// ShareSDK fetches the profile again, and asks showUser for the profile with this activity
		// as listener. The result arrives in onComplete, onError or onCancel.
		loginProgressBar.setVisibility(View.VISIBLE);
		mIsWechatLogin = true;
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
		}
		plat.setPlatformActionListener(this);
		 // true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);
		// Replaces the short "logging in with…" toast dialog with the login dialog that
		// dismissDialog later closes.
		dismissToastDialog();
		showDialog(this, getString(R.string.logining_message));
	}

	/**
	 * Body matches authorizeQQ step for step; platform and network checks are done by onClick
	 * beforehand.
	 */
	private void authorize(Platform plat) {
		loginProgressBar.setVisibility(View.VISIBLE);
		mIsWechatLogin = true;
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
		}
		plat.setPlatformActionListener(this);
		 plat.SSOSetting(false); // true不使用SSO授权，false使用SSO授权
		// 获取用户资料
		plat.showUser(null);
		dismissToastDialog();
		showDialog(this, getString(R.string.logining_message));
	}

	/**
	 * Closes only the dialog stored by showToastDialog; the login dialog is handled by
	 * dismissDialog.
	 */
	public void dismissToastDialog() {
		if (mToastDialog != null && mToastDialog.isShowing()) {
			mToastDialog.dismiss();
		}
	}

	/**
	 * Each call builds a new dialog and overwrites mCurrentDialog, so dismissDialog can close only
	 * the most recent one. A tap on the background or outside the dialog closes it.
	 */
	private void showDialog(Context mContext, String msg) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_toast_layout, null);
		TextView txt_toastcontent = (TextView) view
				.findViewById(R.id.txt_toastcontent);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.dialog_background);
		txt_toastcontent.setText(msg);
		mCurrentDialog = new MyDialog(mContext);
		mCurrentDialog.setContentView(view);
		mCurrentDialog.setCanceledOnTouchOutside(true);
		mCurrentDialog.show();
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MoreClickPreventUtil.isDoubleClick()) {
					return;
				}
				mCurrentDialog.dismiss();
			}
		});
	}

	/**
	 * Empty messages are ignored and leave the previous mToastDialog reference in place.
	 */
	public void showToastDialog(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			mToastDialog = MethodUtil.getInstance().showToast(this, msg);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
		String age;
		// RESULT_OK from REGISTER or LOGINCONSTANT leads to age selection or tag routing; other
		// request codes with RESULT_OK do nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == REGISTER) {
				startActivity(new Intent(this, SelecteAgeActivity.class));
				finish();
			}else if(requestCode == LOGINCONSTANT){
				age = MXRDBManager.getInstance(this).getLoginAge();
				// Any age that is null, empty, "0" or contains '-' (such as "-1") counts as unset
				// and sends the user to age selection; a usable age, such as "8", goes to
				// getTagData.
				if(age==null || age.contains("-") || age.equals("") || age.equals("0") || age.equals("-1")){
					startActivity(new Intent(this, SelecteAgeActivity.class));
					finish();
				}else{
					getTagData();
				}
			}
		} else if (requestCode == AVATARNICKNAME && resultCode == AVATARNICKNAME) {

			// AvatarNickNameActivity sends back the login body plus an optional local icon path.
			// The body is handled exactly like a /login/tpos response, and a non-empty mIconPath
			// later routes the login through avatar upload.
			if (intent != null) {
				int loginType = intent.getIntExtra("loginType", 0);
				String body = intent.getStringExtra("body");
				mIconPath = intent.getStringExtra("mIconPath");
				dealOtherLoginResult(loginType, body);
			} else {
				loginProgressBar.setVisibility(View.GONE);
			}

		} else if (requestCode == REQ_BIND_PHONE && resultCode == RESULT_CODE) {

			// The user is saved as the logged-in one first: the icon update is that user's request.
			// Without an avatar to upload the login finishes here. With one, doFinalLogin runs
			// only after the upload and updateInfo succeed.
			String phoneNumber = intent.getStringExtra("phone_number");
			// mUser was set by handleLogin before LINK_TO_DEVICE opened the bind screen, which is
			// the only place REQ_BIND_PHONE is used.
			if (!TextUtils.isEmpty(phoneNumber)) {
				mUser.setBindPhone(phoneNumber);
			}
			MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
			mxrdbManager.logout();
			mUser.setLogin(true);
			// mUserID is already the new user's ID here, so the hot point delta is read for that
			// account.
			int deltaHotPoint = DBUserCoinManager.getInstance()
					.getDeltaHotPointCount(this,
							String.valueOf(mUserID));
			mUser.setDeltaHotPointCount(deltaHotPoint);
			mUser.setIsRealLogin(1);
			mxrdbManager.saveUser(mUser);
			if (TextUtils.isEmpty(mIconPath)) {
				doFinalLogin();
			} else {
				uploadAvatarIcon(mIconPath, mUser.getUserID());
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		// Clearing mIsWechatLogin and setting mWechatLoginOK stops the delayed check in onResume
		// from closing the dialog. The platform name becomes the type code (QQ 1, Weibo 2, WeChat
		// 5) used by every later step.
		mWechatLoginOK = true;
		mIsWechatLogin = false;
		if (QQ.NAME.equals(platform.getName())) {
			isloginExit(1, platform);

		} else if (SinaWeibo.NAME.equals(platform.getName())) {
			isloginExit(2, platform);

		} else if (Wechat.NAME.equals(platform.getName())) {
			isloginExit(5, platform);

		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		loginProgressBar.setVisibility(View.GONE);
		mWechatLoginOK = false;
		mIsWechatLogin = false;
		dismissDialog();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		loginProgressBar.setVisibility(View.GONE);
		mWechatLoginOK = false;
		mIsWechatLogin = false;
		dismissDialog();
	}

	/**
	 * Asks the server whether the third-party account exists. isExists 0 opens
	 * AvatarNickNameActivity to finish registration, 1 logs in through loginOtherWay, and any
	 * other value does nothing further.
	 */
	public void isloginExit(final int loginType, final Platform platform) {
		String url = URLS.USER_URL + "/login/exist";
		MxrRequest request = new MxrRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// On a server error response the server's message is shown and the flow
						// stops.
						if (ResponseHelper.isErrorResponse(response)) {
							ResponseHeader mError = null;
							try {
								mError = ResponseHelper
										.getResponseHeader(response);
								dismissToastDialog();
								dismissDialog();
								MethodUtil.getInstance().showToast(
										NewNavigationActivity.this,
										mError.getErrMsg());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;

						}
						try {
							String body = Cryption.decryption(response
									.optString("Body"));
							Log.d("isloginExit", body);
							JSONObject json = new JSONObject(body);
							// getInt throws if "isExists" is missing, which leads to the catch
							// below and the network error toast.
							int isexit = json.getInt("isExists");
							if (isexit == 0) {
								// 进入昵称头像页面
								Intent intent = new Intent();
								intent.setClass(NewNavigationActivity.this,
										AvatarNickNameActivity.class);

								// The nickname, unionid, token, gender and type are handed on so
								// AvatarNickNameActivity can complete the registration and return
								// a login body.
								intent.putExtra("nickname", platform.getDb()
										.getUserName());
								// A missing unionid is ignored and the extra is left out.
								try {
									intent.putExtra("unionid",
											platform.getDb().get("unionid"));
								} catch (Exception e) {

								}
								intent.putExtra("userToken", platform.getDb()
										.getUserId());
								intent.putExtra("sex", platform.getDb()
										.getUserGender());
								intent.putExtra("loginType", loginType);
								NewNavigationActivity.this
										.startActivityForResult(intent, AVATARNICKNAME);
								dismissDialog();

							} else if (isexit == 1) {// 已存在
								// 直接登录
								dismissDialog();
								// 0 未绑定手机 1 绑定手机
								JSONObject jsonObject = new JSONObject(body);
								// Saved for LINK_TO_DEVICE, which decides on it after the device
								// is bound.
								isBindPhone = jsonObject.getInt("isBindPhone");
								loginOtherWay(loginType, platform);
							}
						} catch (Exception e) {
							// Decryption, parsing and intent failures all end here with the dialog
							// closed and a generic toast.
							e.printStackTrace();
							dismissDialog();
							MethodUtil.getInstance().showToast(
									NewNavigationActivity.this,getString(R.string.network_errors));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							MXRDebug.print("error");
							dismissDialog();
							// When timeOutError returns false, the generic network toast is shown.
							if (!MxrRequest.timeOutError(
									NewNavigationActivity.this, error)) {
								MethodUtil
										.getInstance()
										.showToast(NewNavigationActivity.this,
												getString(R.string.network_errors));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				String userUnionId = "";
				String source = "";
				if (loginType == 2) {
					source = "WB";
				} else if (loginType == 5) {
					source = "WX";
					try {
						userUnionId = platform.getDb().get("unionid");
					} catch (Exception e) {

					}
				} else {
					source = "QQ";
				}

				if (StringKit.isNotEmpty(userUnionId)) {
					params.put("unionId", userUnionId);
				}

				params.put("userToken", platform.getDb().getUserId());
                params.put("source", source);
                params.put("nickName", platform.getDb().getUserName());
                // Gender goes through convertIntoInt: "m" is sent as "1" and anything else as "0".
                params.put("sex",convertIntoInt(platform.getDb().getUserGender()));
                params.put("icon", platform.getDb().getUserIcon());

				// Saves the third-party nickname as a side effect of building the body.
				PreferenceKit.putString(NewNavigationActivity.this, "user_third_name", platform.getDb().getUserName());
                
				return encryptionBody(params);
			}
		};
		VolleyManager.getInstance().addRequest(request);
	}

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	// 微信 微博 QQ一键登录
	private void loginOtherWay(final int loginType, final Platform platform) {
		// Checks the network before sending, because this request is sent straight from
		// isloginExit. Without a network, only a toast dialog is shown and the login stops.
		if (ConnectServerFacade.getInstance()
				.checkNetwork(this) == null) {
			showToastDialog(getString(R.string.network_error));
			return;
		}
		String url = URLS.USER_URL + "/login/tpos";

		MxrRequest request = new MxrRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (ResponseHelper.isErrorResponse(response)) {
							ResponseHeader mError = null;
							try {
								mError = ResponseHelper
										.getResponseHeader(response);
								dismissToastDialog();
								dismissDialog();
								MethodUtil.getInstance().showToast(
										NewNavigationActivity.this,
										mError.getErrMsg());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;

						}
						// The decrypted body goes to dealOtherLoginResult, the same handler used
						// for AvatarNickNameActivity results.
						String body = Cryption.decryption(response
								.optString("Body"));
						dealOtherLoginResult(loginType, body);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							MXRDebug.print("error");
							dismissDialog();
							if (!MxrRequest.timeOutError(
									NewNavigationActivity.this, error)) {
								MethodUtil
										.getInstance()
										.showToast(NewNavigationActivity.this,
												getString(R.string.network_errors));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}) {
			@Override
			public byte[] getBody() {
				// Builds the same fields as the body in isloginExit, apart from the saved nickname
				// preference.
				HashMap<String, Object> params = new HashMap<String, Object>();
				String userUnionId = "";
				String source = "";
				if (loginType == 2) {
					source = "WB";
				} else if (loginType == 5) {
					source = "WX";
					try {
						userUnionId = platform.getDb().get("unionid");
					} catch (Exception e) {

					}
				} else {
					source = "QQ";
				}

				if (StringKit.isNotEmpty(userUnionId)) {
					params.put("unionId", userUnionId);
				}

				params.put("userToken", platform.getDb().getUserId());
				params.put("source", source);
				params.put("nickName", platform.getDb().getUserName());
				params.put("sex", convertIntoInt(platform.getDb().getUserGender()));
				params.put("icon", platform.getDb().getUserIcon());
				return encryptionBody(params);
			}
		};
		VolleyManager.getInstance().addRequest(request);
	}

	/**
	 * Turns a login body into a User, saves its bind state and passes it to handleLogin; a body
	 * that is not JSON ends with the dialog closed and a toast.
	 */
	public void dealOtherLoginResult(int loginType, String body) {

		// Writes 1 only when no "first_open" value has been stored yet.
		if (getFirstOpen() == -1 && getFirstOpen() != 2) {
			saveFirstOpen();
		}
		User user = new User();
		try {
			JSONObject json = new JSONObject(body);

			user.setUserBackCode(0);
			// optInt gives 0 for a missing field, so a body without "userId" makes a user with ID
			// 0.
			int userID = json.optInt("userId");
			user.setUserID(userID);
			int isExists = json.optInt("isExists");
			if (isExists == 1) {
				user.setExists(true);
			} else {
				user.setExists(false);
			}
			int grack = json.optInt("userGrade");
			ARUtil.getInstance().saveGradeID(this, grack, user.getUserID());
			user.setName(json.optString("userNickName"));
			user.setImagePath(json.optString("userIcon"));
			String sexStr = json.optString("userSex");
			
			user.setGender(convertToInt(sexStr));
			// A numeric age above 15 is stored as "15+" ("16" becomes "15+", "7" stays "7"). A
			// non-numeric age such as "abc" converts to 0 and is stored unchanged.
			String age = json.optString("age");
			
			if (StringKit.isNotEmpty(age)) {
				int ageInt = convertToInt(age);
				user.setAge(ageInt > 15 ? "15+" : age);
			}

			user.setBindPhone(json.optString("userMobile"));
			user.setIsBindPhone(json.optInt("isBindPhone"));
			user.setIsperExists(json.optInt("isExists"));
			// Stored before handleLogin so that doFinalLogin and getTagData can later set the
			// account source.
			mRequest_type = loginType;


			// Key is the user ID followed by "phone", for example "1234phone".
			storageBind(userID + BIND_PHONE, user.getIsBindPhone());
			

			handleLogin(user);

		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
			MethodUtil.getInstance().showToast(NewNavigationActivity.this,
					getString(R.string.network_errors));
		}
	}

	/**
	 * commit writes synchronously, so the value is saved before the next step reads it.
	 */
	private void storageBind(String userID, int isBind) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(userID, isBind);
		editor.commit();
	}
	
	/**
	 * Writes 2, which dealOtherLoginResult treats as already set.
	 */
	private void editFirstOpen() {
		SharedPreferences.Editor editor = mShares.edit();
		editor.putInt("first_open", 2);
		editor.commit();
	}

	/**
	 * Returns 0 for anything it cannot parse. An empty string passes isDigitsOnly but parseInt
	 * throws, giving 0; "99999999999" overflows int and also gives 0.
	 */
	private int convertToInt(String useSex) {
		int sex = 0;
		if (TextUtils.isDigitsOnly(useSex)) {
			try {
				sex = Integer.parseInt(useSex);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return sex;
	}

	/**
	 * Maps "m" to "1"; "f", an empty string or null give "0".
	 */
	private String convertIntoInt(String gender) {
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equals("m"))
				return "1";
		}
		return "0";
	}

	/**
	 * -1 means the key has never been written.
	 */
	private int getFirstOpen() {
		return mShares.getInt("first_open", -1);
	}

	private void saveFirstOpen() {
		SharedPreferences.Editor editor = mShares.edit();
		editor.putInt("first_open", 1);
		editor.commit();

	}

	/**
	 * Starts the device step for user. With no user logged in, it uses the local device ID at
	 * once; otherwise it asks the server for a device ID and continues in onGetCompleted or
	 * onGetFailed.
	 */
	public void handleLogin(User user) {

		if (user != null) {
			mUser = user;
			// The previous login ID is read before mUserID is replaced, so doFinalLogin can tell
			// whether the same account logged in again.
			mUserID = MXRDBManager.getInstance(NewNavigationActivity.this)
					.getLoginUserID();
			String mDeviceId = mdeviceId;
			mOldUserID = String.valueOf(mUserID);
			mUserID = mUser.getUserID();
			mUser.setDeviceId(mDeviceId);

			// No user is logged in, so the local device ID is used directly and the server round
			// trip is skipped.
			if (!MethodUtil.getInstance().isUserLogin(this)
					&& !TextUtils.isEmpty(mDeviceId)) {
				mUser.setDeviceId(mDeviceId);
				mxrSafeHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);
				if (!mUser.isExists()) {
					// Unknown accounts first go through the first-login request, whose success
					// then calls bindDevice; known accounts bind at once.
					addConinByRegister(mUser.getUserID(), mDeviceId);
					mIsRegUser = true;
				} else {
					bindDevice(String.valueOf(mUserID), mDeviceId);
				}
				
				mIsFirstLoginSucceed = true;
			} else {
				// The answer arrives in onGetCompleted or onGetFailed; this path leaves mIsRegUser
				// and mIsFirstLoginSucceed unchanged.
				ConnectServerFacade.getInstance().getDeviceID(this, "2",
						MethodUtil.getInstance().getDeviceMsg());
			}
		} else {
			dismissDialog();
			showToastDialog(this.getResources().getString(R.string.network_ill));
		}

	}

	@Override
	public void onGetCompleted(String mDeviceId) {
		mUser.setDeviceId(mDeviceId);
		DBUserManager.getInstance().setDeviceId(this,
				mUser.getUserID() + "", mDeviceId);
		mxrSafeHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);

		if (!mUser.isExists()) {
			addConinByRegister(mUser.getUserID(), mDeviceId);
		} else {
			bindDevice(String.valueOf(mUserID), mDeviceId);
		}

	}

	@Override
	public void onGetFailed(String msg) {
		// The dismissal and toast run on the UI thread, whichever thread delivers the failure.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				Toast.makeText(NewNavigationActivity.this,
						R.string.str_login_failed, Toast.LENGTH_SHORT).show();
			}
		});
		MXRDebug.print(msg);
	}

	/**
	 * Carousel message codes. They must stay distinct from the login codes 13 and 33, because one
	 * handler receives both kinds.
	 */
	protected static final int MSG_UPDATE_IMAGE = 1;
	protected static final int MSG_KEEP_SILENT = 2;
	protected static final int MSG_BREAK_SILENT = 3;
	protected static final int MSG_PAGE_CHANGED = 4;

	// 发送延时小心的消息
	protected static final long MSG_DELAY = 2000;

	/**
	 * Every message first cancels any pending MSG_UPDATE_IMAGE, so at most one advance is ever
	 * queued; only MSG_UPDATE_IMAGE and MSG_BREAK_SILENT queue a new one.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (mxrSafeHandler.hasMessages(MSG_UPDATE_IMAGE)) {
			mxrSafeHandler.removeMessages(MSG_UPDATE_IMAGE);
		}
		switch (msg.what) {
		case MSG_UPDATE_IMAGE:

			// Wraps after the last page: 0→1, 1→2, 2→0 with three images.
			currentItem++;

			if (currentItem == listImage.size()) {
				currentItem = 0;
			}

			viewPager.setCurrentItem(currentItem);
			mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
			break;
		case MSG_KEEP_SILENT:
			break;
		case MSG_BREAK_SILENT:
			mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
			break;
		case MSG_PAGE_CHANGED:
			// arg1 is the position passed in by onPageSelected.
			currentItem = msg.arg1;
			break;
		case LINK_TO_DEVICE:
			// A newly registered account always goes to phone binding first.
			if (mIsRegUser) {
				mIsRegUser = false;
				Intent intent = new Intent(NewNavigationActivity.this,
						BindPhoneActivity.class);
				intent.putExtra("from_login", true);
				intent.putExtra("userId", mUserID);
				startActivityForResult(intent, REQ_BIND_PHONE);
				loginProgressBar.setVisibility(View.GONE);
				dismissDialog();
			} else {
				// For a known account, the avatar path takes priority; without an avatar, login
				// continues by bind state.
				if (TextUtils.isEmpty(mIconPath)) {
					
					if (isBindPhone == 0) {
						Intent i = new Intent(this, BindPhoneActivity.class);
						i.putExtra("from_login", true);
						i.putExtra("userId", mUserID);
						startActivityForResult(i, REQ_BIND_PHONE);
						loginProgressBar.setVisibility(View.GONE);
						dismissDialog();
					} else {
						// Same save sequence as the REQ_BIND_PHONE branch of onActivityResult:
						// clear the old login, mark this user logged in and as a real login, and
						// carry over its hot point delta.
						MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
						mxrdbManager.logout();
						mUser.setLogin(true);
						int deltaHotPoint = DBUserCoinManager.getInstance()
								.getDeltaHotPointCount(this,
										String.valueOf(mUserID));
						mUser.setDeltaHotPointCount(deltaHotPoint);
						mUser.setIsRealLogin(1);
						mxrdbManager.saveUser(mUser);
						doFinalLogin();
					}
				} else {
					// Login continues in complete and then updateInfo, which calls doFinalLogin.
					uploadAvatarIcon(mIconPath, mUser.getUserID());
				}
			}

			break;

		case UPDATE_PURCHASE_LOGS:
			// Uses the mdeviceId field and the current mUserID.
			PurchaseLogsManager.getInstance().updateDownLoadLogs(
					mdeviceId, String.valueOf(mUserID), true, null);
			break;
		}

	}

	/**
	 * Final step of every third-party login. It records the account type and source, refreshes
	 * local data for the user, saves the user with a usable age when one exists, then goes to tag
	 * routing or age selection.
	 */
	public void doFinalLogin() {

		PreferenceKit.putInt(NewNavigationActivity.this, "privacy", 1);
		Intent intent = new Intent();
		// Sets "first_open" to 1 whatever was stored before.
		saveFirstOpen();

		// The getCoinType extra is only added to this local intent; the account source is the part
		// kept on mUser.
		switch (mRequest_type) {
		case 1:// qq
			if (!mUser.isExists()) {
				intent.putExtra("getCoinType", 2);
			}
			mUser.setAccountSource(1);
			break;
		case 2:// 微博
			if (!mUser.isExists()) {
				intent.putExtra("getCoinType", 2);
			}
			mUser.setAccountSource(2);
			break;
		case 4:

			// For type 4, an empty image path is replaced by "login".
			if (TextUtils.isEmpty(mUser.getImagePath())) {
				mUser.setImagePath("login");
			}
			break;
		case 5:// 微信
			if (!mUser.isExists()) {
				intent.putExtra("getCoinType", 2);
			}
			mUser.setAccountSource(5);
			break;
		}

		// 存储用户类型
		if (mUser != null && mUser.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
			((MainApplication) getApplication()).setIsBindEcunAccount(true);
		} else if (mUser != null && MXRDBManager.getInstance(this).isUserAuthorized(mUser.getUserID(),1))
		{
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
			((MainApplication) getApplication()).setIsBindEcunAccount(true);
		} else {
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);

		}

		// 第一次登录成功，更新本地的PressID
		if (mIsFirstLoginSucceed) {
			// Reached only after handleLogin's local-device-ID path set mIsFirstLoginSucceed.
			MXRDBManager.getInstance(NewNavigationActivity.this)
					.updateAllDiyBooksPressID(String.valueOf(mUserID));
		}
		
		new RefreshInviteManager(this).refresh();

		MethodUtil.getInstance().initUserInfo(NewNavigationActivity.this, mUser);
		
		// Fallback age kept in preferences, used when the account has none.
		String age2 = PreferenceKit.getString(this, "user_age");
		if(mUser!=null){
		    // An empty or "-1" age is replaced by the stored preference, and UploadAgeReceiver is
		    // asked to upload it; the user is saved with whichever age results.
		    if (TextUtils.isEmpty(mUser.getAge()) || TextUtils.equals(mUser.getAge(), "-1")) {
		        mUser.setAge(age2);
		        Intent ageintent = new Intent(this,UploadAgeReceiver.class);
		        ageintent.setAction("UPLOAD_AGE");
		        sendBroadcast(ageintent);
			   }
		    age2 = mUser.getAge();
		    MXRDBManager.getInstance(NewNavigationActivity.this).saveUser(mUser);
		}
		
		// The branch is taken exactly when age2 is a usable age: non-null, non-empty, not "0" and
		// free of '-'. For example, "8" calls getTagData, while "-1" or an empty age opens age
		// selection.
		boolean isOwner = TextUtils.equals(mOldUserID, mUser.getUserID()+"");
		if ((isOwner || age2 != null) && age2 != null && !age2.contains("-") && !age2.equals("")
				&& !age2.equals("0") && !age2.equals("-1")) {
			// Both branches call getTagData; they differ only in the result code set.
			if (AppRunningStatusCallbacks.activityList.indexOf(MainManageActivity.class.getSimpleName()) > -1) {
				getTagData();
				// RESULT_OK is reported when the main screen is already in the
				// running activity list.
				setResult(RESULT_OK);
			}else{
				getTagData();

			}
		} else {
			// No usable age, so the login dialog is closed before leaving for age selection.
			dismissDialog();
			startActivity(new Intent(this, SelecteAgeActivity.class));
			finish();
		}

		// Republishes the ID now stored as logged in, so later requests use the new account's
		// header key.
		UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
		UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
	}
	
	/**
	 * Sets the account type by the same rules as doFinalLogin, announces the login on the bus with
	 * user and device IDs, and then routes by the stored age as the LOGINCONSTANT result does. It
	 * expects mUser to be set.
	 */
	public void doFinalLogin2(){
		// 存储用户类型
		if (mUser != null && mUser.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
			((MainApplication) getApplication()).setIsBindEcunAccount(true);
		} else if (MXRDBManager.getInstance(this).isUserAuthorized(mUser.getUserID(),1))
		{
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
			((MainApplication) getApplication()).setIsBindEcunAccount(true);
		} else {
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);

		}
		
		// BusLogin carries the numeric user ID and the device ID taken from mUser.
		OttoBus.getInstance().post(
				new BusLogin(Integer.parseInt(String.valueOf(mUserID)), mUser
						.getDeviceId()));
		MethodUtil.getInstance().initUserInfo(NewNavigationActivity.this, mUser);
		loginProgressBar.setVisibility(View.GONE);
		ToastUtil.showSuccessToast(getResources().getString(R.string.login_success)).show();
	
		String age;
		age = MXRDBManager.getInstance(this).getLoginAge();
		// Same unset-age test as onActivityResult: null, empty, "0" or any '-' means age
		// selection.
		if(age==null || age.contains("-") || age.equals("") || age.equals("0") || age.equals("-1")){
			startActivity(new Intent(this, SelecteAgeActivity.class));
			finish();
		}
		else{
			getTagData();
		}
		UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
		UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
	}

	/**
	 * Chooses the screen after login. A normal response opens SelecTagActivity. Error code 202026
	 * or a network failure opens MainManageActivity, and any other error code leaves this screen
	 * open.
	 */
	private void getTagData() {
		String url = URLS.BASIC_URL +"/core/tag/guides";
		MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// Error responses other than 202026 return without starting anything or
						// closing the dialog.
						if (ResponseHelper.isErrorResponse(response)) {
							ResponseHeader mError = ResponseHelper
									.getResponseHeader(response);
							// With mRequest_type 0, as after a phone login with no earlier
							// third-party attempt, no case matches and mUser is never read.
							if(mError.getErrCode()==202026){
										Intent intent = new Intent(getBaseContext(),MainManageActivity.class);
										switch (mRequest_type) {
										case 1:// qq
											if (!mUser.isExists()) {
												intent.putExtra("getCoinType", 2);
											}
											mUser.setAccountSource(1);
											break;
										case 2:// 微博
											if (!mUser.isExists()) {
												intent.putExtra("getCoinType", 2);
											}
											mUser.setAccountSource(2);
											break;
										case 5:// 微信
											if (!mUser.isExists()) {
												intent.putExtra("getCoinType", 2);
											}
											mUser.setAccountSource(5);
											break;
										}
										startActivity(intent);
										finish();	
							}

							return;
						}
						
						// getBaseContext starts the next screen, and this one finishes so Back
						// does not return to the guide.
						Intent intent = new Intent(getBaseContext(),SelecTagActivity.class);
						startActivity(intent);
						finish();	

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					// A network failure takes the same route as error code 202026.
					Intent intent = new Intent(getBaseContext(),MainManageActivity.class);
					switch (mRequest_type) {
					case 1:// qq
						if (!mUser.isExists()) {
							intent.putExtra("getCoinType", 2);
						}
						mUser.setAccountSource(1);
						break;
					case 2:// 微博
						if (!mUser.isExists()) {
							intent.putExtra("getCoinType", 2);
						}
						mUser.setAccountSource(2);
						break;
					case 5:// 微信
						if (!mUser.isExists()) {
							intent.putExtra("getCoinType", 2);
						}
						mUser.setAccountSource(5);
						break;
					}
					startActivity(intent);
					finish();	
					
				}
				});
		VolleyManager.getInstance().addRequest(request);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Registers an account that the server did not know, for this device; on success it moves on
	 * to bindDevice.
	 */
	private void addConinByRegister(final int userID, final String deviceID) {

		String url = URLS.FIRST_LOGIN;

		MxrRequest request = new MxrRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// An error response shows the failure toast and stops; the login dialog
						// and progress bar stay as they are.
						if (ResponseHelper.isErrorResponse(response)) {
							Toast.makeText(NewNavigationActivity.this,
									R.string.str_login_failed, Toast.LENGTH_SHORT).show();
							return;
						}

						// Success closes the login dialog before binding; the progress bar stays
						// visible until a later step hides it.
						dismissDialog();
						bindDevice(String.valueOf(userID), deviceID);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only timeOutError handles a network failure here; no dismissal or toast
						// is done in this callback.
						MXRDebug.print("error");
						MxrRequest.timeOutError(
								NewNavigationActivity.this, error);
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", userID);
				params.put("deviceId", deviceID);
				return encryptionBody(params);
                                    
			}
		};
		VolleyManager.getInstance().addRequest(request);
	}
	
	/**
	 * Common end of a failed bind: closes the dialog, hides the progress bar and shows the login
	 * failure toast.
	 */
	private void onBindFailed() {
		dismissDialog();
		loginProgressBar.setVisibility(View.GONE);
		Toast.makeText(this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds deviceID to userID on the server; LINK_TO_DEVICE carries the login on from here.
	 */
	public void bindDevice(final String userID, final String deviceID) {

		String url = URLS.BIND_DEVICE;

		MxrRequest request = new MxrRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if (ResponseHelper.isErrorResponse(response)) {
							onBindFailed();
							return;
						}

						// The header is read as a string and parsed again, so ErrCode must be a
						// numeric string; a non-numeric value throws and counts as failure.
						String header = response.optString("Header");
						try {
							JSONObject object = new JSONObject(header);
							String errCode = object.getString("ErrCode");
							// Only ErrCode 0 in the Header object advances the login through
							// LINK_TO_DEVICE. Error responses, unparsable headers and network
							// failures end the login with a failure toast.
							if (Integer.parseInt(errCode) == 0) {
								mxrSafeHandler
										.sendEmptyMessage(LINK_TO_DEVICE);

							} else {
								mxrSafeHandler
										.sendEmptyMessage(LINK_TO_DEVICE_FAILED);
								onBindFailed();
							}
						} catch (Exception e) {
							e.printStackTrace();
							onBindFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.print("error");
						onBindFailed();
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", userID);
				params.put("deviceId", deviceID);
				return encryptionBody(params);
			}
		};
		VolleyManager.getInstance().addRequest(request);
	}

	/**
	 * Local avatar path returned by AvatarNickNameActivity. When it is non-empty, the login
	 * finishes through uploadAvatarIcon and updateInfo instead of calling doFinalLogin directly.
	 */
	String mIconPath;
	
	/**
	 * The upload key is "userIcon/<id>_<current millis>", for example "userIcon/1234_" followed by
	 * the time. complete receives it back and appends it to the avatar base URL.
	 */
	private void uploadAvatarIcon(String path,int id) {
		mKey = "userIcon" + "/"+id+"_"+System.currentTimeMillis();
		mImageUpload.add(path, mKey);
	}

	
	/*****************************************上传头像****************************************************************/
	
	private void initImageUpload() {
		// Created once from initData, with this activity as the only listener, so a key added
		// later reports back to complete.
		mImageUpload = new ImageUpload("userIcon");
		mImageUpload.registerListener(this);
		mImageUpload.start();
	}
	@Override
	public void progress(String key, double percent) {
	}

	@Override
	public void complete(String key, boolean ok) {

		// A failed upload stops the login here: neither updateInfo nor doFinalLogin runs.
		if (ok) {
			String url = MXRConstant.AVATAR_IMAGE_URL + key;
			updateInfo(url);
			MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
			mxrdbManager.updateUserImagePath(url);
		}

	}

	/**
	 * Sends the uploaded avatar URL to the server as the user's logo. Login then finishes through
	 * doFinalLogin.
	 */
	private void updateInfo(final String url) {

		String requestUrl = URLS.CHANGE_AVATAR_ICON;
		MxrRequest request = new MxrRequest(Request.Method.POST, requestUrl,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A server error response is handled by ResponseHelper with this activity
						// as context, and the login goes no further.
						if (ResponseHelper.isErrorResponse(response,
								NewNavigationActivity.this)) {

							return;
						}
						// The final login step of the avatar path runs once the server accepts
						// the new logo URL, or when the request fails on the network.
						doFinalLogin();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.print("error");
						doFinalLogin();
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("logo", url);
				return encryptionBody(params);
			}
		};

		VolleyManager.getInstance().addRequest(request);
	}
	
	/*****************************************上传头像****************************************************************/
	
	public static NewNavigationActivity instance;
}
