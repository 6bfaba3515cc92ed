/*
 * Runs a phone login screen that offers password login, SMS-code login and QQ, Weibo or WeChat
 * sign-in, and every route ends in one shared completion path. Phone logins build a User in
 * onUserData and third-party logins build one in dealOtherLoginResult, each from a decrypted
 * server body, and both hand it to handleLogin. handleLogin obtains a device ID, registers new
 * users for bonus coins and binds user to device through bindDevice, whose result reaches
 * mHandler, which saves the user and calls doFinalLogin to route onward. Fields such as mUser,
 * mUserID, mRequest_type, loginStyle and isSelectedCheck carry state between the asynchronous
 * Volley callbacks.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.AvatarNickNameActivity;
import com.syviria.dreambook.activity.SelecteAgeActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.UploadAgeReceiver;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.eventbus.ShelfLoginMsg;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.util.StatusBarUtil;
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
import com.syviria.oldapp.dreambook.view.dialog.CheckCodeDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoginLoadingDialog;
import com.syviria.dreambook.view.PasswordFindDialog;
import com.syviria.dreambook.view.PasswordSendDialog;
import com.syviria.oldapp.dreambook.view.dialog.ResetPswDialog;
import com.syviria.oldapp.dreambook.view.dialog.ResetPswFinishDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.syviria.dreambook.view.widget.ForgetPasswordPopup;
import com.syviria.snap.CheckEmailDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录
 */
@Route(path = "/oldApp/MobileQuickLoginActivity")
public class MobileQuickLoginActivity extends AppCompatActivity implements View.OnClickListener, BaseServer.IServerGetDeviceListener, PlatformActionListener, ImageUpload.ImageUploadListener {
    private final static String TAG = "MobileQuickLogin";
    /**
     * Preferences file "database_isBind". It holds the quick-login flag and number written by
     * login(), and the per-user bind state that storageBind writes under keys like "1234phone".
     */
    private SharedPreferences mPref;
    /**
     * Preferences file "first_open". Its "first_open" key reads -1 until saveFirstOpen writes 1,
     * and that value decides whether the third-party login row is shown.
     */
    private SharedPreferences mShares;
    /**
     * ID of the user already logged in locally, read once in onCreate and used here only to look
     * up mdeviceId.
     */
    private int loginUserId = 0;
    /**
     * Device ID stored for loginUserId. handleLogin reuses it instead of requesting a new one when
     * no user is logged in and it is non-empty.
     */
    private String mdeviceId = "0";
    /**
     * Request code for AvatarNickNameActivity. onActivityResult also requires this same value, 14,
     * as the result code.
     */
    public final int AVATARNICKNAME = 14;
    public final int REQ_BIND_PHONE = 15;
    /**
     * Result code BindPhoneActivity must return for onActivityResult to finish the login after
     * phone binding.
     */
    private final int RESULT_CODE = 102;
    private TextView tvPrivacy;
    private TextView tvPrivacy1;
    private ImageView checkRd;
    private FrameLayout checkRdFl;
    private TextView mShengMingView;
    private ImageView mScreenBackgroundView;
    private boolean mIsWechatLogin = false;
    private boolean mWechatLoginOK = false;
    /**
     * Chooses the verification channel: true sends and checks codes through SMSSDK, false through
     * loginWithNeteaseSend and loginWithNeteaseCheck. mSMSHandler switches it to false when an SMS
     * event reports result 0, and nothing here sets it back to true.
     */
    private boolean isMobSMS = true;

    /**
     * Assigned in onCreate so other classes can reach the running screen; it holds the most
     * recently created instance.
     */
    public static MobileQuickLoginActivity instance;
    /**
     * Static callback that getTagData fires when the screen was opened with type 100. Nothing here
     * clears it, so it outlives the instance that used it.
     */
    public static LoginCallBack loginCallBack;
    private InputMethodManager mImm;
    private EditText etPhoneNumber;
    private EditText etVarificationCode;
    private EditText etPassword;
    private Button btnDeletePhoneNumber;
    private Button btnDelPassword;
    private Button btnGetVarificationCode;
    private RelativeLayout rlLogin;
    private ImageView imgBack;
    private LinearLayout mllThirdLogin;
    private FrameLayout flPassword;
    private FrameLayout flIdentifyCode;
    private RadioGroup rgChangeLogin;
    private RadioButton rbCodeLogin;
    private RadioButton rbPasswordLogin;
    private LinearLayout llRegister;
    private TextView tvRegister;
    private TextView tvForgetPass;
    private TextView tvLoginTip;

    private ImageView mImageViewLoginQQ;            //QQ登录
    private ImageView mImageViewLoginSinaWeibo;     //微博登录
    private ImageView mImageViewLoginWechat;        //微信登录
    private ImageView iv_inner_loading;
    private Animation animation_login;
    private ImageUpload mImageUpload;
    private static final String COUNTRY_CODE = "86";       //86为中国国内的国家代码
    private final String BIND_PHONE = "phone";

    private final int LINK_TO_DEVICE = 1;
    private final int LINK_TO_DEVICE_FAILED = 2;
    private final int UPDATE_PURCHASE_LOGS = 3;
    private final int GET_REST_MXB = 93;
    private Dialog mToastDialog;
    private Dialog mCurrentDialog;
    /**
     * Login source read by doFinalLogin: 1 QQ, 2 Weibo and 5 WeChat (set in dealOtherLoginResult),
     * or 4 phone (set in onUserData).
     */
    private int mRequest_type = 0;             //第三方登录类型
    /**
     * handleLogin sets mUserID to the new user's ID, while mOldUserID keeps the ID that was logged
     * in before; doFinalLogin compares the two.
     */
    private String mUserID = "0";
    private String mOldUserID = "0";
    private User mUser;

    /**
     * Set by handleLogin when a stored device ID could be reused. doFinalLogin then calls
     * updateAllDiyBooksPressID with the new user ID.
     */
    private boolean mIsFirstLoginSucceed = false;
    /**
     * Marks a new user who registered through a third party; phone logins leave it false.
     */
    private boolean mIsRegUser = false;
    /**
     * Values meant for loginStyle. checkedChange sets 0 for the code tab and 1 for the password
     * tab, so QUICK_LOGIN (1) coincides with the password tab.
     */
    private final int QUICK_LOGIN = 1;
    private final int LOGIN_PASSWORD = 2;
    private final int LOGIN_CODE = 3;

