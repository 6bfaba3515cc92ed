/*
 * Runs the login screen: it validates a phone-or-email account and password, or drives a
 * third-party sign-in through ShareSDK, and turns the server reply into a User that is bound to a
 * device and saved as the logged-in user. Both paths meet in onUserLoaded. It either reuses the
 * device ID read in onCreate or asks the server for one, after which onGetCompleted continues.
 * Then a first-login or bind request sends its outcome to messageHandler as message 1 or 2.
 * Message 1 saves the user and uploads any picked avatar before finishLogin sets push tags,
 * account type and age and closes with RESULT_OK.
 */
package com.syviria.dreambook.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.dreambook.image.PurchaseManager;
import com.syviria.dreambook.model.BusLoginFail;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.dreambook.view.PasswordSendDialog;
import com.syviria.dreambook.view.dialog.CaptchaDialog;
import com.syviria.dreambook.view.dialog.ConfirmDialog;
import com.syviria.dreambook.view.dialog.EmailResetDialog;
import com.syviria.dreambook.view.dialog.ErrorDialog;
import com.syviria.dreambook.view.dialog.LoginTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.ToastDialog;
import com.syviria.dreambook.view.dialog.UploadProgressDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.syviria.dreambook.view.widget.ForgetPasswordPopup;
import com.permission.helper.PermissionCallbacks;
import com.permission.helper.PermissionHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// 登录
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener, PlatformActionListener, BaseServer.IServerGetDeviceListener,
        ImageUpload.ImageUploadListener {

    /**
     * Static handle to the running login screen, assigned to this instance in onCreate.
     */
    public static LoginActivity mLoginActivity = null;

    /**
     * Set true only in onComplete and set false in onError and onCancel; the delayed check
     * scheduled in onResume reads it to tell whether a platform result has arrived.
     */
    private boolean thirdPartyDone; // 第三方登录是否已完成回调
    /**
     * Set when beginPlatformLogin or startPlatformLogin hands off to the platform and cleared by
     * each platform callback; while it is true, onResume schedules a 500 ms check that restores
     * the login button if no callback came.
     */
    private boolean thirdPartyPending; // 第三方登录是否正在进行中
    /**
     * Compared in onClick: a click less than 800 ms after the last accepted click is dropped.
     */
    private long lastClickTime; // 防抖用的上次点击时间
    private Button clearAccountButton; // 一键清除账号按钮
    private Button clearPasswordButton; // 一键清除密码按钮
    /**
     * Set in onActivityResult when a child screen returns RESULT_OK, so finish() closes without
     * the slide-down animation.
     */
    private Boolean skipExitAnimation = false; // 是否跳过退出动画
    private CaptchaDialog captchaDialog; // 下滑手机验证码弹窗
    private EditText accountEdit; // 输入的账号
    private EditText passwordEdit; // 输入的密码
    private ForgetPasswordPopup forgetPwdPopup; // 忘记密码引导弹窗
    private ForgetPwdMenuListener forgetPwdMenuListener; // 忘记密码选择监听器
    private TextView loginTextView; // 登录按钮上的文本（可能是登录、登录中等等）
    private ProgressBar loginProgressBar; // 登录中的转圈圈
    private RelativeLayout loginButtonLayout;
    private View getFromPhoneDialog;
    private View getFromEmailDialog;
    private ImageView backButton;
    private ImageView mascotIcon;
    private TextView quickLoginText; // 手机一键登录入口
    private TextView forgetPasswordText; // 忘记密码文本
    private TextView registerText;
    private TextView agreementText; // 用户协议
    private RelativeLayout dreamerBgLayout;
    /**
     * Type codes passed to checkAccountExists and checkPhoneRegistered; onComplete also uses 1 for
     * QQ and 2 for Weibo, which match loginSource and the branches in finishLogin.
     */
    private final int REQUEST_LOGIN_TYPE_PHONE = 1;
    private final int REQUEST_LOGIN_TYPE_WEIBO = 2;
    private final int REQUEST_LOGIN_TYPE_WECHAT = 3;
    /**
     * Operation codes carried in MyOttoEvent; handleOperateEvent treats 1 as the phone-check flow
     * and 2 as the password update, and checkPhoneRegistered compares its type argument with 3.
     */
    private final int OPERATE_TYPE_ACCOUNT = 1;// 手机修改
    private final int OPERATE_TYPE_PASSWORD = 2;// 密码修改
    private final int OPERATE_TYPE_BIND = 3;// 重新绑定
    /**
     * The what value for the leftover-coin message; it has to differ from 1, 2 and 3, which the
     * same switch in messageHandler uses for bind success, bind failure and purchase sync.
     */
    private final int MSG_REST_COIN = 93;
    /**
     * Filled from the "fromswitch" extra; the value "hasLogin" makes finishLogin clear temporary
     * login prefs and open age selection when no age is stored, and the value is passed on to
     * registration.
     */
    private String fromSwitch = "";
    private View cancelView;

    /**
     * Counts server-rejected account logins; the first three show the server message, from the
     * fourth on the dialog offers password recovery, and finishLogin resets it to 0 after an
     * account login.
     */
    private int loginFailCount = 0; // 登录错误次数

    /**
     * Set by onUserLoaded to the User built by loginWithAccount or handleLoginResponse;
     * messageHandler, onGetCompleted and finishLogin all read it, so none of them may run before
     * onUserLoaded has accepted a user.
     */
    private User user; // 第三方登录信息（可能是第三方账号，也可能是用户账号）
    private Dialog loadingDialog; // 加载弹窗
    /**
     * Shared by showToastDialog, showErrorDialog, showEmailResetDialog and showPasswordSendDialog;
     * each call replaces the reference, and dismissToastDialog closes whichever dialog is current.
     */
    private Dialog toastDialog; // 提示弹窗
    private Dialog loginTipDialog; // 登录错误提示弹窗
    private Dialog confirmDialog; // 确保信息弹窗
    private View statusBarView;
    private TextInputLayout accountLayout; // 登录账号布局
    private ImageView qqIcon;
    private ImageView sinaWeiboIcon;
    private ImageView wechatIcon;
    private ImageView facebookIcon;
    private ImageView instagramIcon;
    private ImageView googlePlusIcon;
    private ImageView screenBgIcon;
    /**
     * Preference file "database_isBind", opened in onCreate; saveIntPref writes each user's
     * phone-binding flag into it.
     */
    private SharedPreferences bindPrefs;
    /**
     * Suffix of the per-user key written by the login parsers: user 123 gives the key "123phone".
     */
    private final String PREF_PHONE_KEY = "phone";
    /**
     * Passed to onUserLoaded when registration returns with the RESULT_REGISTER code.
     */
    private User pendingUser;
    private UploadProgressDialog uploadDialog;
    /**
     * Request code for RegistActivity; onActivityResult also compares the result code against this
     * value to read a returned phoneNumber into the account field.
     */
    private final int REQUEST_REGISTER = 101;
    private final int RESULT_REGISTER = 102;

    /**
     * Bit mask kept by LoginInputWatcher: bit 1 means the account field has text and bit 2 means
     * the password field has text; the login button is enabled only when the mask is 3.
     */
    private int inputMask = 0;
    /**
     * Route of the current login: 4 for account login, otherwise the third-party code chosen in
     * onComplete (1 QQ, 2 Weibo, 5 WeChat, 11 Facebook, 12 Instagram, 13 Google); finishLogin
     * switches on it.
     */
    private int loginType = 0;
    /**
     * ID of the user being logged in, as text; onUserLoaded sets it to the new user's ID, binding
     * sends it, and finishLogin adds it to the push tag set.
     */
    private String userIdText = "0";
    /**
     * ID that was stored as logged in before this login, captured in onUserLoaded before
     * userIdText changes, so finishLogin can remove it from the push tag set.
     */
    private String lastUserIdText = "0";
    /**
     * Prefills the account field; read from the phoneNumber extra.
     */
    private String mPhoneNumber = "";
    /**
     * Set in onUserLoaded only on the path that reuses a stored device ID; finishLogin then
     * records the user as bound in the local database.
     */
    private boolean needDeviceBind = false;
    /**
     * ID of the user stored as logged in when the screen opened; onCreate uses it to look up that
     * user's device ID.
     */
    private int userId = 0;

    // 获取输入框的文字
    private String getInputText(EditText editText) {
        return editText.getText().toString();
    }

    // 显示提示弹窗
    private void showToastDialog(Context context, String message) {
        // Builds a new ToastDialog from dialog_toast_layout on each call and keeps it in
        // toastDialog so dismissToastDialog can close it later.
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_toast_layout, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.txt_toastcontent);
        RelativeLayout rl = (RelativeLayout) dialogView.findViewById(R.id.dialog_background);
        textView.setText(message);

        toastDialog = new ToastDialog(context);
        toastDialog.setContentView(dialogView);
        toastDialog.setCanceledOnTouchOutside(true);
        toastDialog.show();
        // A tap on the layout's background closes the dialog too, in addition to touches outside
        // it.
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toastDialog.dismiss();
            }
        });
    }

    /**
     * Empties the field and hides its clear button; the field's LoginInputWatcher then sees empty
     * text and drops that field's bit from inputMask.
     */
    private void clearInput(EditText clearText, Button clearButton) {
        clearText.setText("");
        clearButton.setVisibility(View.GONE);
    }

    // 开始第三方登录
    private void beginPlatformLogin(final Platform platform) {
        // Marks the hand-off before leaving for the platform so onResume can recover the screen if
        // the user comes back without any callback.
        thirdPartyPending = true;
        // A still-valid authorization is removed so the platform authorizes and fetches the
        // profile again instead of reusing stored credentials.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        // Results come back through this activity's onComplete, onError or onCancel.
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        // showUser fetches the platform user's profile; on success onComplete maps the platform to
        // a login type and calls checkAccountExists.
        platform.showUser(null);
        // Swaps the platform-specific loading dialog for the shared logging-in dialog.
        dismissLoadingDialog();
        showToastDialog(this, getString(R.string.logining_message));
    }

    /**
     * Uses commit, which writes synchronously and returns only after the value is stored.
     */
    private void saveIntPref(String key, int value) {
        SharedPreferences.Editor editor = bindPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Registers a new third-party account (isExists false) with the server before its device is
     * bound; success goes on to bindDeviceId, a server error shows a failure toast, and transport
     * errors go to JsonRequest.handleError.
     */
    private void requestFirstLogin(final int userId, final String deviceId) {

        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.FIRST_LOGIN, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jb) {
                        if (ResponseChecker.hasError(jb)) {
                            Toast.makeText(LoginActivity.this, R.string.str_login_failed,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Binds with userIdText rather than the int argument; onUserLoaded and
                            // onGetCompleted set both from the same User before calling, so they
                            // hold the same ID.
                            bindDeviceId(userIdText, deviceId);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        JsonRequest.handleError(LoginActivity.this, error);
                    }

                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("userId", userId);
                map.put("deviceId", deviceId);
                return buildBody(map);
            }
        };
        // The request runs asynchronously on the shared queue; the listeners above run when it
        // completes.
        RequestQueueManager.getInstance().add(request);

    }

    /**
     * Forwards to bindDevice with the same arguments.
     */
    private void bindDeviceId(final String userIdStr, final String deviceId) {
        bindDevice(userIdStr, deviceId);
    }

    /**
     * Binds the user to the device on the server and reports to messageHandler: message 1 when the
     * header's ErrCode is 0, message 2 for a server error, a non-zero code, an unparsable header
     * or a network failure.
     */
    public void bindDevice(final String userIdStr, final String deviceId) {
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.BIND_DEVICE, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jb) {
                        if (!ResponseChecker.hasError(jb)) {
                            // The Header field is read as a string and parsed again as JSON to
                            // reach ErrCode.
                            String header = jb.optString("Header");
                            try {
                                JSONObject obj = new JSONObject(header);
                                if (Integer.parseInt(obj.getString("ErrCode")) == 0) {
                                    // Message 1 continues the login in messageHandler: save the
                                    // user, then upload the avatar or call finishLogin.
                                    messageHandler.sendEmptyMessage(1);
                                } else {
                                    messageHandler.sendEmptyMessage(2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                messageHandler.sendEmptyMessage(2);
                            }
                        } else {
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        // A network failure is treated like a rejected bind and ends in message 2.
                        messageHandler.sendEmptyMessage(2);
                    }

                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("userId", userIdStr);
                map.put("deviceId", deviceId);
                return buildBody(map);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Kept in confirmDialog so handleOperateEvent can stop its loading state and
     * dismissConfirmDialog can close it.
     */
    public void showConfirmDialog(String message) {
        confirmDialog = new ConfirmDialog(LoginActivity.this, message);
        confirmDialog.show();
    }

    /**
     * Must run before initTopViews, because initLoginViews copies mPhoneNumber into the account
     * field; both extras keep their defaults when absent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("phoneNumber") != null) {
                mPhoneNumber = intent.getStringExtra("phoneNumber");
            }
            if (intent.getStringExtra("fromswitch") != null) {
                fromSwitch = intent.getStringExtra("fromswitch");
            }
        }
    }

    /** The login request's source for a login type: 2 "WB", 5 "WX", 11 "facebook", 12 "instagram", 13 "google", else "QQ". */
    private static String loginSource(int loginType) {
        // Any code not listed, including 1 used for QQ and 4 used for account login, falls to the
        // default.
        switch (loginType) {
            case 2:
                return "WB";
            case 5:
                return "WX";
            case 11:
                return "facebook";
            case 12:
                return "instagram";
            case 13:
                return "google";
            default:
                return "QQ";
        }
    }

    // 性别转换为接口所需的编码
    private String genderToCode(String gender) {
        // Only the exact lowercase "m" maps to "1"; null, empty or any other value, such as "f" or
        // "M", maps to "0".
        if (!TextUtils.isEmpty(gender) && gender.equals("m")) {
            return "1";
        } else {
            return "0";
        }
    }

    private void initTopViews() {
        // Runs initLoginViews first so the login widgets exist before the rest of the screen is
        // wired.
        initLoginViews();

        agreementText = (TextView) findViewById(R.id.tv_shengming);

        // Colors and underlines from character index 9 to the end of the agreement text; the text
        // must be at least 9 characters long or setSpan throws.
        SpannableStringBuilder s_color = new SpannableStringBuilder(agreementText.getText()
                .toString());
        s_color.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.green_light)), 9,
                agreementText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加下划线
        s_color.setSpan(new UnderlineSpan(), 9, agreementText.getText().toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(s_color);
        agreementText.setOnClickListener(this);
        statusBarView = findViewById(R.id.status_bar);
        getFromEmailDialog = findViewById(R.id.btn_get_from_email);
        getFromPhoneDialog = findViewById(R.id.btn_get_from_phone);
        cancelView = findViewById(R.id.btn_cancel);
        backButton = (ImageView) findViewById(R.id.btn_back_login_register);
        registerText = (TextView) findViewById(R.id.tv_register);
        screenBgIcon = (ImageView) findViewById(R.id.iv_screen_bg);
        dreamerBgLayout = (RelativeLayout) findViewById(R.id.rl_dreamer_bg);
        mascotIcon = (ImageView) findViewById(R.id.iv_icon);// 吉祥物图标
        quickLoginText = (TextView) findViewById(R.id.tv_quick_login);
        quickLoginText.setOnClickListener(this);

        screenBgIcon.setOnClickListener(this);// 遮罩背景
        getFromEmailDialog.setOnClickListener(this);// 从邮箱找回登录密码
        getFromPhoneDialog.setOnClickListener(this);// 从手机找回登录密码
        cancelView.setOnClickListener(this);// 取消
        backButton.setOnClickListener(this);
        dreamerBgLayout.setOnClickListener(this);// 背景
        // On API 19 and up the status bar turns translucent, so the placeholder view is sized to
        // the status bar height to keep content from drawing under it; below 19 the placeholder is
        // hidden.
        if (Build.VERSION.SDK_INT >= 19) {
            setStatusBarTranslucent(true);
            statusBarView.setVisibility(View.VISIBLE);
            int height = DensityUtil.getStatusBarHeight(this);
            statusBarView.getLayoutParams().height = height;
            Log.e("height", height + "");
            statusBarView.setLayoutParams(statusBarView.getLayoutParams());
        } else {
            statusBarView.setVisibility(View.GONE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 改变沉浸式状态栏的文字颜色，但需要系统版本 >= 6.0
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Fully transparent, so the layout drawn under the status bar shows through behind the
            // dark status icons.
            getWindow().setStatusBarColor(0x00000000);
        } // 注：如果版本＜v6.0，则不会改变状态栏
        mascotIcon.setImageResource(R.drawable.login_xiaomeng);
    }

    /**
     * Returns 0 instead of throwing: text with a sign or other non-digit, empty text, or digits
     * beyond int range such as "99999999999" all end at 0, while "2" gives 2.
     */
    private int parseIntSafe(String text) {
        int value = 0;
        if (TextUtils.isDigitsOnly(text)) {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    // 初始化登录板块视图
    private void initLoginViews() {
        // Wires the account and password fields, their clear buttons, the third-party icons and
        // the login button; the button starts disabled and dimmed until LoginInputWatcher sees
        // both fields filled.
        loginProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        loginTextView = (TextView) findViewById(R.id.tv_login);
        qqIcon = (ImageView) findViewById(R.id.iv_login_qq);// QQ登录图标
        sinaWeiboIcon = (ImageView) findViewById(R.id.iv_login_sina_weibo);
        wechatIcon = (ImageView) findViewById(R.id.iv_login_wechat);
        facebookIcon = (ImageView) findViewById(R.id.facebook_login);
        instagramIcon = (ImageView) findViewById(R.id.instagram_login);
        googlePlusIcon = (ImageView) findViewById(R.id.googleplus_login);
        qqIcon.setOnClickListener(this);
        sinaWeiboIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        instagramIcon.setOnClickListener(this);
        googlePlusIcon.setOnClickListener(this);

        accountLayout = (TextInputLayout) findViewById(R.id.input_login_account);
        accountEdit = (EditText) findViewById(R.id.et_login_account);
        // The prefilled number is set before the watchers are added, so inputMask does not count
        // it yet; the next edit of either field sets bit 1 because onTextChanged checks the
        // account text every time.
        accountEdit.setText(mPhoneNumber);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);

        clearAccountButton = (Button) findViewById(R.id.btn_login_del1);// 一键清除账号
        clearPasswordButton = (Button) findViewById(R.id.btn_login_del2);// 一键清除密码
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);

        accountEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        loginButtonLayout = (RelativeLayout) findViewById(R.id.btn_login);// 登录按钮

        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);// 忘记密码？
        forgetPasswordText.getPaint().setAntiAlias(true);// 抗锯齿
        registerText = (TextView) findViewById(R.id.tv_register);

        registerText.setOnClickListener(this);
        // Each watcher gets its field kind, 1 for the account and 2 for the password, matching the
        // inputMask bits.
        accountEdit.addTextChangedListener(new LoginInputWatcher(1));
        passwordEdit.addTextChangedListener(new LoginInputWatcher(2));

        loginButtonLayout.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        // Stays disabled until inputMask reaches 3.
        loginButtonLayout.setEnabled(false);
        loginTextView.setTextColor(getResources().getColor(R.color.white_7));// 登录
    }

    // 关闭提示弹窗
    private void dismissToastDialog() {
        // Does nothing when no dialog was ever created or it is already closed.
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
    }

    // 第三方账号登陆，变换头像
    private ImageUpload iconUploader;
    /**
     * Local path of an avatar picked in AvatarNickNameActivity, set in onActivityResult; when
     * non-empty, message 1 uploads it before the login finishes.
     */
    String avatarLocalPath;
    /**
     * Remote key of the current avatar upload, built in uploadAvatar.
     */
    private String avatarPath;

    /**
     * Called only after an avatar upload succeeds. The login finishes when this request comes
     * back, whether or not the avatar was updated.
     */
    private void updateAvatarIcon(final String userIcon) {
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.CHANGE_AVATAR_ICON, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jb) {
                        // checkError shows a server error to the user; the login still finishes
                        // afterwards.
                        ResponseChecker.checkError(jb, LoginActivity.this);
                        finishLogin();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                finishLogin();
            }

        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("logo", userIcon);
                return buildBody(map);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    private void uploadAvatar(String path, int userId) {
        // The key is "userIcon/" plus the user ID, an underscore and the current millis, e.g. user
        // 42 at millis 5000 gives "userIcon/42_5000", so repeated uploads get distinct keys;
        // complete later receives this key.
        avatarPath = "userIcon/" + userId + "_" + System.currentTimeMillis();
        iconUploader.add(path, avatarPath);
    }

    /**
     * Request code for AvatarNickNameActivity; onActivityResult also expects a result code of 14
     * from that screen.
     */
    final public int REQUEST_AVATAR = 14;

    // 初始化头像上传
    private void initUploader() {
        // The listener is registered before start, so progress and complete callbacks reach this
        // activity.
        iconUploader = new ImageUpload("userIcon");
        iconUploader.registerListener((ImageUpload.ImageUploadListener) LoginActivity.this);
        iconUploader.start();
    }

    @Override
    public void progress(String key, double percent) {
    }

    @Override
    public void complete(String key, boolean success) {
        // On success the avatar URL is the avatar base URL plus the upload key; it is sent to the
        // server through updateAvatarIcon, which then finishes the login, and written to the local
        // user record.
        if (success) {
            updateAvatarIcon(MXRConstant.AVATAR_IMAGE_URL + key);
            MXRDBManager.getInstance(this).updateUserImagePath(MXRConstant.AVATAR_IMAGE_URL + key);
        }
    }

    @Override
    public void onGetFailed(String key) {
        // Closes the logging-in dialog, then resets the button and shows the failure toast on the
        // UI thread through runOnUiThread.
        dismissToastDialog();
        runOnUiThread(new Runnable() {
            public void run() {
                resetLoginButton();
                Toast.makeText(LoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        MXRDebug.print(key);
    }

    private void requestRestCoins() {

        // Claims leftover coins recorded in the rest_count and rest_time prefs, returning early
        // when the count is 0 or no time is stored; on ErrCode "0" it posts MSG_REST_COIN, and
        // other outcomes leave the prefs unchanged.
        int icount = PreferenceUtil.getInt(LoginActivity.this, "rest_count");
        String itime = PreferenceUtil.getString(LoginActivity.this, "rest_time");
        if (icount == 0 || itime == null) {
            return;
        }
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.GET_REST_MXB, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jb) {
                        if (!ResponseChecker.hasError(jb)) {
                            String header = jb.optString("Header");
                            try {
                                JSONObject obj = new JSONObject(header);
                                String ErrCode = obj.getString("ErrCode");

                                if (ErrCode.equals("0")) {
                                    messageHandler.sendEmptyMessage(MSG_REST_COIN);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }

        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // coin and seconds are the values read above, captured by the anonymous class;
                // type is 1.
                map.put("coin", icount);
                map.put("type", 1);
                map.put("seconds", itime);
                return buildBody(map);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Built during activity construction on the main thread, so its messages run there and can
     * touch views even when posted from network callbacks. Every message first closes the loading
     * and toast dialogs.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                dismissLoadingDialog();
                dismissToastDialog();
                switch (msg.what) {
                    case 1:
                        // Leftover coins are claimed alongside the login; that result arrives
                        // later as MSG_REST_COIN.
                        requestRestCoins();

                        MXRDBManager userMgr = MXRDBManager.getInstance(LoginActivity.this);
                        // The stored login is cleared before the new user is saved as logged in.
                        userMgr.logout();

                        user.setLogin(true);// 登录

                        // 设置用户热点情况
                        user.setDeltaHotPointCount(DBUserCoinManager.getInstance().getDeltaHotPointCount(
                                LoginActivity.this, userIdText));
                        user.setIsRealLogin(1);
                        userMgr.saveUser(user);

                        // With no avatar picked the login ends now; otherwise the upload runs and
                        // its complete callback leads through updateAvatarIcon to finishLogin.
                        if (TextUtils.isEmpty(avatarLocalPath)) {
                            finishLogin();
                        } else {
                            uploadAvatar(avatarLocalPath, user.getUserID());
                        }
                        break;
                    // Message 2 is the bind failure path: the button goes back to idle and a
                    // failure toast shows; the user is not saved.
                    case 2:
                        resetLoginButton();
                        Toast.makeText(LoginActivity.this, R.string.str_login_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // Message 3, sent just before binding starts, syncs purchases for this
                        // user's device ID; the login does not wait for it.
                        PurchaseManager.getInstance().syncPurchases(user.getDeviceId(), userIdText, true, null);
                        break;
                    case MSG_REST_COIN:
                        // Reads the count again at handling time, shows it in the toast, then sets
                        // it to 0 so the same coins are not announced twice.
                        int icount = PreferenceUtil.getInt(LoginActivity.this, "rest_count");
                        Toast.makeText(
                                LoginActivity.this,
                                getResources()
                                        .getString(R.string.getrest_mxb, icount),
                                Toast.LENGTH_SHORT).show();
                        PreferenceUtil.putInt(LoginActivity.this, "rest_count", 0);
                        break;
                }
            }
        }
    };

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

    }

    private void dismissTipDialog() {
        if (loginTipDialog != null && loginTipDialog.isShowing()) {
            loginTipDialog.dismiss();
        }
    }

    private void dismissCaptchaDialog() {
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
    }

    /**
     * Puts the login button back to idle: spinner hidden, idle label, clickable again. Called on
     * failure paths and in finishLogin and onDestroy.
     */
    private void resetLoginButton() {
        loginProgressBar.setVisibility(View.GONE);// 进度条消失
        loginTextView.setText(R.string.login_message);// 未点击状态
        loginButtonLayout.setClickable(true);
    }

    /**
     * Clickable false blocks repeat taps while a request is running; resetLoginButton reverses
     * each of these three changes.
     */
    private void setLoginBusy() {
        loginProgressBar.setVisibility(View.VISIBLE);// 进度条显示
        loginTextView.setText(R.string.login_now);// 登录中字样
        loginButtonLayout.setClickable(false);
    }


    private SharedPreferences firstOpenPrefs;

    private int getFirstOpenFlag() {
        // Returns -1 when the key has never been written; markFirstOpen stores 1.
        return firstOpenPrefs.getInt("first_open", -1);
    }

    private void markFirstOpen() {
        SharedPreferences.Editor editor = firstOpenPrefs.edit();
        editor.putInt("first_open", 1);
        editor.commit();
    }

    // 收起键盘
    private void hideKeyboard() {
        // Hides the keyboard only when a focused view with a window token exists, so it does
        // nothing when nothing has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()
                && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void finishLogin() {
        // Final step of a successful login. It fills the result intent, updates push tags, account
        // type, invites and user info, and handles the age. Then it saves the user and closes with
        // RESULT_OK. It needs user, loginType, userIdText and lastUserIdText already set by
        // onUserLoaded.
        Intent data = new Intent();

        // Third-party types add getCoinType 2 to the result when the server reported a new account
        // and record the account source; type 4, the account login, instead closes the
        // verification dialogs and resets the failure count.
        switch (loginType) {
            case 1:
                if (user.isExists() == false) {
                    data.putExtra("getCoinType", 2);
                }
                user.setAccountSource(1);
                break;// QQ登录
            case 2:
                if (user.isExists() == false) {
                    data.putExtra("getCoinType", 2);
                }
                user.setAccountSource(2);
                break;// 微博登录
            case 4:
                resetLoginButton();
                dismissConfirmDialog();
                dismissCaptchaDialog();
                dismissTipDialog();
                if (TextUtils.isEmpty(user.getImagePath())) {
                    // An empty image path is replaced with the value "login".
                    user.setImagePath("login");
                }
                loginFailCount = 0;
                break;// 手机号或邮箱登录
            case 5:
                if (user.isExists() == false) {
                    data.putExtra("getCoinType", 2);
                }
                user.setAccountSource(5);
                break;// 微信登录
            case 11:
                if (user.isExists() == false) {
                    data.putExtra("getCoinType", 2);
                }
                user.setAccountSource(11);
                break;
            case 12:
                if (user.isExists() == false) {
                    data.putExtra("getCoinType", 2);
                }
                user.setAccountSource(12);
                break;
            case 13:
                if (user.isExists() == false) {
                    data.putExtra("getCoinType", 2);
                }
                user.setAccountSource(13);
                break;
        }
        // Swaps the previous user's ID for the new one in the application's tag set, e.g. {"7"}
        // with last ID "7" and new ID "42" becomes {"42"}; removing an absent ID leaves the set as
        // it was.
        Set<String> set = ((MainApplication) getApplication()).getStringSet();
        set.remove(lastUserIdText);
        set.add(userIdText);

        // The tag set is sent to JPush under alias "dds", and aliasCallback ignores the result.
        // The branches below set the application's account type: an ECNU account, or a user the
        // local database reports authorized with flag 1, is marked logged in, and anything else
        // leaves the type unknown.
        JPushInterface.setAliasAndTags(getApplicationContext(), "dds", set, aliasCallback);
        // 设置账号类型
        if (user != null && user.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setLoggedIn(true);
        } else if (MXRDBManager.getInstance(this).isUserAuthorized(user.getUserID(), 1)) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
            ((MainApplication) getApplication()).setLoggedIn(true);
        } else {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }
        // Only the reused-device path in onUserLoaded sets needDeviceBind, so only that path
        // records the user as bound locally.
        if (needDeviceBind) {
            MXRDBManager.getInstance(this).saveBoundUser(String.valueOf(userIdText));
        }
        // Refreshes invitation state and loads the user's info before the success toast and the
        // button reset.
        new RefreshInviteManager(LoginActivity.this).refresh();
        MethodUtil.getInstance().initUserInfo(LoginActivity.this, user);
        ToastUtil.makeToast(getResources().getString(R.string.login_success)).show();
        resetLoginButton();

        // 获取当前登录用户的年龄
        String curUserId = MXRDBManager.getInstance(LoginActivity.this).getLoginAge();
        // In switch mode a missing age opens SelecteAgeActivity with from=login and sets RESULT_OK
        // with the same result intent.
        if (fromSwitch.equals("hasLogin")) {// 如果是切换登录
            // 清除登录用户临时性数据
            PreferenceUtil.putInt(LoginActivity.this, "login_user_id", 0);
            PreferenceUtil.putBoolean(LoginActivity.this, "need_rest", false);

            // 初始化用户年龄
            if ((curUserId == null) || (curUserId.contains("-"))
                    || (curUserId.equals("")) || (curUserId.equals("0"))
                    || (curUserId.equals("-1"))) {
                Intent intent = new Intent(this, SelecteAgeActivity.class);
                intent.putExtra("from", "login");
                startActivity(intent);

                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            // Outside switch mode a missing stored age is filled from the "user_age" pref when
            // that pref is non-empty: the age is written to the local database first, then sent to
            // SAVE_AGE.
            if ((curUserId == null) || (curUserId.contains("-"))
                    || (curUserId.equals("")) || (curUserId.equals("0"))
                    || (curUserId.equals("-1"))) {
                String ageStr = PreferenceUtil.getString(this, "user_age");
                if (ageStr != null && !ageStr.equals("")) {
                    // 首先更新到sqlite接着发送网络请求
                    MXRDBManager.getInstance(LoginActivity.this).updateUserAge(ageStr);
                    JsonRequest request = new JsonRequest(Request.Method.POST, URLS.SAVE_AGE, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jb) {
                                    // The reply is only parsed; ErrCode is read but no branch
                                    // depends on it.
                                    if (!ResponseChecker.hasError(jb)) {
                                        String header = jb.optString("Header");
                                        try {
                                            JSONObject obj = new JSONObject(header);
                                            String code = obj.getString("ErrCode");

                                            Integer.parseInt(code);

                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MXRDebug.print("error");
                        }

                    }) {
                        @Override
                        public byte[] getBody() {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            String age = ageStr;
                            // The display value "15+", which the login parsers store for ages
                            // above 15, is sent as "16"; other values are sent as they are.
                            if (age.equals("15+")) {
                                age = "16";
                            }
                            map.put("age", age);
                            return buildBody(map);
                        }
                    };
                    RequestQueueManager.getInstance().add(request);
                }
            }
        }

        // Saves the user again after the updates above, then returns RESULT_OK with data; finish()
        // plays the exit animation unless skipExitAnimation is set.
        MXRDBManager.getInstance(this).saveUser(user);
        setResult(RESULT_OK, data);
        finish();
    }

    public void showLoginTip(int loginType) {
        // Closes the toast dialog first so only the tip dialog shows; type 2 is what the
        // forget-password menu's phone entry and the repeated-failure dialog pass.
        dismissToastDialog();
        loginTipDialog = new LoginTipDialog(this, loginType);
        ((LoginTipDialog) loginTipDialog).show();
    }


    public void checkAccountExists(final int type, final Platform platform) {
        // Asks the server whether this third-party identity already has an account. isExists 0
        // opens AvatarNickNameActivity with the platform's nickname, unionid, token, gender and
        // type, whose answer returns under REQUEST_AVATAR; isExists 1 goes straight to
        // requestThirdPartyLogin; any other value does nothing.
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.USER_URL + "/login/exist", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jb) {
                        // Server error: close the dialogs and show the server's message; the
                        // third-party flow stops here.
                        if (ResponseChecker.hasError(jb)) {

                            try {
                                ResponseHeader header = ResponseChecker.parseHeader(jb);
                                dismissLoadingDialog();
                                dismissToastDialog();
                                MethodUtil.getInstance().showToast(LoginActivity.this, header.getErrMsg());
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        } else {
                            try {
                                String Body = ResponseDecoder.decode(jb.optString("Body"));
                                Log.d("isloginExit", Body);
                                JSONObject jsonBody = new JSONObject(Body);
                                int isExists = jsonBody.getInt("isExists");
                                if (isExists == 0) {
                                    Intent intent = new Intent(LoginActivity.this, AvatarNickNameActivity
                                            .class);
                                    intent.putExtra("nickname", platform.getDb().getUserName());
                                    try {
                                        // Any exception while reading unionid is swallowed so the
                                        // profile screen still opens without that extra.
                                        intent.putExtra("unionid", platform.getDb().get("unionid"));
                                    } catch (Exception e) {

                                    }
                                    intent.putExtra("userToken", platform.getDb().getUserId());
                                    intent.putExtra("sex", platform.getDb().getUserGender());
                                    intent.putExtra("loginType", type);
                                    startActivityForResult(intent, REQUEST_AVATAR);
                                } else if (isExists == 1) {
                                    requestThirdPartyLogin(type, platform);
                                }

                            } catch (Exception e) {
                                // A malformed body, or any exception thrown above, closes the
                                // toast dialog and shows a network error.
                                e.printStackTrace();
                                dismissToastDialog();
                                MethodUtil.getInstance().showToast(LoginActivity.this, getString(R.string
                                        .network_errors));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    MXRDebug.print("error");
                    dismissToastDialog();
                    // When handleError returns false a generic network-error toast is shown.
                    if (!JsonRequest.handleError(LoginActivity.this, error)) {
                        MethodUtil.getInstance().showToast(LoginActivity.this, getString(R.string
                                .network_errors));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }) {
            @Override
            public byte[] getBody() {
                // Only WeChat (type 5) reads unionid, and it is sent only when non-empty; the
                // other fields come from the platform's stored profile, with gender mapped through
                // genderToCode.
                String type1 = loginSource(type);
                String union_id = "";
                if (type == 5) {
                    try {
                        union_id = platform.getDb().get("unionid");
                    } catch (Exception e) {

                    }
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (StringKit.isNotEmpty(union_id)) {
                    map.put("unionId", union_id);
                }
                map.put("userToken", platform.getDb().getUserId());
                map.put("source", type1);
                map.put("nickName", platform.getDb().getUserName());
                map.put("sex", genderToCode(platform.getDb().getUserGender()));
                map.put("icon", platform.getDb().getUserIcon());
                return buildBody(map);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    public void showBindPhoneDialog(int type, String msg) {
        // Kept in captchaDialog so permission results and dismissCaptchaDialog can reach it.
        captchaDialog = new CaptchaDialog(this, type, msg);
        captchaDialog.show();
    }

    public void openWebsite(Context context, String website, String title) {
        // Does nothing for a null or empty URL.
        if (!TextUtils.isEmpty(website)) {
            Dialog dialog = new WebsiteViewDialog(context, website, title);
            dialog.show();
        }
    }

    public void showErrorDialog(String message) {
        dismissToastDialog();
        toastDialog = new ErrorDialog(this, message);
        toastDialog.show();
    }

    public void showEmailResetDialog() {
        dismissToastDialog();
        toastDialog = new EmailResetDialog(this);
        toastDialog.show();
    }

    public void showPasswordSendDialog(String mail) {
        dismissToastDialog();
        toastDialog = new PasswordSendDialog(this, mail);
        toastDialog.show();
    }

    public void loginWithAccount(final String account, final String psw) {
        // Logs in with a phone number or email; the account picks both the endpoint (/login/mobile
        // or /login/email) and the body key (mobile or email). With no network, checkNetwork
        // returns null and the method shows an error and returns without a request.
        if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) == null) {
            resetLoginButton();
            showLoadingDialog(getString(R.string.network_error));
            return;
        }

        String url = "";
        if (MethodUtil.getInstance().isPhoneNum(account)) {
            url = URLS.USER_URL + "/login/mobile";
        } else {
            url = URLS.USER_URL + "/login/email";
        }

        JsonRequest request = new JsonRequest(Request.Method.POST, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jb) {
                        // A server-side rejection: the button resets and the dialog depends on how
                        // many attempts have failed.
                        if (ResponseChecker.hasError(jb)) {
                            try {
                                resetLoginButton();
                                ResponseHeader header = ResponseChecker.parseHeader(jb);
                                dismissToastDialog();

                                // Failures 1 to 3 show the server's message; the fourth and later
                                // offer password recovery through showLoginTip(2).
                                loginFailCount++;
                                if (loginFailCount > 3) {
                                    MaterialDialogUtil.getDialogBuilder(LoginActivity.this).cancelable(false)
                                            .content(R.string.whether_forget_password).positiveText(getResources().getString(R.string.forget_password))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    showLoginTip(2);
                                                }
                                            }).negativeText(getResources().getString(R.string.str_cancel))
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else {
                                    MaterialDialogUtil.getDialogBuilder(LoginActivity.this).cancelable(false).content(header.getErrMsg())
                                            .positiveText(getResources().getString(R.string.dialog_button_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The body is decoded by ResponseDecoder before it is parsed as JSON;
                            // this local user shadows the field until onUserLoaded assigns it.
                            String Body = ResponseDecoder.decode(jb.optString("Body"));
                            User user = new User();
                            try {
                                JSONObject jsonBody = new JSONObject(Body);
                                user.setUserBackCode(0);
                                user.setUserID(jsonBody.optInt("userId"));
                                user.setName(jsonBody.optString("userNickName"));
                                user.setImagePath(jsonBody.optString("userIcon"));
                                // parseIntSafe turns a missing or non-numeric userSex into 0.
                                user.setGender(parseIntSafe(jsonBody.optString("userSex")));
                                int userGrade = jsonBody.optInt("userGrade");
                                int userId = user.getUserID();
                                // Saves the returned grade for this user ID through ARUtil.
                                ARUtil.getInstance().saveGradeID(LoginActivity.this, userGrade, userId);
                                String ageStr = jsonBody.optString("age");
                                if (StringKit.isNotEmpty(ageStr)) {
                                    // Ages above 15 are stored as "15+", e.g. "17" becomes "15+"
                                    // while "9" stays "9".
                                    user.setAge(Integer.parseInt(ageStr) > 15 ? "15+" : ageStr);
                                }
                                user.setBindPhone(jsonBody.optString("userMobile"));
                                user.setIsBindPhone(jsonBody.optInt("isBindPhone"));
                                user.setEmail(jsonBody.optString("userEmail"));
                                user.setUserAuthority(jsonBody.optInt("userAuthority"));
                                user.setUserPressIds(jsonBody.optString("userPressIds"));
                                // The credentials used for this login are kept on the User and
                                // saved with it.
                                user.setAccount(account);
                                user.setPsw(psw);
                                user.setExists(true);
                                // Stores the phone-binding flag under the user ID plus "phone",
                                // e.g. "123phone".
                                saveIntPref(userId + PREF_PHONE_KEY, user.getIsBindPhone());
                                // Set before onUserLoaded so finishLogin takes the account-login
                                // branch.
                                loginType = 4;
                                onUserLoaded(user);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparsable JSON closes the toast dialog, resets the button and
                                // shows a network error.
                                dismissToastDialog();
                                resetLoginButton();
                                MethodUtil.getInstance().showToast(LoginActivity.this, getString(R.string
                                        .network_errors));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    MXRDebug.print("error");
                    dismissToastDialog();
                    resetLoginButton();
                    // When handleError returns false a generic network-error toast is shown.
                    if (!JsonRequest.handleError(LoginActivity.this, error)) {
                        MethodUtil.getInstance().showToast(LoginActivity.this, getString(R.string
                                .network_errors));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The same phone test as the URL choice picks the body key, so endpoint and key
                // always agree.
                if (MethodUtil.getInstance().isPhoneNum(account)) {
                    map.put("mobile", account);
                } else {
                    map.put("email", account);
                }
                map.put("pwd", psw);
                return buildBody(map);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoginActivity = LoginActivity.this;

        // Opens both preference files before anything reads them: binding flags and the first-open
        // flag.
        bindPrefs = getSharedPreferences("database_isBind", MODE_PRIVATE);
        firstOpenPrefs = getSharedPreferences("first_open", MODE_PRIVATE);

        // Reads the user stored as logged in and that user's device ID; onUserLoaded reuses this
        // device ID for the new login when the device is not yet bound.
        userId = MXRDBManager.getInstance(LoginActivity.this).getLoginUserID();
        deviceId = DBUserManager.getInstance().getDeviceId(LoginActivity.this, String.valueOf(userId));

        // Extras are read before the views are built, because initLoginViews uses mPhoneNumber.
        readIntentExtras();
        initTopViews();

        // Starts the uploader here so an avatar upload can be queued as soon as binding succeeds.
        initUploader();
    }

    public void onUserLoaded(User userInfo) {
        // Common continuation of account and third-party logins; a null user closes the dialog,
        // resets the button and shows a network message.
        if (userInfo != null) {
            user = userInfo;// 第三方登陆user，手机登陆user
            // Before reassignment userIdText holds the ID currently stored as logged in; it is
            // saved to the userId pref and copied into lastUserIdText for the push tag swap in
            // finishLogin.
            userIdText = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
            PreferenceKit.putString(LoginActivity.this, "userId", userIdText);
            lastUserIdText = userIdText;
            // The field loaded in onCreate for the previous user, "0" by default.
            String deviceId = this.deviceId;

            // 已有设备号时直接绑定设备，否则先请求设备号
            if (!MethodUtil.getInstance().isDeviceBound(LoginActivity.this)
                    && !TextUtils.isEmpty(deviceId)) {
                // From here on userIdText is the new user's ID, which binding and finishLogin use.
                userIdText = String.valueOf(userInfo.getUserID());
                userInfo.setDeviceId(deviceId);
                // Message 3 syncs purchases, then new accounts go through first-login and existing
                // ones straight to device binding.
                messageHandler.sendEmptyMessage(3);
                if (!user.isExists()) {
                    requestFirstLogin(user.getUserID(), deviceId);
                } else {
                    bindDeviceId(userIdText, deviceId);
                }
                needDeviceBind = true;
            } else {
                // Without a reusable device ID one is requested from the server with the argument
                // "2" and this device's description; onGetCompleted continues with the returned
                // ID.
                userIdText = String.valueOf(userInfo.getUserID());
                ConnectServerFacade.getInstance().getDeviceID(LoginActivity.this, "2",
                        MethodUtil.getInstance().getDeviceMsg());
            }
        } else {
            dismissToastDialog();
            resetLoginButton();
            showLoadingDialog(getResources().getString(R.string
                    .network_ill));

        }
    }

    @Override
    public void onGetCompleted(String deviceId) {

        // Stores the server-issued device ID on the user and in the local store for this user,
        // then runs the same steps as the reuse path in onUserLoaded, except that needDeviceBind
        // stays false.
        user.setDeviceId(deviceId);
        DBUserManager.getInstance().setDeviceId(LoginActivity.this, "" + user.getUserID(), deviceId);
        messageHandler.sendEmptyMessage(3);
        if (!user.isExists()) {
            requestFirstLogin(user.getUserID(), deviceId);
        } else {
            bindDeviceId(userIdText, deviceId);
        }

    }

    public void updatePassword(final String account, final String psw) {
        // Resets the password for a phone account. Without a network it shows an error and only
        // stops the confirm dialog's loading state.
        if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) == null) {
            showLoadingDialog(getString(R.string.network_error));
            postOperateEvent(false, OPERATE_TYPE_PASSWORD);
        } else {
            String url = URLS.USER_URL + "/update/pwd";
            JsonRequest request = new JsonRequest(Request.Method.POST, url, null,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jb) {
                            // A server error stops the dialog's loading state and shows the
                            // server's message.
                            if (ResponseChecker.hasError(jb)) {
                                try {
                                    ResponseHeader header = ResponseChecker.parseHeader(jb);

                                    postOperateEvent(false, OPERATE_TYPE_PASSWORD);
                                    MethodUtil.getInstance().showToast(LoginActivity.this, header.getErrMsg());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                postOperateEvent(true, OPERATE_TYPE_PASSWORD);
                                ToastUtil.makeHintToast(getResources().getString(R.string.revise_pwd_success)).show();
                                // After a successful reset the login runs at once with the same
                                // account and the new password.
                                loginWithAccount(account, psw);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    // A transport error stops the dialog's loading state and lets handleError
                    // report it.
                    postOperateEvent(false, OPERATE_TYPE_PASSWORD);
                    JsonRequest.handleError(LoginActivity.this, error);
                }

            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The account is always sent under the mobile key, so this path expects a
                    // phone number.
                    map.put("mobile", account);
                    map.put("pwd", psw);
                    return buildBody(map);
                }
            };
            RequestQueueManager.getInstance().add(request);
        }
    }

    /**
     * Handles the forget-password popup's three items; each closes the popup, and the popup's
     * dismiss listener then hides the screen mask. Email opens the reset dialog and phone opens
     * login tip type 2.
     */
    class ForgetPwdMenuListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.cancel:
                    forgetPwdPopup.dismiss();
                    break;
                case R.id.tv_findpassword_email:
                    showEmailResetDialog();
                    forgetPwdPopup.dismiss();
                    break;
                case R.id.tv_findpassword_phone: {
                    showLoginTip(2);
                    forgetPwdPopup.dismiss();
                    break;
                }
            }

        }
    }

    public void showForgetPasswordMenu() {
        // The mask is shown first; the popup's dismiss listener hides it again, and tapping the
        // mask dismisses the popup.
        screenBgIcon.setVisibility(View.VISIBLE);
        openforgetPwdPopup(forgetPasswordText);
    }

    public void showLoadingDialog(String message) {
        // An empty message shows nothing and leaves loadingDialog unchanged; otherwise the
        // returned dialog is kept so dismissLoadingDialog can close it.
        if (!TextUtils.isEmpty(message)) {
            loadingDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    private InputMethodManager mInputMethodManager;
    /**
     * JPush tag results are received here but not acted on.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

        }
    };
    /**
     * Handles results for permission request code 1004 only; other codes are ignored.
     */
    private PermissionCallbacks permissionCallback = new PermissionCallbacks() {
        @Override
        public void onPermissionsGranted(int i, List<String> perms) {
            if (i == 1004) {
                // A grant is passed to the captcha dialog on the UI thread if one exists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (captchaDialog != null) {
                            captchaDialog.onPermissionGranted();
                        }
                    }
                });
            }
        }

        @Override
        public void onPermissionsDenied(int i, List<String> perms) {
            if (i == 1004) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, R.string.str_allow_sms_permission,
                                Toast.LENGTH_SHORT).show();
                    }
                });

                // When the permission is permanently denied, only the system app-settings screen
                // can change it, so the dialog opens that screen for this package with request
                // code 999.
                if (PermissionHelper.isPermanentlyDenied(LoginActivity.this,
                        perms)) {
                    MaterialDialogUtil.getDialogBuilder(LoginActivity.this).cancelable(false).canceledOnTouchOutside(false).title(R.string.title_dialog)
                            .titleColor(getResources().getColor(R.color.text_normal_color))
                            .content(R.string.message_permission_sms)
                            .positiveText(getResources().getString(R.string.btn_dialog_yes_permission)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, 999);
                            dialog.dismiss();
                        }
                    }).negativeText(getResources().getString(R.string.btn_dialog_no_permission))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS without touching other window flags, by OR with the
     * flag or AND with its complement.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean open) {
        Window window = getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        if (open) {
            localLayoutParams.flags = localLayoutParams.flags
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            localLayoutParams.flags = localLayoutParams.flags
                    & (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setAttributes(localLayoutParams);
    }

    @Override
    public void onClick(View v) {
        // A click within 800 ms of the last accepted click is dropped without moving
        // lastClickTime, e.g. clicks at 0, 500 and 900 ms run the first and third.
        if (System.currentTimeMillis() - lastClickTime < 800)
            return;

        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.iv_screen_bg:
                // Tapping the dimmed mask closes the forget-password popup.
                forgetPwdPopup.dismiss();
                break;
            case R.id.btn_back_login_register: // 返回按钮
                hideKeyboard();
                // Posts BusLoginFail on the event bus and returns RESULT_CANCELED, the same as
                // onBackPressed.
                EventBus2.getInstance().post(new BusLoginFail());
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.rl_dreamer_bg: // 点击背景关闭软键盘
                if (mInputMethodManager == null) {
                    mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                }
                // Tapping the background hides the keyboard of the focused view.
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_shengming: // 用户服务
                DataStatistics.getInstance(LoginActivity.this).loginRegisterDeclare();
                openWebsite(this, URLS.AGREEMENT_WEBSITE,
                        getResources().getString(R.string.user_protocol));
                break;
            case R.id.tv_register: // 注册
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                // The switch-mode flag is passed on to registration only when set; the result
                // comes back under REQUEST_REGISTER.
                if (StringKit.isNotEmpty(fromSwitch)) {
                    intent.putExtra("fromswitch",fromSwitch);
                }
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            case R.id.btn_login_del1: // 清除输入的账号
                clearInput(accountEdit, clearAccountButton);
                break;
            case R.id.btn_login_del2: // 清除输入的密码
                clearInput(passwordEdit, clearPasswordButton);
                break;
            case R.id.btn_login: // 登录
                hideKeyboard();
                // The button turns busy at once; each rejected check below calls resetLoginButton.
                setLoginBusy();// 变换登录按钮样式
                // Checks run in order: the account must be a phone number or an email, must differ
                // from the account already logged in, and the password must be 6 to 16 characters
                // (5 rejected, 16 accepted); only then does loginWithAccount run.
                if (!(MethodUtil.getInstance().isPhoneNum(getInputText(accountEdit)) || MethodUtil.getInstance()
                        .isEmail(getInputText(accountEdit)))) {// 手机号或邮箱格式是否正确
                    resetLoginButton();
                    MaterialDialogUtil.getDialogBuilder(LoginActivity.this).cancelable(false).content(getResources().getString(R.string.phone_format_error)).positiveText(getResources().getString(R.string.dialog_button_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                    requestFocusOn(accountEdit);
                }
                else if (getInputText(accountEdit).equals(MXRDBManager.getInstance(LoginActivity.this).getLoginUserAccount())) {
                    resetLoginButton();
                    MaterialDialogUtil.getDialogBuilder(LoginActivity.this).cancelable(false).content(getResources().getString(R.string.same_account)).positiveText(getResources().getString(R.string.dialog_button_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else if (getInputText(passwordEdit).length() < 6
                        || getInputText(passwordEdit).length() > 16) {// 密码格式是否正确
                    resetLoginButton();
                    MaterialDialogUtil.getDialogBuilder(LoginActivity.this).cancelable(false).content(getResources().getString(R.string.psw_len_wrong)).positiveText(getResources().getString(R.string.dialog_button_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                    requestFocusOn(passwordEdit);
                } else {// 可以正常登录，请求登录
                    loginWithAccount(getInputText(accountEdit), getInputText(passwordEdit));
                }
                break;
            case R.id.tv_forget_password: // 找回登录密码
                DataStatistics.getInstance(LoginActivity.this).forgetPassword();
                MethodUtil.getInstance().hideSoftKeyBoard(LoginActivity.this);// 手机登录忘记密码
                showForgetPasswordMenu();
                break;
            case R.id.tv_quick_login://手机一键登录
                startActivity(new Intent(LoginActivity.this, MobileQuickLoginActivity.class));
                break;
            case R.id.iv_login_sina_weibo: // 微博登录
                // A non-null checkNetwork result means a connection exists; otherwise the error is
                // shown through showLoadingDialog.
                if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) != null) {
                    showLoadingDialog(getResources().getString(R.string.weibo_login));
                    beginPlatformLogin(new SinaWeibo());
                    // Weibo and Instagram also call removeCookieOnAuthorize(true), after the
                    // hand-off.
                    ShareSDK.removeCookieOnAuthorize(true);
                } else {
                    showLoadingDialog(getString(R.string.network_error));
                }
                break;
            case R.id.iv_login_wechat: // 微信登录
                if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) != null) {
                    // WeChat login needs its app installed; a missing app shows a toast and
                    // returns before any dialog or hand-off.
                    if (!MethodUtil.getInstance().checkApkExist(LoginActivity.this, "com.tencent.mm")) {
                        MethodUtil.getInstance().showToast(LoginActivity.this,
                                getString(R.string.weixin_uninstall), 1000L);
                        return;
                    }
                    showLoadingDialog(getResources().getString(R.string.wechat_login));
                    beginPlatformLogin(new Wechat());
                } else {
                    showLoadingDialog(getString(R.string.network_error));
                }
                break;
            case R.id.iv_login_qq: // QQ登录
                if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) != null) {
                    // QQ login likewise needs its app installed and returns early with a toast
                    // when it is missing.
                    if (!MethodUtil.getInstance().checkApkExist(LoginActivity.this, "com.tencent.mobileqq")) {
                        MethodUtil.getInstance().showToast(LoginActivity.this, getString(R.string.qq_uninstall), 1000L);
                        return;
                    }
                    showLoadingDialog(getResources().getString(R.string.qq_login));
                    // QQ goes through startPlatformLogin, which performs the same steps as
                    // beginPlatformLogin.
                    startPlatformLogin(new QQ());
                } else {
                    showLoadingDialog(getString(R.string.network_error));
                }
                break;
            case R.id.facebook_login:// facebook
                if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) != null){

                    showLoadingDialog(getResources().getString(R.string.facebook_login));
                    beginPlatformLogin(new Facebook());
                }else {
                    showLoadingDialog(getString(R.string.network_error));
                }
                break;
            case R.id.googleplus_login:// google
                if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) != null){
                    showLoadingDialog(getResources().getString(R.string.googleplus_login));
                    beginPlatformLogin(new GooglePlus());
                }else {
                    showLoadingDialog(getString(R.string.network_error));
                }
                break;
            case R.id.instagram_login:// instagram
                if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) != null){
                    showLoadingDialog(getResources().getString(R.string.instagram_login));
                    beginPlatformLogin(new Instagram());
                    ShareSDK.removeCookieOnAuthorize(true);
                }else {
                    showLoadingDialog(getString(R.string.network_error));
                }
                break;
        }

    }

    private void setButtonVisible(boolean hasFocus, String inputText, Button del) {
        // The clear button shows only while the field is focused and holds text.
        if (hasFocus && !TextUtils.isEmpty(inputText)) {
            del.setVisibility(View.VISIBLE);
        } else {
            del.setVisibility(View.GONE);
        }
    }

    // 开始QQ登录
    private void startPlatformLogin(final Platform platform) { //点击qq登录按钮后开始登陆
        // Same sequence as beginPlatformLogin: mark pending, drop a valid authorization, register
        // callbacks, fetch the profile, swap to the logging-in dialog.
        thirdPartyPending = true;
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        platform.showUser(null);
        dismissLoadingDialog();
        showToastDialog(LoginActivity.this, getString(R.string.logining_message));
    }

    // 请求第三方登录
    private void requestThirdPartyLogin(final int loginType,
                                        final Platform platform) {// 验证第三方方式登陆
        // Logs in an existing third-party account at /login/tpos with the platform's token, source
        // name, nickname, gender code and icon; a good reply is decoded and passed with the login
        // type to handleLoginResponse.
        if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) == null) {
            showLoadingDialog(getString(R.string.network_error));
        } else {

            JsonRequest request = new JsonRequest(Request.Method.POST, URLS.USER_URL + "/login/tpos",
                    null,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jb) {
                            if (ResponseChecker.hasError(jb)) {

                                try {
                                    ResponseHeader header = ResponseChecker.parseHeader(jb);
                                    // Server error: close both dialogs and show the server's
                                    // message; the login stops here.
                                    dismissLoadingDialog();
                                    dismissToastDialog();
                                    MethodUtil.getInstance().showToast(LoginActivity.this, header.getErrMsg());
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            } else {
                                String Body = ResponseDecoder.decode(jb.optString("Body"));
                                handleLoginResponse(loginType, Body);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        MXRDebug.print("error");
                        dismissToastDialog();
                        // When handleError returns false a generic network-error toast is shown.
                        if (!JsonRequest.handleError(LoginActivity.this, error)) {
                            MethodUtil.getInstance().showToast(LoginActivity.this, getString(R.string
                                    .network_errors));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }) {
                @Override
                public byte[] getBody() {
                    // The source name comes from loginSource, e.g. type 2 gives "WB" and type 5
                    // gives "WX".
                    String type = loginSource(loginType);
                    String union_id = "";
                    // A unionId is sent only for WeChat and only when it is non-empty.
                    if (loginType == 5) {
                        union_id = platform.getDb().get("unionid");
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("userToken", platform.getDb().getUserId());
                    if (StringKit.isNotEmpty(union_id)) {
                        map.put("unionId", union_id);
                    }
                    map.put("source", type);
                    map.put("nickName", platform.getDb().getUserName());
                    map.put("sex", genderToCode(platform.getDb().getUserGender()));
                    map.put("icon", platform.getDb().getUserIcon());
                    return buildBody(map);
                }
            };
            RequestQueueManager.getInstance().add(request);
        }
    }

    public void handleLoginResponse(int loginType, String Body) {
        // True exactly when the first_open flag was never written (-1); it is then set to 1.
        if (getFirstOpenFlag() == -1 && getFirstOpenFlag() != 2) {
            markFirstOpen();
        }
        // Builds a User from a decoded third-party body, which comes from requestThirdPartyLogin
        // or from the AvatarNickNameActivity result, then hands it to onUserLoaded; malformed JSON
        // shows a network error instead.
        User user = new User();
        try {
            JSONObject jsonBody = new JSONObject(Body);
            user.setUserBackCode(0);
            user.setUserID(jsonBody.optInt("userId"));
            int isExists = jsonBody.optInt("isExists");
            // isExists 1 marks an existing account; any other value, including a missing field
            // read as 0, makes finishLogin report getCoinType 2.
            if (isExists == 1) {
                user.setExists(true);
            } else {
                user.setExists(false);
            }
            int userGrade = jsonBody.optInt("userGrade");
            int userId = user.getUserID();
            ARUtil.getInstance().saveGradeID(LoginActivity.this, userGrade, userId);
            user.setName(jsonBody.optString("userNickName"));

            user.setImagePath(jsonBody.optString("userIcon"));
            user.setGender(parseIntSafe(jsonBody.optString("userSex")));
            String ageStr = jsonBody.optString("age");
            if (StringKit.isNotEmpty(ageStr)) {
                // Same age folding as account login: values above 15 become "15+".
                user.setAge(Integer.parseInt(ageStr) > 15 ? "15+" : ageStr);
            }
            user.setBindPhone(jsonBody.optString("userMobile"));
            user.setIsBindPhone(jsonBody.optInt("isBindPhone"));
            user.setIsperExists(jsonBody.optInt("isExists"));
            // Copied into the field so finishLogin can switch on it.
            this.loginType = loginType;
            // Stores the phone-binding flag under the user ID plus "phone", as the account login
            // does.
            saveIntPref(userId + PREF_PHONE_KEY, user.getIsBindPhone());

            onUserLoaded(user);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissToastDialog();
            MethodUtil.getInstance().showToast(LoginActivity.this, getString(R.string.network_errors));
        }
    }

    private void postOperateEvent(boolean sucess, int operateType) {
        // Builds the event and handles it directly through handleOperateEvent.
        MyOttoEvent event = new MyOttoEvent();
        event.setOperateType(operateType);
        event.setSuccess(sucess);
        handleOperateEvent(event);
    }

    private void handleOperateEvent(MyOttoEvent event) {
        // For both operation types, success and failure alike stop the related dialog's loading
        // state; only the dialog touched differs.
        if (event.getOperateType() == OPERATE_TYPE_ACCOUNT && event.isSuccess()) {// 账户是否可用
            if (loginTipDialog != null) {
                ((LoginTipDialog) loginTipDialog).stopLoading();
            }

        } else if (event.getOperateType() == OPERATE_TYPE_ACCOUNT && !event.isSuccess()) {
            if (loginTipDialog != null) {
                ((LoginTipDialog) loginTipDialog).stopLoading();
            }

        } else if (event.getOperateType() == OPERATE_TYPE_PASSWORD && event.isSuccess()) {
            if (confirmDialog != null) {
                ((ConfirmDialog) confirmDialog).stopLoading();
            }
        } else if (event.getOperateType() == OPERATE_TYPE_PASSWORD && !event.isSuccess()) {
            if (confirmDialog != null) {
                ((ConfirmDialog) confirmDialog).stopLoading();
            }
        }
    }

    public void checkPhoneRegistered(final int type, final String phoneNumber) {
        // Asks whether a phone number is registered and reacts by type. If registered: type 1 does
        // nothing, 3 toasts that it cannot be bound, 2 opens the bind dialog. If not: type 2
        // toasts that the number is unregistered, other types open the bind dialog.
        if (ConnectServerFacade.getInstance().checkNetwork(LoginActivity.this) == null) {
            showLoadingDialog(getString(R.string.network_error));
            postOperateEvent(false, OPERATE_TYPE_ACCOUNT);
        } else {
            JsonRequest request = new JsonRequest(Request.Method.POST, URLS.USER_URL + "/check/mobile",
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jb) {
                            if (ResponseChecker.hasError(jb)) {

                                try {
                                    ResponseHeader header = ResponseChecker.parseHeader(jb);
                                    MethodUtil.getInstance().showToast(LoginActivity.this, header.getErrMsg());
                                    postOperateEvent(false, OPERATE_TYPE_ACCOUNT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Success is reported before the body is parsed; a parse failure
                                // then reports a failure as well.
                                postOperateEvent(true, OPERATE_TYPE_ACCOUNT);
                                String Body = ResponseDecoder.decode(jb.optString("Body"));
                                try {
                                    JSONObject jsonBody = new JSONObject(Body);
                                    int isExists = jsonBody.optInt("isExists");
                                    if (isExists == 1) {
                                        if (type == REQUEST_LOGIN_TYPE_PHONE) {
                                        } else if (type == OPERATE_TYPE_BIND) {
                                            MethodUtil.getInstance().showToast(LoginActivity.this,
                                                    getResources().getString(R.string.can_not_binding));
                                        } else if (type == REQUEST_LOGIN_TYPE_WEIBO) {
                                            showBindPhoneDialog(type, phoneNumber);
                                        }
                                    } else {
                                        if (type == REQUEST_LOGIN_TYPE_WEIBO) {
                                            MethodUtil
                                                    .getInstance()
                                                    .showToast(LoginActivity.this,
                                                            getResources().getString(R.string.not_regist));
                                        } else {
                                            showBindPhoneDialog(type, phoneNumber);
                                        }
                                    }

                                } catch (JSONException e) {
                                    postOperateEvent(false, OPERATE_TYPE_ACCOUNT);
                                    e.printStackTrace();
                                }
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    postOperateEvent(false, OPERATE_TYPE_ACCOUNT);
                    JsonRequest.handleError(LoginActivity.this, error);
                }

            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("mobile", phoneNumber);
                    return buildBody(map);
                }
            };
            // Cancels requests queued for this activity before adding this one.
            RequestQueueManager.getInstance().cancelRequests(LoginActivity.this);
            RequestQueueManager.getInstance().add(request);
        }
    }

    public void openforgetPwdPopup(View view) {

        // The popup and its listener are created once and reused; the dismiss listener hides the
        // mask each time it closes.
        if (forgetPwdPopup == null) {
            forgetPwdMenuListener = new ForgetPwdMenuListener();
            forgetPwdPopup = new ForgetPasswordPopup(LoginActivity.this, forgetPwdMenuListener, 0,
                    0);

            forgetPwdPopup.setItemTexts(getString(R.string.findpwd_byemail),
                    getString(R.string.findpwd_byphone), getString(R.string.findpwd_quit));
            forgetPwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    screenBgIcon.setVisibility(View.GONE);

                }
            });
        }
        // Animation and soft-input mode are applied on every show; the popup appears at the bottom
        // center of the main login layout.
        forgetPwdPopup.setAnimationStyle(R.style.popupWindow_animation);
        forgetPwdPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        forgetPwdPopup.showAtLocation((View) findViewById(R.id.fl_mian_login),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    class LoginInputWatcher implements TextWatcher {
        /**
         * 1 for the account field and 2 for the password field, matching the bit this watcher owns
         * in inputMask.
         */
        private int fieldKind = 0;

        public LoginInputWatcher(int kind) {
            this.fieldKind = kind;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Mask 3 enables and brightens the button; 1 or 2 disables it but keeps the current
            // text color; 0 disables and dims it. Example: typing an account gives 1, a password
            // then gives 3 and enables it, clearing the password drops back to 1.
            if (inputMask == 3) {
                loginButtonLayout.setEnabled(true);
                loginTextView.setTextColor(getResources().getColor(R.color.white_100));
            } else if (inputMask != 0) {
                loginButtonLayout.setEnabled(false);
            } else {
                loginButtonLayout.setEnabled(false);
                loginTextView.setTextColor(getResources().getColor(R.color.white_7));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Bit 1 is set from the account text on every change of either field, so a prefilled
            // account is counted once any field changes.
            if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
                inputMask = inputMask | 1;
            }
            switch (fieldKind) {
                case 1:

                    if (!TextUtils.isEmpty(s)) {
                        clearAccountButton.setVisibility(View.VISIBLE);
                        inputMask = inputMask | 1;
                    } else {
                        clearAccountButton.setVisibility(View.GONE);
                        // Subtracts only when the bit is set, so the mask never goes negative or
                        // loses the other field's bit; e.g. mask 3 with the account cleared
                        // becomes 2.
                        if ((inputMask & 1) == 1) {
                            inputMask = inputMask - 1;
                        }
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(s)) {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                        inputMask = inputMask | 2;
                    } else {
                        clearPasswordButton.setVisibility(View.GONE);
                        if ((inputMask & 2) == 2) {
                            inputMask = inputMask - 2;
                        }
                    }
                    break;
            }
        }
    }

    private void requestFocusOn(EditText et) {
        et.requestFocus(); // 获取焦点
    }

    @Override
    public void onBackPressed() {
        // Posts BusLoginFail and returns RESULT_CANCELED, like the back button.
        super.onBackPressed();
        hideKeyboard();
        EventBus2.getInstance().post(new BusLoginFail());
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @Override
    public void finish() {
        // Closing goes through here; the slide-down animation is skipped only after a child screen
        // returned RESULT_OK.
        super.finish();
        if (!skipExitAnimation) {
            overridePendingTransition(0, R.anim.anim_login_down);

        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // The 500 ms delay lets the platform callback arrive first; onDestroy removes the runnable
        // if the screen closes before it runs.
        if (thirdPartyPending) {
            // 从第三方授权页返回后仍未收到回调时，恢复登录界面
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!thirdPartyDone) {
                        resetLoginButton();
                        dismissToastDialog();
                    }
                }
            }, 500);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A child started for result that returns RESULT_OK has its data passed up as this
        // screen's result and closes it without animation.
        if (resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            skipExitAnimation = true;
            finish();
        } else if (resultCode == REQUEST_REGISTER) {
            // A result code equal to REQUEST_REGISTER fills the account field with the returned
            // phoneNumber.
            accountEdit.setText(data.getStringExtra("phoneNumber"));
        }

        // Registration returning RESULT_REGISTER closes the upload dialog if it is showing and
        // continues the login with pendingUser.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_REGISTER) {
            if (uploadDialog != null) {
                if (uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
            }
            onUserLoaded(pendingUser);
        }
        // AvatarNickNameActivity answers with result code 14 and the extras loginType, body and
        // mIconPath; the icon path is kept for upload after binding and the body continues through
        // handleLoginResponse. Without data only the toast dialog closes.
        if (requestCode == REQUEST_AVATAR && resultCode == 14) {
            if (data != null) {

                int loginType = data.getIntExtra("loginType", 0);
                String body = data.getStringExtra("body");
                avatarLocalPath = data.getStringExtra("mIconPath");
                handleLoginResponse(loginType, body);
            } else {
                dismissToastDialog();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        // A platform error clears both flags so onResume's recovery check stops, and closes the
        // logging-in dialog.
        thirdPartyDone = false;
        thirdPartyPending = false;
        dismissToastDialog();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String text = null;
        switch (v.getId()) {
            case R.id.et_login_account: // 账号、手机号

                setButtonVisible(hasFocus, getInputText(accountEdit), clearAccountButton);
                text = getInputText(accountEdit);
                // When the account field loses focus holding a phone number, it is saved as the
                // last used account.
                if (!hasFocus && MethodUtil.getInstance().isPhoneNum(text)) {
                    ARUtil.getInstance().saveLastAccount(this, text);
                }
                break;
            case R.id.et_login_password: // 密码
                setButtonVisible(hasFocus, getInputText(passwordEdit), clearPasswordButton);
                break;
        }
    }

    /**
     * Device ID of the previously logged-in user, loaded in onCreate; "0" until then.
     */
    private String deviceId = "0";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to PermissionHelper, which calls permissionCallback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    @Override
    protected void onDestroy() {
        // Drops queued handler messages and the delayed runnable from onResume so none of them
        // runs against a destroyed screen.
        messageHandler.removeCallbacksAndMessages(null);
        hideKeyboard();
        resetLoginButton();
        dismissToastDialog();
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
        // Marks the callback as received before routing; the platform name picks the type: QQ 1,
        // Weibo 2, WeChat 5, Facebook 11, Instagram 12, Google 13. Unlisted platforms do nothing
        // further.
        thirdPartyDone = true;
        thirdPartyPending = false;
        if (QQ.NAME.equals(platform.getName())) {
            checkAccountExists(REQUEST_LOGIN_TYPE_PHONE, platform);
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            checkAccountExists(REQUEST_LOGIN_TYPE_WEIBO, platform);
        } else if (Wechat.NAME.equals(platform.getName())) {
            checkAccountExists(5, platform);
        } else if (Facebook.NAME.equals(platform.getName())) {
            checkAccountExists(11, platform);
        } else if (Instagram.NAME.equals(platform.getName())) {
            checkAccountExists(12, platform);
        } else if (GooglePlus.NAME.equals(platform.getName())) {
            checkAccountExists(13, platform);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled authorization gets the same reset as onError.
        thirdPartyDone = false;
        thirdPartyPending = false;
        dismissToastDialog();
    }

}