    /**
     * Sixty-second countdown created in initView; it disables the get-code button between
     * requests.
     */
    private TimeCount mTimeCount = null;
    private ResetPswDialog mResetPswDialog;
    private ResetPswFinishDialog mResetFinishDialog;
    /**
     * Phone number from the "phoneNumber" extra, used to prefill the phone field.
     */
    private String mTemporaryPhone = "";
    private String fromswitch = "";
    /**
     * The "type" extra. getTagData uses 4 or 5 (together with bookPosition), 100, and 2 or 3 to
     * decide whom to notify after login; any other value opens MainManageActivity.
     */
    private int fromsType = 0;
    private CheckEmailDialog mCheckEmailDialog;
    private CheckCodeDialog mCheckCodeDialog;
    private int bookPosition;
    public  boolean fromNavigation;
    /**
     * Whether the agreement checkbox is ticked. Every login path checks it first, and
     * enableLoginBtn requires it.
     */
    public  boolean isSelectedCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_quick_login);

        mPref = MobileQuickLoginActivity.this.getSharedPreferences("database_isBind",
                MODE_PRIVATE);     //存第一次快速登录的sharepreferrence
        mShares = MobileQuickLoginActivity.this.getSharedPreferences("first_open",
                MODE_PRIVATE);

        // Reads the local login ID and that user's stored device ID before any view work, because
        // handleLogin later uses mdeviceId to decide whether a new device ID is needed.
        loginUserId = MXRDBManager.getInstance(this)
                .getLoginUserID();

        //获取数据库用户数据
        mdeviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(loginUserId));

        // getIntents must run before initView, because initView prefills the phone field from
        // mTemporaryPhone and draws the checkbox from isSelectedCheck.
        instance = this;
        getIntents();
        initView();
        StatusBarUtil.setStatusBarAndDarkTheme(this, getResources().getColor(R.color.white), 0);
        initImageUpload();
    }

    /**
     * Hides the keyboard for the focused view. getCurrentFocus returns null when nothing has
     * focus, and the catch absorbs the resulting exception, so the call then does nothing.
     */
    public void hideSoftKeyBoard() {
        if (mImm == null) {
            mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            if (mImm != null) {
                mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies launch extras into fields. Missing string extras keep the empty defaults,
     * bookPosition defaults to -1, and arriving from navigation pre-ticks the agreement checkbox.
     */
    private void getIntents() {
        Intent intent = getIntent();
        if (intent != null) {
            String preNumber = intent.getStringExtra("phoneNumber");
            if (preNumber != null) {
                mTemporaryPhone = preNumber;
            }
            String from = intent.getStringExtra("fromswitch");
            if (from != null) {
                fromswitch = from;
            }
            fromsType = intent.getIntExtra("type", 0);
            bookPosition = intent.getIntExtra("bookPosition", -1);
            fromNavigation = intent.getBooleanExtra("fromNavigation",false);
            if(fromNavigation){
                isSelectedCheck = true;
            }else{
                isSelectedCheck = false;
            }
        }
    }

    /**
     * Returns -1 until saveFirstOpen has run once, then 1.
     */
    private int getFirstOpen() {
        return mShares.getInt("first_open", -1);
    }

    /**
     * commit writes synchronously, so the value is already stored before the next screen opens.
     */
    private void saveFirstOpen() {
        SharedPreferences.Editor editor = mShares.edit();
        editor.putInt("first_open", 1);
        editor.commit();
    }

    /**
     * Restarts the looping spinner. Calling reset before start makes a repeated call begin from
     * the first frame, and INFINITE repeat keeps it running until stopLoadingAnim clears it. Does
     * nothing before initView has set the view and animation.
     */
    private void startLoadingAnim() {
        if (iv_inner_loading == null || animation_login == null) {
            return;
        }
        iv_inner_loading.setVisibility(View.VISIBLE);
        iv_inner_loading.setAnimation(animation_login);
        animation_login.reset();
        animation_login.setRepeatCount(Animation.INFINITE);
        animation_login.start();
    }

    private void stopLoadingAnim() {
        if (iv_inner_loading == null || animation_login == null) {
            return;
        }
        iv_inner_loading.clearAnimation();
        iv_inner_loading.setVisibility(View.GONE);
    }

    private void initView() {
        iv_inner_loading = findViewById(R.id.iv_inner_loading);
        animation_login = AnimationUtils.loadAnimation(MobileQuickLoginActivity.this, R.anim.anim_login_inner_loading);
        imgBack = findViewById(R.id.imageview_quick_login_back);

        rgChangeLogin = findViewById(R.id.rg_change_login_func);
        rbCodeLogin = findViewById(R.id.rb_code_login);
        // The password tab starts selected, matching the initial loginStyle of 1. The change
        // listener is attached afterwards, so this default selection does not run checkedChange.
        rbCodeLogin.setChecked(false);
        rbPasswordLogin = findViewById(R.id.rb_password_login);
        rbPasswordLogin.setChecked(true);
        rgChangeLogin.setOnCheckedChangeListener(checkedChange);

        etPhoneNumber = findViewById(R.id.edittext_quick_login_phone_number);
        flIdentifyCode = findViewById(R.id.fl_identify_code);
        etVarificationCode = findViewById(R.id.edittext_quick_login_varification_code);
        // Watcher types are 3 for the code field, 2 for password and 1 for phone; every edit in
        // any of them restyles the login button.
        etVarificationCode.addTextChangedListener(new LoginTextChangedListener(3));
        btnGetVarificationCode = findViewById(R.id.button_get_varification);
        btnDeletePhoneNumber = findViewById(R.id.button_quick_number_del);

        flPassword = findViewById(R.id.fl_password);
        etPassword = findViewById(R.id.et_login_password);
        etPassword.addTextChangedListener(new LoginTextChangedListener(2));
        btnDelPassword = findViewById(R.id.btn_login_del2);
        btnDelPassword.setOnClickListener(MobileQuickLoginActivity.this);
        rlLogin = findViewById(R.id.relativelayout_quick_login);
        llRegister = findViewById(R.id.ll_register);
        tvRegister = findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(MobileQuickLoginActivity.this);
        tvForgetPass = findViewById(R.id.tv_forget_password);
        tvForgetPass.setOnClickListener(MobileQuickLoginActivity.this);
        tvLoginTip = findViewById(R.id.tv_auto_login_tip);
        mScreenBackgroundView = (ImageView) findViewById(R.id.iv_screen_bg);
        mScreenBackgroundView.setOnClickListener(MobileQuickLoginActivity.this);

        mShengMingView = (TextView) findViewById(R.id.tv_shengming);
        mllThirdLogin = (LinearLayout) findViewById(R.id.linearlayout_third_login);
        tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        tvPrivacy1 = (TextView) findViewById(R.id.tvPrivacy1);
        mImageViewLoginQQ = (ImageView) findViewById(R.id.iv_login_qq);
        mImageViewLoginSinaWeibo = (ImageView) findViewById(R.id.iv_login_sina_weibo);
        mImageViewLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);

        checkRd = findViewById(R.id.check_rd);
        checkRdFl = findViewById(R.id.check_rd_fl);

        mImageViewLoginQQ.setOnClickListener(this);
        mImageViewLoginSinaWeibo.setOnClickListener(this);
        mImageViewLoginWechat.setOnClickListener(this);

        // The prefilled number is set before the phone watcher is attached, so prefilling does not
        // reveal the phone delete button.
        etPhoneNumber.setText(mTemporaryPhone);
        etPhoneNumber.addTextChangedListener(new LoginTextChangedListener(1));

        btnDeletePhoneNumber.setOnClickListener(this);
        btnGetVarificationCode.setOnClickListener(this);

        rlLogin.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvPrivacy1.setOnClickListener(this);
        checkRdFl.setOnClickListener(this);

        String string2 = getResources().getString(R.string.agree_user_protocol2);
        String string3 = getResources().getString(R.string.agree_user_protocol_highlight);

        // Only the second string is coloured and underlined. The spans run from string2.length()
        // to the combined length, for example from 7 to 11 when the parts have 7 and 4 characters.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string2 + string3);
        //highlight secondhalf text "用户协议"
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_light)),
                string2.length(),
                (string2 + string3).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), string2.length(), (string2 + string3).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShengMingView.setText(spannableStringBuilder);
        mShengMingView.setOnClickListener(this);
        // Uses 60000 ms in total with 1000 ms ticks, giving about sixty label updates before
        // onFinish re-enables the button.
        mTimeCount = new TimeCount(60000, 1000);
        if (getFirstOpen() == -1) {//如果是第一次出现该页面,则将第三方登录隐藏
            mllThirdLogin.setVisibility(View.INVISIBLE);
        } else {
            mllThirdLogin.setVisibility(View.VISIBLE);
        }
        if (isSelectedCheck){
            checkRd.setImageResource(R.drawable.icon_general_checkbox_sel);
        }else{
            checkRd.setImageResource(R.drawable.icon_general_checkbox);
        }
    }

    /**
     * One click handler for the screen's buttons. MoreClickPreventUtil drops repeated taps before
     * any branch runs.
     */
    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btn_login_del2) {
            setDelButtonGone(etPassword, btnDelPassword);
        } else if (viewId == R.id.imageview_quick_login_back) {
            finish();
        } else if (viewId == R.id.button_get_varification) {
            MethodUtil.getInstance().hideSoftKeyBoard(MobileQuickLoginActivity.this);
            // The countdown starts before the code request is sent, so the button stays disabled
            // even if the request later fails.
            if (MethodUtil.getInstance().isPhoneNum(getEditContent(etPhoneNumber))) {
                mTimeCount.start();
                DataStatistics.getInstance(this).addBehaviorStatistics("Verification_code_Click");
                // isMobSMS picks the channel. With SMSSDK the outcome arrives later in mSMSHandler
                // rather than in this call.
                if (isMobSMS)
                    SMSSDK.getVerificationCode(COUNTRY_CODE, etPhoneNumber.getText().toString());
                else
                    loginWithNeteaseSend(etPhoneNumber.getText().toString().trim());
            } else {
                if ("".equals(getEditContent(etPhoneNumber))) {
                    Toast.makeText(MobileQuickLoginActivity.this, R.string.please_input_phone_number, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MobileQuickLoginActivity.this, R.string.phone_format_error, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.relativelayout_quick_login) {
            // loginStyle 0 is the code tab; any other value means password login, which first
            // resets isBindPhone to 1.
            if (loginStyle == 0) {
                onLoginByCode();
            } else {
                isBindPhone = 1;
                onLoginByPassword();
            }
        } else if (viewId == R.id.button_quick_number_del) {
            setDelButtonGone(etPhoneNumber, btnDeletePhoneNumber);
        } else if (viewId == R.id.tv_shengming) {
            //登陆注册界面用户协议
            DataStatistics.getInstance(this).loginRegisterDeclare();
            showWebsite(MobileQuickLoginActivity.this, URLS.AGREEMENT_WEBSITE, getResources().getString(R.string.user_protocol));
        } else if (viewId == R.id.iv_login_qq) {
            // Each of the three third-party buttons stops here until the agreement box is ticked.
            if(!isSelectedCheck){
                ToastUtil.showPrivacyToast(getString(R.string.privacy_tip)).show();
                return;
            }
            // A null result from checkNetwork is treated as no connection, and the network error
            // dialog is shown instead.
            if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
                //qq验证
                if (!MethodUtil.getInstance().checkApkExist(this, "com.tencent.mobileqq")) {
                    // Stops with a toast when the QQ app is not installed. The WeChat branch
                    // checks its app the same way, but the Weibo branch does no such check.
                    MethodUtil.getInstance().showToast(this, getString(R.string.qq_uninstall), 1000);
                    return;
                }
                // Setting loginByPhone to false makes handleLogin flag a new account as a
                // third-party registration.
                loginByPhone = false;
                authorizeQQ(new QQ());
            } else {
                showToastDialog(getString(R.string.network_error));
            }
        } else if (viewId == R.id.iv_login_sina_weibo) {
            if(!isSelectedCheck){
                ToastUtil.showPrivacyToast(getString(R.string.privacy_tip)).show();
                return;
            }
            if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
                loginByPhone = false;
                authorize(new SinaWeibo());
                ShareSDK.removeCookieOnAuthorize(true);
            } else {
                showToastDialog(getString(R.string.network_error));
            }
        } else if (viewId == R.id.iv_login_wechat) {
            if(!isSelectedCheck){
                ToastUtil.showPrivacyToast(getString(R.string.privacy_tip)).show();
                return;
            }
            if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
                //微信验证
                if (!MethodUtil.getInstance().checkApkExist(this, "com.tencent.mm")) {
                    MethodUtil.getInstance().showToast(this, getString(R.string.weixin_uninstall), 1000);
                    return;
                }
                loginByPhone = false;
                authorize(new Wechat());
            } else {
                showToastDialog(getString(R.string.network_error));
            }
        } else if (viewId == R.id.tvPrivacy) {
            //用户协议
            new WebsiteViewDialog(this, URLS.AGREEMENT_WEBSITE, getResources().getString(R.string.user_protocol)).show();
        } else if (viewId == R.id.tvPrivacy1) {
            //隐私协议
            startActivity(new Intent(this, X5PrivacyWebActivity.class));
        } else if (viewId == R.id.tv_register) {
            // Registration runs through the code tab: checking it switches the form through
            // checkedChange.
            rbCodeLogin.setChecked(true);
        } else if (viewId == R.id.tv_forget_password) {
            DataStatistics.getInstance(this).forgetPassword();
            MethodUtil.getInstance().hideSoftKeyBoard(MobileQuickLoginActivity.this);
            // Dims the screen and opens the forgot-password popup from the link.
            showAppearAni();
        } else if (viewId == R.id.check_rd_fl) {
            // Toggles the agreement, then recomputes whether the login button looks enabled.
            if (isSelectedCheck) {
                isSelectedCheck = false;
                checkRd.setImageResource(R.drawable.icon_general_checkbox);
            } else {
                isSelectedCheck = true;
                checkRd.setImageResource(R.drawable.icon_general_checkbox_sel);
            }
            if (enableLoginBtn()) {
                rlLogin.setBackgroundResource(R.drawable.select_book_download);
            } else {
                rlLogin.setBackgroundColor(getResources().getColor(R.color.line_gray));
            }
        }
    }

    /**
     * Decides the login button style. It returns true only when the active tab's field (code for
     * loginStyle 0, password otherwise) has non-blank text, the phone field is non-empty and the
     * agreement is ticked. Example: on the password tab with a phone entered and password "   ",
     * it returns false because the password trims to empty.
     */
    public boolean enableLoginBtn() {
        if (loginStyle == 0) {
            if ("".equals(etVarificationCode.getText().toString().trim())) {
                return false;
            }
        } else {
            if ("".equals(etPassword.getText().toString().trim())) {
                return false;
            }
        }
        if ("".equals(getEditContent(etPhoneNumber))) {
            return false;
        }
        if (!isSelectedCheck){
            return false;
        }
        return true;
    }

    /**
     * Validates in this order: phone present, phone format, code present, agreement ticked. Only
     * the first failure is shown. It then starts the spinner and submits the code; a correct code
     * leads to login() from mSMSHandler or loginWithNeteaseCheck.
     */
    private void onLoginByCode() {
        if ("".equals(getEditContent(etPhoneNumber))) {
            Toast.makeText(MobileQuickLoginActivity.this, R.string.please_input_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        if (!MethodUtil.getInstance().isPhoneNum(getEditContent(etPhoneNumber))) {
            Toast.makeText(MobileQuickLoginActivity.this, R.string.phone_format_error, Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(etVarificationCode.getText().toString().trim())) {
            Toast.makeText(MobileQuickLoginActivity.this, R.string.identifying_code_cannot_is_empty, Toast.LENGTH_LONG).show();
            return;
        }
        if(!isSelectedCheck){
            ToastUtil.showPrivacyToast(getString(R.string.privacy_tip)).show();
            return;
        }

        startLoadingAnim();
        DataStatistics.getInstance(this).addBehaviorStatistics("Confirm_login_button");
        // Setting loginByPhone to true keeps a new phone user from being flagged as a third-party
        // registration in handleLogin.
        loginByPhone = true;
        if (isMobSMS)
            SMSSDK.submitVerificationCode(COUNTRY_CODE, etPhoneNumber.getText().toString(), etVarificationCode.getText().toString().trim());
        else
            loginWithNeteaseCheck(etPhoneNumber.getText().toString(), etVarificationCode.getText().toString().trim());
    }

    /**
     * Runs the same checks as onLoginByCode plus a length rule on the untrimmed password: 6 to 16
     * characters inclusive. So 5 or 17 characters open the psw_len_wrong dialog, and nothing is
     * sent.
     */
    private void onLoginByPassword() {
        if ("".equals(getEditContent(etPhoneNumber))) {
            Toast.makeText(MobileQuickLoginActivity.this, R.string.please_input_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        if (!MethodUtil.getInstance().isPhoneNum(getEditContent(etPhoneNumber))) {
            Toast.makeText(MobileQuickLoginActivity.this, R.string.phone_format_error, Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(etPassword.getText().toString().trim())) {
            Toast.makeText(MobileQuickLoginActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (getEditContent(etPassword).length() < 6 || getEditContent(etPassword).length() > 16) {
            MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                    .cancelable(false)
                    .content(getResources().getString(R.string.psw_len_wrong))
                    .positiveText(MobileQuickLoginActivity.this.getResources().getString(R.string.dialog_button_ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(final MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        if(!isSelectedCheck){
            ToastUtil.showPrivacyToast(getString(R.string.privacy_tip)).show();
            return;
        }

        DataStatistics.getInstance(this).addBehaviorStatistics("Confirm_login_button");
        loginByPhone = true;
        // The trimmed phone and password go to userLogin, which posts them encrypted to
        // /login/mobile.
        userLogin(etPhoneNumber.getText().toString().trim(), etPassword.getText().toString().trim());
    }

    /**
     * Shows the dim background first; the popup's dismiss listener hides it again.
     */
    public void showAppearAni() {//显示发现界面显示动效
        mScreenBackgroundView.setVisibility(View.VISIBLE);
        openforgetPwdPopup(tvForgetPass);

    }

    /**
     * Click handler for the forgot-password popup items. Each choice closes the popup; the email
     * item opens PasswordFindDialog and the phone item opens the reset dialog with page type 2.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.tv_findpassword_email) {
                showPasswordFindDialog();
                mPopup.dismiss();
            } else if (viewId == R.id.tv_findpassword_phone) {
                showResetPswDialog(2);
                mPopup.dismiss();
            } else if (viewId == R.id.cancel) {
                mPopup.dismiss();
            }
        }
    }

    private ForgetPasswordPopup mPopup = null;
    private MyOnClickListener myOnClickListener;

    /**
     * Creates the popup and its listeners on the first call and reuses them afterwards. The popup
     * is placed at the bottom centre of fl_mian_login, with the soft input set to resize it.
     */
    public void openforgetPwdPopup(View view) {
        if (mPopup == null) {
            myOnClickListener = new MyOnClickListener();
            mPopup = new ForgetPasswordPopup(this, myOnClickListener, 0, 0);
            mPopup.setItemTexts(getString(R.string.findpwd_byemail),
                    getString(R.string.findpwd_byphone), getString(R.string.findpwd_quit));
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mScreenBackgroundView.setVisibility(View.GONE);
                }
            });
        }
        mPopup.setAnimationStyle(R.style.popupWindow_animation);
        //显示PopupWindow
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopup.showAtLocation((View) findViewById(R.id.fl_mian_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Closes mCurrentDialog before opening the email recovery dialog.
     */
    public void showPasswordFindDialog() {//密码获取的方式dialog
        dismissDialog();
        mPasswordFind = new PasswordFindDialog(this);
        mPasswordFind.show();
    }

    private PasswordFindDialog mPasswordFind;

    /**
     * pageType is passed to ResetPswDialog. Page type 2 is the phone password-reset case that
     * isPhoneRegistered checks for.
     */
    public void showResetPswDialog(int pageType) {
        dismissDialog();
        mResetPswDialog = new ResetPswDialog(this, pageType);
        mResetPswDialog.show();
    }

    /**
     * Asks the server whether phoneNum is registered, then acts by pageType. For a registered
     * number, 1 does nothing, 2 opens CheckCodeDialog and 3 shows can_not_binding. For an
     * unregistered number, 2 shows not_regist and any other page type opens CheckCodeDialog. Each
     * exit calls sendMyOtto with type 1 so the reset dialog's progress bar is hidden.
     */
    public void isPhoneRegistered(int pageType, String phoneNum) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showToastDialog(getString(R.string.network_error));
            sendMyOtto(false, 1);
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/check/mobile",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            try {
                                ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, responseHeader.getErrMsg());
                                sendMyOtto(false, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            // Success is reported before the body is parsed. A later parse failure
                            // reports failure as well, which hides the same bar again.
                            sendMyOtto(true, 1);
                        }

                        // The Body field arrives encrypted; Cryption.decryption yields the JSON
                        // text that carries isExists.
                        String errBody = response.optString("Body");
                        errBody = Cryption.decryption(errBody);
                        try {
                            JSONObject jsonObject = new JSONObject(errBody);
                            int isExists = jsonObject.optInt("isExists");
                            if (isExists == 1) {//已注册用户
                                if (pageType == 1) {
                                    return;
                                }
                                if (pageType == 3) {
                                    MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getResources().getString(R.string.can_not_binding));
                                } else if (pageType == 2)
                                    showCheckCodeDialog(pageType, phoneNum);


                            } else {//未注册用户
                                if (pageType == 2) {//手机找回密码的
                                    MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getResources().getString(R.string.not_regist));
                                } else {
                                    showCheckCodeDialog(pageType, phoneNum);
                                }

                            }
                        } catch (JSONException e) {
                            sendMyOtto(false, 1);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        sendMyOtto(false, 1);
                        MxrRequest.timeOutError(MobileQuickLoginActivity.this, error);
                    }
                }) {

            // Builds the request payload when Volley asks for it, by passing the map to
            // encryptionBody.
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", phoneNum);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().init(this);
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Checks an email address, passed in as phoneNum, with a GET query. Only an error response is
     * acted on, and only for page type 2: when isEmailExist reports the address exists,
     * CheckCodeDialog opens for the reset flow.
     */
    public void isEmailRegistered(final int pageType, final String phoneNum) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showToastDialog(getString(R.string.network_error));
            return;
        }

        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.USER_URL + "/check/email?email=" + phoneNum,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            try {
                                if (pageType == 2) {//邮箱需要走下面的验证
                                    if (ResponseHelper.isEmailExist(response)) {    //已经注册的邮箱走密码重置流程
                                        showCheckCodeDialog(pageType, phoneNum);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                    }
                });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Wraps the success flag and operation type in a MyOttoEvent and applies it immediately,
     * without posting it to any bus.
     */
    private void sendMyOtto(boolean success, int type) {
        MyOttoEvent ottoEvent = new MyOttoEvent();
        ottoEvent.setOperateType(type);
        ottoEvent.setSuccess(success);
        hindeRestPwdProgressbar(ottoEvent);
    }

    /**
     * Type 1 hides the progress bar of ResetPswDialog and type 2 hides that of
     * ResetPswFinishDialog, for success and failure alike. Other types, or a dialog that was never
     * created, leave everything unchanged.
     */
    private void hindeRestPwdProgressbar(MyOttoEvent ottoEvent) {
        if (ottoEvent.getOperateType() == 1 && ottoEvent.isSuccess()) {
            if (mResetPswDialog != null)
                mResetPswDialog.hideProgressbar();
        } else if (ottoEvent.getOperateType() == 1 && !ottoEvent.isSuccess()) {
            if (mResetPswDialog != null)
                mResetPswDialog.hideProgressbar();
        } else if (ottoEvent.getOperateType() == 2 && ottoEvent.isSuccess()) {
            if (mResetFinishDialog != null)
                mResetFinishDialog.hideProgressbar();
        } else if (ottoEvent.getOperateType() == 2 && !ottoEvent.isSuccess()) {
            if (mResetFinishDialog != null) {
                mResetFinishDialog.hideProgressbar();
            }
        }
    }

    public void showCheckCodeDialog(int pageType, String phoneAccount) {
        mCheckCodeDialog = new CheckCodeDialog(this, pageType, phoneAccount);
        mCheckCodeDialog.show();
    }

    /**
     * Kept in mResetFinishDialog so that sendMyOtto with type 2 can hide its progress bar.
     */
    public void showResetFinishDialog(String mobileNum) {
        mResetFinishDialog = new ResetPswFinishDialog(this, mobileNum);
        mResetFinishDialog.show();

    }

    public void showPasswordSendDialog(String mobileNum) {
        dismissDialog();
        mCurrentDialog = new PasswordSendDialog(this, mobileNum);
        mCurrentDialog.show();
    }

    /**
     * Posts the new password. On success it hides the finish dialog's bar, shows a toast and then
     * calls userLogin with the same phone and password, so a reset leads straight into the normal
     * login path.
     */
    public void resetPassword(final String mobileNum, final String password) {//重置密码
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showToastDialog(getString(R.string.network_error));
            sendMyOtto(false, 2);
            return;
        }
        String urlString = URLS.USER_URL + "/update/pwd";
        MxrRequest request = new MxrRequest(Request.Method.POST,
                urlString,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            try {
                                ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                                sendMyOtto(false, 2);
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, responseHeader.getErrMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            sendMyOtto(true, 2);
                            ToastUtil.showResetPwdToast(getResources().getString(R.string.revise_pwd_success)).show();
                            userLogin(mobileNum, password);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        sendMyOtto(false, 2);
                        MxrRequest.timeOutError(MobileQuickLoginActivity.this, error);
                    }
                }) {

            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", mobileNum);
                params.put("pwd", password);
                return encryptionBody(params);
            }
        };

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * A null or empty URL is ignored, and no dialog opens.
     */
    public void showWebsite(Context context, String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            WebsiteViewDialog dialog = new WebsiteViewDialog(context, url, title);
            dialog.show();
        }
    }

    private String getEditContent(EditText editText) {
        return editText.getText().toString();
    }


    /**
     * Clearing the text also fires the field's watcher, which hides the button for empty text;
     * setting GONE here hides it right away as well.
     */
    private void setDelButtonGone(EditText editText, Button delBtn) {
        editText.setText("");
        delBtn.setVisibility(View.GONE);
    }


    /**
     * Starts a ShareSDK authorization with this activity as listener. A still-valid earlier
     * authorization is removed first, so the user must sign in again. showUser requests the
     * profile, and the outcome arrives in onComplete, onError or onCancel.
     */
    private void authorizeQQ(Platform plat) {
        mIsWechatLogin = true;
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
        dismissToastDialog();
    }

    /**
     * Same steps as authorizeQQ, used for Weibo and WeChat.
     */
    private void authorize(Platform plat) {
        mIsWechatLogin = true;
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
        dismissToastDialog();
    }

    /**
     * Blank messages are ignored. Otherwise any toast dialog still showing is closed first, so
     * only one is on screen.
     */
    public void showToastDialog(String message) {
        if (!TextUtils.isEmpty(message)) {
            dismissToastDialog();
            mToastDialog = MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, message);
        }
    }

    public void dismissToastDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

    /**
     * Stores an int under the given key with a synchronous commit. Callers pass userId + "phone",
     * for example "1234phone".
     */
    private void storageBind(String db_name, int ifBind) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(db_name, ifBind);
        editor.commit();
    }

    /**
     * Finishes a code login. It records the quick-login flag and number first, even when offline,
     * then posts only the mobile number to QUICK_LOGIN_URL. It is called only after SMSSDK or
     * loginWithNeteaseCheck has accepted the code, and a success goes to onUserData.
     */
    public void login(final String phoneNum) {

        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean("isQuickLogin", true);
        editor.putString("qucik_login_number", phoneNum);
        editor.commit();

        if (ConnectServerFacade.getInstance().checkNetwork(MobileQuickLoginActivity.this) == null) {
            dismissDialog();
            stopLoadingAnim();
            Toast.makeText(MobileQuickLoginActivity.this, getResources().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
            return;
        }

        MxrRequest request = new MxrRequest(Method.POST,
                URLS.QUICK_LOGIN_URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, MobileQuickLoginActivity.this)) {
                            dismissDialog();
                            stopLoadingAnim();
                            ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                            // These two error codes show the nickname_disable message; any other
                            // error code shows the generic submit-failure toast.
                            if (responseHeader.getErrCode() == 208012 || responseHeader.getErrCode() == 208010) {
                                Log.e(TAG, "Login -> Response  error");
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, MobileQuickLoginActivity.this.getResources().getString(R.string.nickname_disable));
                            } else {
                                Log.e(TAG, "Login -> submit  error" + responseHeader.getErrCode() + " " + responseHeader.getErrMsg());
                                Toast.makeText(MobileQuickLoginActivity.this, R.string.str_commit_info_failed, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hideSoftKeyBoard();
                            onUserData(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        stopLoadingAnim();
                        MXRDebug.print("error");
                        MxrRequest.timeOutError(MobileQuickLoginActivity.this, error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", phoneNum);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().init(this);
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Password login: posts mobile and pwd encrypted to /login/mobile. Each error response
     * increments mFailCount, which is kept for the activity's lifetime. From the fourth failure
     * on, the forgot-password prompt replaces the plain wrong-password dialog.
     */
    public void userLogin(final String phoneNum, final String loginCode) {
        if (ConnectServerFacade.getInstance().checkNetwork(MobileQuickLoginActivity.this) == null) {
            dismissDialog();
            showToastDialog(getString(R.string.network_error));
            return;
        }
        startLoadingAnim();
        MxrRequest request = new MxrRequest(Request.Method.POST,
                URLS.USER_URL + "/login/mobile",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            dismissDialog();
                            stopLoadingAnim();
                            try {
                                ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                                mFailCount++;
                                if (mFailCount > 3) {//密码输入错误超过三次时,提示是否忘记密码
                                    MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                                            .cancelable(false)
                                            .content(R.string.whether_forget_password)
                                            .positiveText(MobileQuickLoginActivity.this.getResources().getString(R.string.forget_password))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(final MaterialDialog dialog, DialogAction which) {
                                                }
                                            })
                                            .negativeText(MobileQuickLoginActivity.this.getResources().getString(R.string.str_cancel))
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                                            .cancelable(false)
                                            .content(MobileQuickLoginActivity.this.getResources().getString(R.string.userOrpwdIsWong))
                                            .positiveText(MobileQuickLoginActivity.this.getResources().getString(R.string.dialog_button_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(final MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            hideSoftKeyBoard();
                            onUserData(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            MXRDebug.print("error");
                            dismissDialog();
                            stopLoadingAnim();
                            // When timeOutError returns false, the generic network toast is shown
                            // instead.
                            if (!MxrRequest.timeOutError(MobileQuickLoginActivity.this, error)) {
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this,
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
                params.put("mobile", phoneNum);
                params.put("pwd", loginCode);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Bind flag. onClick resets it to 1 for password login, and isloginExit stores the server's
     * isBindPhone there for third-party users.
     */
    public int isBindPhone = 1;

    /**
     * Builds the User for a phone login from the decrypted Body, stores the grade and the bind
     * flag, sets mRequest_type to 4 and hands over to handleLogin. A JSON parse failure stops the
     * spinner and shows the login-failed toast.
     */
    private void onUserData(JSONObject response) {
        String body = response.optString("Body");
        body = Cryption.decryption(body);
        User user = new User();
        try {
            JSONObject backObject = new JSONObject(body);
            user.setUserBackCode(0);
            user.setUserID(backObject.optInt("userId"));
            user.setName(backObject.optString("userNickName"));
            user.setImagePath(backObject.optString("userIcon"));
            user.setGender(convertToInt(backObject.optString("userSex")));
            final int gradeID = backObject.optInt("userGrade");
            int userId = user.getUserID();
            ARUtil.getInstance().saveGradeID(this, gradeID, userId);
            String age = backObject.optString("age");
            if (StringKit.isNotEmpty(age)) {
                // Ages above 15 are stored as a capped label: "17" becomes "15+", while "9" stays
                // "9".
                age = Integer.parseInt(age) > 15 ? "15+" : age;
                user.setAge(age);
            }
            String mobile = backObject.optString("userMobile");
            user.setBindPhone(mobile);  //已绑定的手机号
            user.setIsBindPhone(backObject.optInt("isBindPhone"));
            String email = backObject.optString("userEmail");
            user.setEmail(email);
            user.setUserAuthority(backObject.optInt("userAuthority"));
            user.setUserPressIds(backObject.optString("userPressIds"));
            String isExists = backObject.optString("isExists");
            user.setExists(true);
            if ("1".equals(isExists))//用户存在
                user.setExists(true);
            else                    //用户不存在，代表新用户
                user.setExists(false);

            // The account comes from the phone field, not from the response.
            user.setAccount(etPhoneNumber.getText().toString());
            user.setAccountType(0);
            storageBind(userId + BIND_PHONE, user.getIsBindPhone());
            mRequest_type = 4;

            handleLogin(user);
        } catch (JSONException e) {
            Log.e(TAG, "Login -> JSONException解析错误");
            dismissDialog();
            stopLoadingAnim();
            Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Parses digit-only text and returns 0 otherwise. "2" gives 2 and "f" gives 0; "" passes
     * isDigitsOnly but fails parseInt, so it also gives 0.
     */
    private int convertToInt(String s) {
        if (TextUtils.isDigitsOnly(s)) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Splits on local state. With no user logged in and a stored device ID, that ID is reused:
     * purchase logs are refreshed, a new user is first registered for coins through
     * addConinByRegister, and an existing user is bound directly. Otherwise a fresh device ID is
     * requested, and the same split happens in onGetCompleted. A null user does nothing.
     */
    public void handleLogin(User mCurrentUser) {
        if (mCurrentUser != null) {
            mUser = mCurrentUser;
            mUser.setAge(mUser.getAge());
            mUserID = String.valueOf(MXRDBManager.getInstance(MobileQuickLoginActivity.this)
                    .getLoginUserID());
            // getLoginUserID is read before any save, so mOldUserID keeps the previous login's ID
            // after mUserID is replaced.
            mOldUserID = mUserID;
            String oldDeviceID = mdeviceId;//本地deviceId

            if (!MethodUtil.getInstance().isUserLogin(MobileQuickLoginActivity.this) && !TextUtils.isEmpty(oldDeviceID)) {
                mUserID = String.valueOf(mUser.getUserID());
                // The device ID must be on mUser before UPDATE_PURCHASE_LOGS is sent, because the
                // handler reads it from there.
                mUser.setDeviceId(oldDeviceID);
                mHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);
                if (!mUser.isExists()) {//新用户
                    addConinByRegister(mUser.getUserID(), oldDeviceID);
                    if (loginByPhone)
                        mIsRegUser = false;
                    else
                        mIsRegUser = true;
                } else {
                    linkUserToDevice(mUserID, oldDeviceID);
                }
                mIsFirstLoginSucceed = true;
            } else {
                mUserID = String.valueOf(mUser.getUserID());

                // The result comes back through onGetCompleted or onGetFailed of
                // IServerGetDeviceListener.
                ConnectServerFacade.getInstance().getDeviceID(MobileQuickLoginActivity.this, "2", MethodUtil.getInstance().getDeviceMsg());

            }
        }
    }

    /**
     * Stores the new device ID under the user ID so a later visit can reuse it, then follows the
     * same new-versus-existing split as handleLogin.
     */
    @Override
    public void onGetCompleted(String deviceID) {
        mUser.setDeviceId(deviceID);
        DBUserManager.getInstance().setDeviceId(MobileQuickLoginActivity.this, (mUser.getUserID()) + "", deviceID);

        mHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);
        if (!mUser.isExists()) //新用户
            addConinByRegister(mUser.getUserID(), deviceID);
        else
            linkUserToDevice(mUserID, deviceID);
    }

    @Override
    public void onGetFailed(String reason) {
        // runOnUiThread puts the dialog and toast on the main thread, whichever thread reports the
        // failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
            }
        });
        MXRDebug.print(reason);
    }

    /**
     * Posts userId and deviceId to FIRST_LOGIN for a new user. On success it fetches the gift coin
     * counts and binds the device; an error ends the attempt with a failure toast.
     */
    private void addConinByRegister(final int userId, final String deviceId) {
        MxrRequest request = new MxrRequest(Method.POST,
                URLS.FIRST_LOGIN,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            dismissDialog();
                            stopLoadingAnim();
                            Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            // The coin-count request and the device bind are queued together; only
                            // the bind result decides whether the login continues.
                            getGiftCoinNum();
                            linkUserToDevice(String.valueOf(userId), deviceId);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        dismissDialog();
                        stopLoadingAnim();
                        MxrRequest.timeOutError(MobileQuickLoginActivity.this, error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Reads six gift counts into an array in a fixed order (tpos, share, register, qrcode,
     * shareToFriends, shareToMoment) and saves it; the toast uses index 2, the register count.
     * Error responses and parse failures are ignored, so the login goes on without them.
     */
    private void getGiftCoinNum() {
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_GIFT_COIN_NUM,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, URLS.GET_GIFT_COIN_NUM + "---------------------------------");
                        if (ResponseHelper.isErrorResponse(response))
                            return;
                        String errBody = response.optString("Body");
                        errBody = Cryption.decryption(errBody);
                        try {
                            JSONObject backObject = new JSONObject(errBody);
                            int tpos = backObject.optInt("tpos");
                            int share = backObject.optInt("share");
                            int register = backObject.optInt("register");
                            int qrcode = backObject.optInt("qrcode");
                            int shareToFriends = backObject.optInt("shareToFriends");
                            int shareToMoment = backObject.optInt("shareToMoment");
                            int[] coinNum = {tpos, share, register, qrcode, shareToFriends, shareToMoment};
                            //用户注册时提示此toast
                            ToastUtil.showSuggestionErrorToast("赠送" + coinNum[2] + "个梦想币").show();
                            ARUtil.getInstance().saveGiftCoinNum(MobileQuickLoginActivity.this, coinNum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.printServerError(error, URLS.GET_GIFT_COIN_NUM);
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Both new and existing users reach bindDevice through this call.
     */
    private void linkUserToDevice(final String userID, final String deviceID) {
        bindDevice(userID, deviceID);
    }

    /**
     * Posts userId and deviceId to BIND_DEVICE. The Header's ErrCode decides the outcome: 0 sends
     * LINK_TO_DEVICE to mHandler, where the login completes, and any other value sends
     * LINK_TO_DEVICE_FAILED.
     */
    public void bindDevice(final String userId, final String deviceId) {
        Log.i("login_test", "bindDevice--->" + userId + "-------" + deviceId);

        MxrRequest request = new MxrRequest(Request.Method.POST,
                URLS.BIND_DEVICE,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("login_test", "----3---1------->" + response.toString());
                        if (ResponseHelper.isErrorResponse(response)) {
                            dismissDialog();
                            stopLoadingAnim();
                            Toast.makeText(MobileQuickLoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The Header arrives as a JSON string and is parsed again to read
                            // ErrCode.
                            String errHead = response.optString("Header");
                            try {
                                JSONObject backObject = new JSONObject(errHead);
                                if (Integer.parseInt(backObject.getString("ErrCode")) == 0) {
                                    mHandler.sendEmptyMessage(LINK_TO_DEVICE);
                                } else {
                                    mHandler.sendEmptyMessage(LINK_TO_DEVICE_FAILED);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.i("login_test", "----3---2");

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        dismissDialog();
                        stopLoadingAnim();
                        if (!MxrRequest.timeOutError(MobileQuickLoginActivity.this, error)) {
                            MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this,
                                    getString(R.string.network_errors));
                        }
                    }
                }) {

            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return encryptionBody(params);
            }
        };

        VolleyManager.getInstance().addRequest(request);
    }


    /**
     * Created without a looper argument on the thread that builds the activity, so its messages
     * run there. It completes the login after binding, shows bind failures, refreshes purchase
     * logs and reports restored coins.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case LINK_TO_DEVICE:
                        mIsRegUser = false;
                        if (mIsRegUser) {
                            mIsRegUser = false;
                            //注册首次跳转绑定
                            Intent intent = new Intent(MobileQuickLoginActivity.this, BindPhoneActivity.class);
                            intent.putExtra("from_login", true);
                            intent.putExtra("userId", Integer.parseInt(mUserID));
                            startActivityForResult(intent, REQ_BIND_PHONE);
                            dismissDialog();
                        } else {
                            isBindPhone = 1;
                            if (isBindPhone == 0) {
                                //跳转绑定手机号页面
                                Intent intent = new Intent(MobileQuickLoginActivity.this, BindPhoneActivity.class);
                                intent.putExtra("from_login", true);
                                intent.putExtra("userId", Integer.parseInt(mUserID));
                                startActivityForResult(intent, REQ_BIND_PHONE);
                                dismissDialog();
                            } else {
                                // After a successful bind: requests any saved coins, clears the
                                // stored login, marks mUser as the logged-in real user with its
                                // hot-point delta, saves it, and routes onward in doFinalLogin.
                                sendRestMxb();

                                MXRDBManager mDb = MXRDBManager.getInstance(MobileQuickLoginActivity.this);
                                mDb.logout();
                                mUser.setLogin(true);
                                mUser.setDeltaHotPointCount(DBUserCoinManager.getInstance().getDeltaHotPointCount(MobileQuickLoginActivity.this, mUserID));
                                mUser.setIsRealLogin(1);
                                mDb.saveUser(mUser);
                                doFinalLogin();
                            }
                        }
                        break;
                    case LINK_TO_DEVICE_FAILED:
                        dismissDialog();
                        stopLoadingAnim();
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case UPDATE_PURCHASE_LOGS:
                        // Reads mUser's device ID and mUserID, so both must be set before this
                        // message is sent.
                        PurchaseLogsManager.getInstance().updateDownLoadLogs(mUser.getDeviceId(), mUserID, true, null);
                        break;
                    case GET_REST_MXB:
                        // Shows the restored coin count, then zeroes rest_count so that
                        // sendRestMxb does not submit it again.
                        int get_count = PreferenceKit.getInt(MobileQuickLoginActivity.this, "rest_count");
                        Toast.makeText(MobileQuickLoginActivity.this, getResources().getString(R.string.getrest_mxb, get_count), Toast.LENGTH_SHORT).show();
                        PreferenceKit.putInt(MobileQuickLoginActivity.this, "rest_count", 0);
                        break;
                }
            }
        }
    };

    /**
     * Closes only mCurrentDialog; the toast dialog has its own dismissToastDialog.
     */
    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * Replaces mCurrentDialog with a loading dialog and shows it, skipping the show when the
     * activity is already finishing.
     */
    private void showDialog(Context context, String message) {
        mCurrentDialog = new LoginLoadingDialog(context);
        if (!isFinishing()) {
            mCurrentDialog.show();
        }
    }

    /**
     * Submits locally saved coins (rest_count together with rest_time) after a login completes.
     * Nothing is sent when the count is 0 or the time is null. A Header ErrCode of "0" posts
     * GET_REST_MXB, which shows the count and then clears it.
     */
    private void sendRestMxb() {
        int restCount = PreferenceKit.getInt(MobileQuickLoginActivity.this, "rest_count");
        String restTime = PreferenceKit.getString(MobileQuickLoginActivity.this, "rest_time");
        if (0 != restCount && null != restTime) {
            MxrRequest request = new MxrRequest(Request.Method.POST,
                    URLS.GET_REST_MXB,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("login_test", "----3---4");

                            if (ResponseHelper.isErrorResponse(response)) {
                                return;
                            } else {
                                String errHead = response.optString("Header");
                                try {
                                    JSONObject backObject = new JSONObject(errHead);
                                    if ("0".equals(backObject.getString("ErrCode"))) {
                                        mHandler.sendEmptyMessage(GET_REST_MXB);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Log.i("login_test", "----3---5");

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MXRDebug.print("error");

                        }
                    }) {

                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("coin", restCount);
                    params.put("type", 1);
                    params.put("seconds", restTime);
                    return encryptionBody(params);
                }
            };

            VolleyManager.getInstance().addRequest(request);
        }
    }

    /**
     * Registers this activity as listener for an uploader named "userIcon" and starts it; the
     * progress and complete callbacks below take no action.
     */
    private void initImageUpload() {
        mImageUpload = new ImageUpload("userIcon");
        mImageUpload.registerListener(this);
        mImageUpload.start();
    }

    @Override
    public void progress(String imagePath, double percent) {
    }

    @Override
    public void complete(String path, boolean success) {
    }

    /**
     * Last step of every successful login. It records privacy acceptance and first open, applies
     * source-specific user fields by mRequest_type, sets the application account type, refreshes
     * invites and user info, fills a missing age from the "user_age" preference and saves the
     * user. It then routes: a usable age leads to getTagData, anything else to SelecteAgeActivity.
     * UserCacheManage is updated last.
     */
    public void doFinalLogin() {
        PreferenceKit.putInt(this, "privacy", 1);
        Intent intent2 = new Intent();
        // Writing first open makes initView show the third-party login row on later visits.
        saveFirstOpen();
        switch (mRequest_type) {
            case 1://QQ登录
                if (!mUser.isExists())
                    intent2.putExtra("getCoinType", 2);
                mUser.setAccountSource(1);
                break;
            case 2://微博登录
                if (!mUser.isExists())
                    intent2.putExtra("getCoinType", 2);
                mUser.setAccountSource(2);
                break;
            case 5://微信登录
                if (!mUser.isExists())
                    intent2.putExtra("getCoinType", 2);
                mUser.setAccountSource(5);
                break;
            case 4://手机号登录
                // Phone users without an icon get the placeholder path "login".
                if (TextUtils.isEmpty(mUser.getImagePath())) {
                    mUser.setImagePath("login");
                }
                break;
        }

        if (mUser != null) {
            // ECNU_ACCOUNT users, and users authorized for type 1, mark the application as bound
            // to an ECNU account; everyone else gets UN_KNOW.
            if (mUser.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
                ((MainApplication) getApplication()).setIsBindEcunAccount(true);
            } else if (MXRDBManager.getInstance(this).isUserAuthorized(mUser.getUserID(), 1)) {
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
                ((MainApplication) getApplication()).setIsBindEcunAccount(true);
            } else {
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
            }
        }

        if (mIsFirstLoginSucceed) {//需要修改上次的Userid对应的本地作品的id
            MXRDBManager.getInstance(MobileQuickLoginActivity.this).updateAllDiyBooksPressID(String.valueOf(mUserID));
        }
        RefreshInviteManager refreshInviteManager = new RefreshInviteManager(MobileQuickLoginActivity.this);
        refreshInviteManager.refresh();
        MethodUtil.getInstance().initUserInfo(MobileQuickLoginActivity.this, mUser);

        String userAge = PreferenceKit.getString(this, "user_age");//提前保存到本地的age
        // An empty or "-1" age is replaced by the age saved earlier in preferences, and
        // UploadAgeReceiver is asked to upload it.
        if (TextUtils.isEmpty(mUser.getAge()) || TextUtils.equals(mUser.getAge(), "-1")) {
            mUser.setAge(userAge);
            Intent intentAge = new Intent(this, UploadAgeReceiver.class);
            intentAge.setAction("UPLOAD_AGE");
            sendBroadcast(intentAge);
        }
        // curUserId holds the age, not an ID. Any non-null value also makes isSameUser false
        // below, so the routing depends on the age alone.
        String curUserId = mUser.getAge();
        MXRDBManager.getInstance(MobileQuickLoginActivity.this)
                .saveUser(mUser);

        // Example: age "8" passes every test and leads to getTagData, while null, "", "0", "-1" or
        // any text containing '-' opens age selection. When MainManageActivity is in the running
        // list, RESULT_OK is also returned to the caller.
        boolean isSameUser;
        if (TextUtils.equals(mOldUserID, mUser.getUserID() + "") || curUserId != null) {
            isSameUser = false;
        } else {
            isSameUser = true;
        }

        // 已有有效年龄时进入标签页，否则先选择年龄
        if (!isSameUser && curUserId != null && !curUserId.contains("-") && !curUserId.equals("") && !curUserId.equals("0") && !curUserId.equals("-1"))
            if (AppRunningStatusCallbacks.activityList.indexOf(MainManageActivity.class.getSimpleName()) > -1) {
                getTagData();
                setResult(RESULT_OK);
            } else {
                getTagData();
            }
        else {
            dismissDialog();
            Intent intent = new Intent(this, SelecteAgeActivity.class);
            startActivity(intent);
            showLoginSuccess();
        }

        // Refreshes the shared user cache from the database after saveUser, so the cache reflects
        // the new login and request header key.
        UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
        UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
    }

    private void showLoginSuccess() {
        stopLoadingAnim();
        ToastUtil.showSuccessToast(getResources().getString(R.string.login_success)).show();
    }

    /**
     * Loads tag guides for the new user. A success opens SelecTagActivity. Error code 202026 skips
     * tags and either opens FreeBookActivity, when ".has_get_give_book" is false, or notifies the
     * caller by fromsType. A network error also notifies by fromsType. Each of these paths ends in
     * onFinishLogin.
     */
    private void getTagData() {
        MxrRequest request = new MxrRequest(Method.GET,
                URLS.BASIC_URL + "/core/tag/guides",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            if (ResponseHelper.getResponseHeader(response).getErrCode() == 202026) {
                                //判断当前用户是否已经领取赠书
                                if (!PreferenceKit.getBoolean(getBaseContext(), ".has_get_give_book", false)) {
                                    startActivity(new Intent(getBaseContext(), FreeBookActivity.class));
                                    onFinishLogin();
                                } else {
                                    // fromsType 4 or 5 posts a ShelfLoginMsg with bookPosition,
                                    // 100 calls loginCallBack when one is set, 2 or 3 posts the
                                    // string "login_from" on EventBus, and any other value opens
                                    // MainManageActivity.
                                    if (fromsType == 4 || fromsType == 5) {
                                        EventBus.getDefault().post(new ShelfLoginMsg(bookPosition, fromsType));
                                    } else if (fromsType == 100) {
                                        if (loginCallBack != null) {
                                            loginCallBack.loginSuccess();
                                        }
                                    } else if (fromsType == 2 || fromsType == 3) {
                                        EventBus.getDefault().post("login_from");
                                    } else {
                                        Intent intentLogin = new Intent(getBaseContext(), MainManageActivity.class);
                                        startActivity(intentLogin);
                                    }
                                    onFinishLogin();
                                }
                            }
                        } else {
                            Intent intentLogin = new Intent(getBaseContext(), SelecTagActivity.class);
                            startActivity(intentLogin);
                            onFinishLogin();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (fromsType == 4 || fromsType == 5) {
                            EventBus.getDefault().post(new ShelfLoginMsg(bookPosition, fromsType));
                        } else if (fromsType == 100) {
                            if (loginCallBack != null) {
                                loginCallBack.loginSuccess();
                            }
                        } else if (fromsType == 2 || fromsType == 3) {
                            EventBus.getDefault().post("login_from");
                        } else {
                            Log.i("login_test", "go main");
                            Intent intentLogin = new Intent(getBaseContext(), MainManageActivity.class);
                            startActivity(intentLogin);
                        }
                        onFinishLogin();
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Hides the dialog and shows the success toast, then closes this screen together with any
     * LoginActivity and NewNavigationActivity instances held in their static fields.
     */
    private void onFinishLogin() {
        dismissDialog();
        showLoginSuccess();
        finish();
        if (LoginActivity.mLoginActivity != null) {
            LoginActivity.mLoginActivity.finish();
        }
        if (NewNavigationActivity.instance != null) {
            NewNavigationActivity.instance.finish();
        }
        com.syviria.mcl.Log.i("login_test", "onFinishLogin----");
    }

    /**
     * Third-party authorization succeeded. The loading dialog is shown on the main thread, and the
     * platform name selects source 1 (QQ), 2 (Weibo) or 5 (WeChat) for isloginExit; any other
     * platform name sends no request.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.i("onComplete", "-----------re");
        mWechatLoginOK = true;
        mIsWechatLogin = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(MobileQuickLoginActivity.this, getString(R.string.logining_message));
            }
        });
        if (QQ.NAME.equals(platform.getName())) {
            isloginExit(1, platform);
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            isloginExit(2, platform);
        } else if (Wechat.NAME.equals(platform.getName())) {
            isloginExit(5, platform);
        }
    }

    /**
     * A failed authorization resets the flags and closes the loading dialog; onCancel below does
     * the same for a cancelled one.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        mWechatLoginOK = false;
        mIsWechatLogin = false;
        dismissDialog();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        mWechatLoginOK = false;
        mIsWechatLogin = false;
        dismissDialog();
    }

    /**
     * Asks /login/exist whether the third-party account is registered. isExists 0 sends the
     * profile to AvatarNickNameActivity, whose result returns in onActivityResult. isExists 1
     * stores isBindPhone and logs in through LoginOtherWay, and other values do nothing. Error
     * responses and exceptions close the dialog and show a toast.
     */
    public void isloginExit(int source, Platform platform) { //loginType: 1 ->qq登录     2 ->微博登录      5 ->微信登录
        MxrRequest request = new MxrRequest(Method.POST,
                URLS.USER_URL + "/login/exist",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            try {
                                ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                                dismissToastDialog();
                                dismissDialog();
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, responseHeader.getErrMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            String errBody = response.optString("Body");
                            try {
                                errBody = Cryption.decryption(errBody);
                                Log.d("isloginExit", errBody);
                                JSONObject backObject = new JSONObject(errBody);
                                int isExists = backObject.getInt("isExists");
                                if (isExists == 0) {//未注册
                                    Intent intent = new Intent(MobileQuickLoginActivity.this,
                                            AvatarNickNameActivity.class);
                                    intent.putExtra("nickname", platform.getDb().getUserName());
                                    try {
                                        intent.putExtra("unionid", platform.getDb().get("unionid"));
                                    } catch (Exception e) {
                                    }
                                    intent.putExtra("userToken", platform.getDb().getUserId());
                                    intent.putExtra("sex", platform.getDb().getUserGender());
                                    intent.putExtra("loginType", source);
                                    startActivityForResult(intent, AVATARNICKNAME);
                                } else if (isExists == 1) {//已经注册过
                                    dismissDialog();
                                    isBindPhone = backObject.getInt("isBindPhone");
                                    LoginOtherWay(source, platform);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dismissDialog();
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getString(R.string.network_errors));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            MXRDebug.print("error");
                            dismissDialog();
                            if (!MxrRequest.timeOutError(MobileQuickLoginActivity.this, error)) {
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this,
                                        getString(R.string.network_errors));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {

            @Override
            public byte[] getBody() {
                // Source codes are "QQ" by default, "WB" for 2 and "WX" for 5. unionId is read
                // only for WeChat and sent only when non-empty.
                String source_login = "QQ";
                String unionid = "";
                if (source == 2) {
                    source_login = "WB";
                } else if (source == 5) {
                    try {
                        unionid = platform.getDb().get("unionid");
                    } catch (Exception e) {
                    }
                    source_login = "WX";
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (StringKit.isNotEmpty(unionid)) {
                    params.put("unionId", unionid);
                }
                params.put("userToken", platform.getDb().getUserId());
                params.put("source", source_login);
                params.put("nickName", platform.getDb().getUserName());
                params.put("sex", convertIntoInt(platform.getDb().getUserGender()));
                params.put("icon", platform.getDb().getUserIcon());
                // Building the body also stores the third-party nickname in preferences under
                // "user_third_name".
                PreferenceKit.putString(MobileQuickLoginActivity.this, "user_third_name", platform.getDb().getUserName());
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Handles the two follow-up screens. AVATARNICKNAME also needs result code 14 and passes the
     * returned body to dealOtherLoginResult, or closes the dialog when no data came back.
     * REQ_BIND_PHONE with result 102 stores the bound number, then saves the user and finishes the
     * login the way mHandler does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == AVATARNICKNAME && resultCode == AVATARNICKNAME) {//从头像昵称页返回
            if (intent != null) {
                int loginType = intent.getIntExtra("loginType", -1);
                dealOtherLoginResult(loginType, intent.getStringExtra("body"));
            } else {
                dismissDialog();
            }
        } else if (requestCode == REQ_BIND_PHONE && resultCode == RESULT_CODE) {
            String phoneNum = intent.getStringExtra("phone_number");        //绑定成功的手机号
            if (!TextUtils.isEmpty(phoneNum)) {
                mUser.setBindPhone(phoneNum);
            }
            sendRestMxb();

            MXRDBManager mDb = MXRDBManager.getInstance(this);
            mDb.logout();
            mUser.setLogin(true);
            mUser.setDeltaHotPointCount(DBUserCoinManager.getInstance().getDeltaHotPointCount(this, mUserID));
            mUser.setIsRealLogin(1);
            mDb.saveUser(mUser);
            doFinalLogin();
        }
    }

    /**
     * Logs a registered third-party user in through /login/tpos, sending the same fields as
     * isloginExit, and passes the decrypted body to dealOtherLoginResult. When offline it closes
     * both dialogs and shows the network error.
     */
    private void LoginOtherWay(final int loginType, final Platform platform) { //loginType: 1 ->qq登录     2 ->微博登录      5 ->微信登录

        if (ConnectServerFacade.getInstance().checkNetwork(MobileQuickLoginActivity.this) == null) {
            dismissToastDialog();
            dismissDialog();
            showToastDialog(getString(R.string.network_error));
            return;
        }

        MxrRequest request = new MxrRequest(Method.POST,
                URLS.USER_URL + "/login/tpos",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            try {
                                ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                                dismissToastDialog();
                                dismissDialog();
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, responseHeader.getErrMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String errBody = response.optString("Body");
                            errBody = Cryption.decryption(errBody);

                            dealOtherLoginResult(loginType, errBody);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            MXRDebug.print("error");
                            dismissDialog();
                            if (!MxrRequest.timeOutError(MobileQuickLoginActivity.this, error)) {
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this,
                                        getString(R.string.network_errors));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {

            @Override
            public byte[] getBody() {
                String source = "QQ";
                String unionid = "";
                if (loginType == 2) {
                    source = "WB";
                } else if (loginType == 5) {
                    unionid = platform.getDb().get("unionid");
                    source = "WX";
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userToken", platform.getDb().getUserId());
                if (StringKit.isNotEmpty(unionid)) {
                    params.put("unionId", unionid);
                }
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
     * Third-party counterpart of onUserData. It writes first open when still unset (-1), builds
     * the User from the body, keeps isExists both as a flag and through setIsperExists, sets
     * mRequest_type to loginType (1, 2 or 5) for doFinalLogin, and calls handleLogin. Invalid JSON
     * closes the dialog and shows a network error toast.
     */
    public void dealOtherLoginResult(int loginType, String body) {
        if (getFirstOpen() == -1 && getFirstOpen() != 2)
            saveFirstOpen();
        User user = new User();
        try {
            JSONObject backObject = new JSONObject(body);
            user.setUserBackCode(0);
            user.setUserID(backObject.optInt("userId"));
            if (backObject.optInt("isExists") == 1) {
                user.setExists(true);//用户存在
            } else {
                user.setExists(false);
            }
            final int gradeID = backObject.optInt("userGrade");
            int userId = user.getUserID();
            ARUtil.getInstance().saveGradeID(this, gradeID, userId);
            user.setName(backObject.optString("userNickName"));
            user.setImagePath(backObject.optString("userIcon"));
            user.setGender(convertToInt(backObject.optString("userSex")));
            String age = backObject.optString("age");
            if (StringKit.isNotEmpty(age)) {
                age = Integer.parseInt(age) > 15 ? "15+" : age;
                user.setAge(age);
            }
            String userMobile = backObject.optString("userMobile");
            user.setBindPhone(userMobile); //手机号
            user.setIsBindPhone(backObject.optInt("isBindPhone"));
            user.setIsperExists(backObject.optInt("isExists"));
            mRequest_type = loginType;
            storageBind(userId + BIND_PHONE, user.getIsBindPhone());

            handleLogin(user);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getString(R.string.network_errors));
        }
    }

    /**
     * Maps the platform gender to the server's value: "m" gives "1", and any other value,
     * including empty or null, gives "0".
     */
    private String convertIntoInt(String gender) {
        String sex = "0";
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                sex = "1";
            }
        }
        return sex;
    }

    /**
     * Removes every SMSSDK handler when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    protected void onResume() {
        // The SMS handler is registered in onResume and unregistered in onPause, so events that
        // arrive while the screen is paused are not delivered here.
        SMSSDK.registerEventHandler(handler);
        MobclickAgent.onResume(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(handler);
    }

    /**
     * Counts password-login error responses; userLogin uses it to choose the dialog.
     */
    private int mFailCount;
    /**
     * Handles SMSSDK events on the main thread. In password mode (loginStyle 1, equal to
     * QUICK_LOGIN) every event is ignored. A submit event with RESULT_COMPLETE calls login with
     * the phone field; any other submit result closes the spinner and shows the code-error dialog.
     */
    private Handler mSMSHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loginStyle == QUICK_LOGIN)
                return;
            int event = msg.arg1;
            int result = msg.arg2;
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//登录
                if (result == SMSSDK.RESULT_COMPLETE)
                    login(etPhoneNumber.getText().toString());
                else {
                    dismissDialog();
                    stopLoadingAnim();
                    MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                            .cancelable(false)
                            .content(MobileQuickLoginActivity.this.getResources().getString(R.string.identifying_code_error))
                            .positiveText(MobileQuickLoginActivity.this.getResources().getString(R.string.dialog_button_ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(final MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
            // 短信服务出错时改用备用验证码通道
            if (result == 0) {
                isMobSMS = false;
            }
        }
    };

    /**
     * afterEvent copies event, result and data into a Message and passes it to mSMSHandler, so the
     * UI work runs on that handler's thread.
     */
    private EventHandler handler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            Log.d(TAG, "afterEvent event ==" + event);
            mSMSHandler.sendMessage(msg);
        }
    };

    /**
     * Starts at 1, matching the password tab selected in initView; checkedChange then sets 0 for
     * the code tab and 1 for the password tab.
     */
    int loginStyle = QUICK_LOGIN;

    /**
     * Fallback code request: GETs SEND_NETEASE_CODE with the phone as a query parameter. Only a
     * Header ErrCode other than 0 shows get_code_fail; error responses and network errors are only
     * logged.
     */
    public void loginWithNeteaseSend(final String phoneNum) {
        Log.d(TAG, URLS.SEND_NETEASE_CODE + "?phone=" + phoneNum);
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.SEND_NETEASE_CODE + "?phone=" + phoneNum,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            MXRDebug.print("error");
                        } else {
                            String errHead = response.optString("Header");
                            try {
                                JSONObject backObject = new JSONObject(errHead);
                                if (Integer.parseInt(backObject.getString("ErrCode")) != 0)
                                    Toast.makeText(MobileQuickLoginActivity.this, R.string.get_code_fail, Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");

                    }
                });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Fallback code check. The spinner and dialog close on every reply. ErrCode 0 continues to
     * login() with the trimmed phone, while an error response or a non-zero code shows the
     * code-error dialog. A network error only stops the spinner.
     */
    public void loginWithNeteaseCheck(final String phoneNum, final String code) {
        Log.d(TAG, URLS.CHECK_NETEASE_CODE + "?phone=" + phoneNum);
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.CHECK_NETEASE_CODE + "?phone=" + phoneNum + "&code=" + code,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        stopLoadingAnim();
                        if (ResponseHelper.isErrorResponse(response)) {
                            MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                                    .cancelable(false)
                                    .content(MobileQuickLoginActivity.this.getResources().getString(R.string.identifying_code_error))
                                    .positiveText(MobileQuickLoginActivity.this.getResources().getString(R.string.dialog_button_ok))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(final MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            String errHead = response.optString("Header");
                            try {
                                JSONObject backObject = new JSONObject(errHead);
                                String errCode = backObject.getString("ErrCode");
                                Log.d("MobileQuickLogin", response.toString());
                                if (Integer.parseInt(errCode) == 0) {
                                    login(etPhoneNumber.getText().toString().trim());
                                } else {
                                    MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                                            .cancelable(false)
                                            .content(MobileQuickLoginActivity.this.getResources().getString(R.string.identifying_code_error))
                                            .positiveText(MobileQuickLoginActivity.this.getResources().getString(R.string.dialog_button_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(final MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        stopLoadingAnim();
                        MXRDebug.print("error");

                    }
                });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Countdown that disables the get-code button and shows the seconds left, then restores the
     * button's text, colours and clickability on finish.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            btnGetVarificationCode.setText(R.string.identifying_code);
            btnGetVarificationCode.setClickable(true);
            btnGetVarificationCode.setBackground(getResources().getDrawable(R.drawable.btn_quick_normal));//设置背景
            btnGetVarificationCode.setTextColor(getResources().getColor(R.color.green_dark));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds: 59999 ms left shows 59, and 1500 ms shows 1.
            btnGetVarificationCode.setText(getResources().getString(R.string.send_finish) + millisUntilFinished / 1000 + "s)");
            btnGetVarificationCode.setClickable(false);
            btnGetVarificationCode.setBackgroundResource(R.drawable.btn_quick_click);//设置背景
            btnGetVarificationCode.setTextColor(getResources().getColor(R.color.text_assistant_color));
        }
    }

    /**
     * Switches the form between tabs. Code login shows the code field and tip and hides the
     * register link; password login shows the password field and register link, and its delete
     * button follows whether the password field has text. Both tabs hide the keyboard and restyle
     * the login button.
     */
    RadioGroup.OnCheckedChangeListener checkedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == rbCodeLogin.getId()) {
                llRegister.setVisibility(View.GONE);
                tvLoginTip.setVisibility(View.VISIBLE);
                flIdentifyCode.setVisibility(View.VISIBLE);
                flPassword.setVisibility(View.GONE);
                loginStyle = 0;
            } else {
                llRegister.setVisibility(View.VISIBLE); //显示注册按钮
                tvLoginTip.setVisibility(View.GONE);
                flIdentifyCode.setVisibility(View.GONE);
                flPassword.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(getEditContent(etPassword))){
                    btnDelPassword.setVisibility(View.VISIBLE);
                } else {
                    btnDelPassword.setVisibility(View.GONE);
                }
                loginStyle = 1;
            }
            MethodUtil.getInstance().hideSoftKeyBoard(MobileQuickLoginActivity.this);

            if (enableLoginBtn()) {
                rlLogin.setBackgroundResource(R.drawable.select_book_download);
            } else {
                rlLogin.setBackgroundColor(getResources().getColor(R.color.line_gray));
            }

        }
    };

    /**
     * One watcher class serves three fields, chosen by mType: 1 phone, 2 password, 3 code.
     */
    class LoginTextChangedListener implements TextWatcher {
        private int mType = 0;

        public LoginTextChangedListener(int type) {
            mType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The phone and password types show their delete button while the field has text and
            // hide it when the field is empty.
            switch (mType) {
                case 1:
                    if (!TextUtils.isEmpty(s))
                        btnDeletePhoneNumber.setVisibility(View.VISIBLE);
                    else
                        btnDeletePhoneNumber.setVisibility(View.GONE);
                    break;
                case 2:
                    if (!TextUtils.isEmpty(s)) {
                        btnDelPassword.setVisibility(View.VISIBLE);
                    } else {
                        btnDelPassword.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(s))
                        btnDelPassword.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Every edit re-evaluates enableLoginBtn to switch between the active and the grey
            // login button.
            if (enableLoginBtn()) {
                rlLogin.setBackgroundResource(R.drawable.select_book_download);
            } else {
                rlLogin.setBackgroundColor(getResources().getColor(R.color.line_gray));
            }
        }
    }

    /**
     * True for password and code logins, false for third-party ones; handleLogin reads it to set
     * mIsRegUser for new users.
     */
    private boolean loginByPhone = false;

    /**
     * Consumes any ACTION_DOWN that arrives within FAST_CLICK_DELAY_TIME of the last accepted one,
     * so no view in the activity receives it. Other actions go straight to the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果是按下事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //检测双击事件的方法
            if (checkDoubleClick()) {
                //如果需要进行双击,返回true表示不传递消息了,直接消耗掉
                return true;
            }
        }
        //正常情况下或者不需要检测双击事件的情况调用父类方法,让系统自己去处理
        return super.dispatchTouchEvent(ev);
    }

    //两次点击间隔不能少于1000ms
    private static final int FAST_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;            //上次点击的时间

    /**
     * 判断是否快速双击
     */
    public boolean checkDoubleClick() {
        // Only an accepted press moves lastClickTime, so the window counts from the last press
        // that passed. Example: a press accepted at 5000 ms blocks one at 5600 (600 ≤ 1000), while
        // one at 6100 passes and becomes the new reference. lastClickTime starts at 0, so the
        // first press passes once uptime exceeds a second.
        boolean flag = true;
        long currentTime = SystemClock.uptimeMillis();
        if ((currentTime - lastClickTime) > FAST_CLICK_DELAY_TIME) {
            flag = false;
            lastClickTime = currentTime;
        }
        return flag;
    }
}
