/*
 * Runs a phone-number login screen: the user asks SMSSDK for a verification code, submits it, and
 * on success the app posts the number to the quick-login endpoint and builds a User from the
 * decoded reply. handleLogin2 then uses a cached device ID or fetches one through
 * ConnectServerFacade. It then calls requestFirstLogin for a new account, otherwise bindDevice. A
 * zero ErrCode from binding reaches mainHandler, which saves the user and calls onLoginSuccess to
 * route to the next screen. The fields user, userIdText, lastUserIdText, deviceId and needBind
 * carry state between these asynchronous steps.
 */
package com.syviria.dreambook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.dreambook.image.PurchaseManager;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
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
import com.syviria.oldapp.dreambook.view.dialog.ToastDialog;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own view clicks, for device-ID results from BaseServer via onGetCompleted and
 * onGetFailed, and for avatar-upload events via complete and progress.
 */
public class MobileQuickLoginActivity extends AppCompatActivity implements View.OnClickListener, BaseServer.IServerGetDeviceListener, ImageUpload.ImageUploadListener {
    private ImageView backButton;
    private EditText phoneEdit;
    private Button delButton;
    private RelativeLayout loginLayout;
    private Button getCodeButton;
    private EditText codeEdit;
    private Dialog loadingDialog;
    private ImageUpload avatarUploader;
    private SharedPreferences prefs;
    /**
     * Set to 4 by loginWithPhone just before handleLogin2. onLoginSuccess switches on it to decide
     * whether to default the image path.
     */
    private int loginStep = 0;
    private User user;
    /**
     * Holds the ID of the user being logged in once handleLogin2 runs. It is the value sent to
     * bindDevice, tagged in JPush and used for purchase sync.
     */
    private String userIdText = "0";
    /**
     * Set in handleLogin2 to the login ID stored before this login. onLoginSuccess removes it from
     * the JPush tag set so the new user's ID takes its place.
     */
    private String lastUserIdText = "0";
    /**
     * Device ID cached for the previously stored login user. An empty value makes handleLogin2
     * fetch a fresh one from the server.
     */
    private String deviceId = "0";
    /**
     * Login user ID read from MXRDBManager at startup, used only to look up the cached device ID.
     */
    private int userId = 0;
    /**
     * Set to true only when handleLogin2 reuses the cached device ID. onLoginSuccess then records
     * the user as bound.
     */
    private boolean needBind = false;

    /**
     * The four MSG_ values are the what codes that mainHandler dispatches on.
     */
    private final int MSG_LOGIN_OK = 1;
    private final int MSG_LOGIN_FAILED = 2;
    private final int MSG_BIND_DEVICE = 3;
    private final int MSG_REST_COUNT = 93;

    private final String LOGIN_TYPE_PHONE = "phone";
    /**
     * Sent as the "type" field in the rest-coin request body.
     */
    private final int DEFAULT_TYPE = 1;
    /**
     * Countdown that locks the get-code button for 60 seconds, ticking once per second; created in
     * initViews and started on each valid code request.
     */
    private CodeCountDownTimer mc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_quick_login);
        // Private preferences file holding the quick-login flag, the last quick-login number and
        // the per-user phone-bind flags written by saveIntPref.
        prefs = getSharedPreferences("database_isBind", MODE_PRIVATE);
        initViews();
        // Both lookups run before any new login, so deviceId belongs to whichever user was stored
        // as logged in at the moment the screen opened.
        userId = MXRDBManager.getInstance(this).getLoginUserID();
        deviceId = DBUserManager.getInstance().getDeviceId(this, userId + "");
        initAvatarUploader();

        // Forwards each SMSSDK event into smsHandler as a Message, with event in arg1, result in
        // arg2 and payload in obj. The handling then runs on the thread that created the handler,
        // the activity's main thread.
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                Log.d("MobileQuickLogin", "afterEvent event ==" + event);
                smsHandler.sendMessage(msg);
            }
        };
        // Registered here and removed in onDestroy, so callbacks do not reach the activity after
        // it is gone.
        SMSSDK.registerEventHandler(eh);

    }

    /**
     * Drives the get-code button's appearance during the resend wait, disabling it while ticking
     * and restoring it when done.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            // Restores the original label, clickability, background and green text so a new code
            // can be requested.
            getCodeButton.setText(R.string.identifying_code);
            getCodeButton.setClickable(true);
            getCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_quick_normal));
            getCodeButton.setTextColor(getResources().getColor(R.color.green_dark));
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left using integer division, e.g. 59400 ms remaining gives "59
            // s"; re-applies the disabled look on every tick.
            getCodeButton.setText(getResources().getString(R.string.send_finish) + millisUntilFinished / 1000 + " s");
            getCodeButton.setClickable(false);
            getCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_quick_click));
            getCodeButton.setTextColor(getResources().getColor(R.color.text_assistant_color));
        }
    }

    /**
     * Created as a field initializer, so it is bound to the main looper and can touch views and
     * show dialogs.
     */
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.d("MobileQuickLogin", "afterEvent event ==" + event);
            // Only the code-submission event continues the login; a complete result hands the
            // typed phone number to loginWithPhone.
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    loginWithPhone(phoneEdit.getText().toString());
                } else {
                    // Closes the "logging in" dialog before showing a non-cancelable dialog saying
                    // the code was wrong.
                    dismissDialog();
                    MaterialDialogUtil.getDialogBuilder(MobileQuickLoginActivity.this)
                        .cancelable(false).content(getResources().getString(R.string.identifying_code_error))
                        .positiveText(getResources().getString(R.string.dialog_button_ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        }).show();
                }
            }

            // Checked for every event, including code requests. A failed submission can therefore
            // show both the dialog above and a toast.
            if (result == SMSSDK.RESULT_ERROR) {
                try {
                    Throwable throwable = (Throwable) data;
                    // The throwable's message is parsed as JSON with a "status" field. Each listed
                    // status picks its own over_number string, and any other status shows nothing.
                    // A message that is not JSON is caught below.
                    JSONObject jsonObject = new JSONObject(throwable.getMessage());
                    int status = jsonObject.getInt("status");
                    if (status == 477) {
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.over_number_1, Toast.LENGTH_LONG).show();
                    } else if (status == 478) {
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.over_number_2, Toast.LENGTH_LONG).show();
                    } else if (status == 463) {
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.over_number_3, Toast.LENGTH_LONG).show();
                    } else if (status == 464) {
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.over_number_4, Toast.LENGTH_LONG).show();
                    } else if (status == 462) {
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.over_number_5, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_quick_login_back:
                finish();
                break;
            case R.id.button_quick_number_del:
                clearInput(phoneEdit, delButton);
                break;
            case R.id.button_get_varification:
                // The keyboard is hidden before validation so the toast or countdown is not
                // covered.
                MethodUtil.getInstance().hideSoftKeyBoard(this);
                if (MethodUtil.getInstance().isPhoneNum(getInputText(phoneEdit))) {
                    // The countdown starts before the SDK call, and the SDK call uses the same
                    // fixed first argument as the submit call below.
                    mc.start();
                    SMSSDK.getVerificationCode("86", phoneEdit.getText().toString());
                } else {
                    Toast.makeText(this, R.string.phone_format_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.relativelayout_quick_login:
                // Empty or whitespace-only codes are rejected locally. Otherwise the loading
                // dialog opens and the trimmed code is submitted, with the result arriving through
                // smsHandler.
                if ("".equals(codeEdit.getText().toString().trim())) {
                    Toast.makeText(MobileQuickLoginActivity.this, R.string.identifying_code_cannot_is_empty, Toast.LENGTH_LONG).show();
                } else {
                    showToastDialog(this, getResources().getString(R.string.logining));
                    Log.d("MobileQuickLogin", "click Login");
                    SMSSDK.submitVerificationCode("86", phoneEdit.getText().toString(), codeEdit.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    private String getInputText(EditText edittext) {
        String val;
        val = edittext.getText().toString();
        return val;
    }

    /**
     * Posts the user and device IDs to the first-login endpoint for an account the server reported
     * as new. Only a response without errors moves on to binding the device.
     */
    private void requestFirstLogin(final int userId, final String deviceId) {
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.FIRST_LOGIN, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // Binds using userIdText, which handleLogin2 has already set to this user's
                    // ID.
                    bindDeviceForUser(userIdText, deviceId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                JsonRequest.handleError(MobileQuickLoginActivity.this, error);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return encodeParams(params);
            }
        };
        RequestQueueManager.getInstance().addRequest(request);
    }

    /**
     * Builds a custom loading dialog with the given text and stores it in loadingDialog, the only
     * dialog dismissDialog closes.
     */
    private void showToastDialog(Context context, String str) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_toast_layout, null);
        TextView toastContent = (TextView) layout.findViewById(R.id.txt_toastcontent);
        RelativeLayout background = (RelativeLayout) layout.findViewById(R.id.dialog_background);
        toastContent.setText(str);
        // Each call replaces the stored reference, so only the most recently shown dialog can be
        // dismissed through dismissDialog.
        loadingDialog = new ToastDialog(context);
        loadingDialog.setContentView(layout);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        // Tapping the background or outside the dialog also closes it, so the user is never locked
        // behind it.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Used by the delete button: clearing the text hides the button right away. The text watcher
     * also hides it on empty text.
     */
    private void clearInput(EditText edittext, Button button) {
        edittext.setText("");
        button.setVisibility(View.GONE);
    }

    /**
     * Writes an int to the private preferences file with commit, which blocks until the write
     * completes.
     */
    private void saveIntPref(String key, int val) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, val);
        ed.commit();
    }

    /**
     * Binds views, sets click handlers and creates the countdown. onClick relies on these fields
     * and on mc being non-null.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imageview_quick_login_back);
        phoneEdit = (EditText) findViewById(R.id.edittext_quick_login_phone_number);
        codeEdit = (EditText) findViewById(R.id.edittext_quick_login_varification_code);
        getCodeButton = (Button) findViewById(R.id.button_get_varification);
        delButton = (Button) findViewById(R.id.button_quick_number_del);
        loginLayout = (RelativeLayout) findViewById(R.id.relativelayout_quick_login);
        // Mode 1 makes the watcher toggle the delete button as the phone field changes.
        phoneEdit.addTextChangedListener(new ClearButtonWatcher(1));
        delButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mc = new CodeCountDownTimer(60000L, 1000L);
    }

    /**
     * Passes straight through to bindDevice, taking user ID as a string.
     */
    private void bindDeviceForUser(String userId, String deviceId) {
        bindDevice(userId, deviceId);

    }

    /**
     * Safe to call whether or not a dialog was ever shown, and every result handler in the login
     * chain uses it.
     */
    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dispatches the login-chain results on the main thread. The loading dialog is dismissed first
     * for every message code.
     */
    private Handler mainHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if(msg == null) {
                return ;
            }
            dismissDialog();
            switch (msg.what) {
                case MSG_LOGIN_OK:
                    // Claims any pending rest coins; requestRestMxb returns at once when there are
                    // none.
                    requestRestMxb();
                    MXRDBManager userManager = MXRDBManager.getInstance(MobileQuickLoginActivity.this);
                    // logout is called before the new user is marked logged in, given its
                    // hot-point delta and saved.
                    userManager.logout();
                    //登录查询当前用户HP
                    user.setLogin(true);
                    user.setDeltaHotPointCount(DBUserCoinManager.getInstance()
                        .getDeltaHotPointCount(MobileQuickLoginActivity.this, userIdText));
                    user.setIsRealLogin(1);
                    userManager.saveUser(user);
                    onLoginSuccess();
                    break;
                case MSG_LOGIN_FAILED:
                    Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_BIND_DEVICE:
                    // Sent before the bind or first-login request is queued, so purchase syncing
                    // for the device and user ID starts in parallel with binding.
                    PurchaseManager.getInstance().syncPurchases(user.getDeviceId(), userIdText, true, null);
                    break;
                case MSG_REST_COUNT:
                    // Shows the stored rest_count in the getrest_mxb message, then resets it to 0,
                    // so a later login does not claim the same coins again.
                    int exp = PreferenceUtil.getInt(MobileQuickLoginActivity.this, "rest_count");
                    Toast.makeText(MobileQuickLoginActivity.this, getResources().getString(R.string.getrest_mxb, exp), Toast.LENGTH_SHORT).show();
                    PreferenceUtil.putInt(MobileQuickLoginActivity.this, "rest_count", 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts an uploader keyed "userIcon" with this activity as its listener. Its complete and
     * progress callbacks take no action here.
     */
    private void initAvatarUploader() {
        avatarUploader = new ImageUpload("userIcon");
        avatarUploader.registerListener(this);
        avatarUploader.start();
    }

    /**
     * Posts the stored coin count, DEFAULT_TYPE and time string to the rest-coin endpoint. Only a
     * Header ErrCode of "0" triggers MSG_REST_COUNT.
     */
    private void requestRestMxb() {
        final int coin = PreferenceUtil.getInt(this, "rest_count");
        final String time = PreferenceUtil.getString(this, "rest_time");
        // With zero coins or no stored time there is nothing to claim, so no request is made.
        if(coin == 0 || time == null) {
            return ;
        }
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.GET_REST_MXB, null,
            new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject response) {
                    if(ResponseChecker.hasError(response)) {
                        //有错误
                    } else {
                        // The Header field arrives as a JSON string, so it is read as text and
                        // parsed a second time to reach ErrCode.
                        String errCode = response.optString("Header");
                        try {
                            JSONObject header = new JSONObject(errCode);
                            errCode = header.getString("ErrCode");
                            if("0".equals(errCode)) {
                                mainHandler.sendEmptyMessage(MSG_REST_COUNT);
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        }) {
            @Override public byte[] getBody() {
                HashMap<String, Object> parameter = new HashMap<>();
                parameter.put("coin", coin);
                parameter.put("type", DEFAULT_TYPE);
                parameter.put("seconds", time);
                return encodeParams(parameter);
            }
        };
        RequestQueueManager.getInstance().addRequest(request);
    }


    /**
     * Final step after binding succeeds. It updates push tags and the application's account type,
     * saves the user, opens the next screen and closes this screen and any open earlier login
     * screens.
     */
    public void onLoginSuccess() {
        Intent intent = new Intent();
        // Only step 4, the value loginWithPhone sets, fills an empty image path with "login".
        switch (loginStep) {
            case 4:
                if (TextUtils.isEmpty(user.getImagePath())) {
                    user.setImagePath("login");
                }
                break;
        }
        //jpush极光推送start
        Set<String> stringSet = ((MainApplication)getApplication()).getStringSet();
        // Swaps the previous login ID for the new one in the shared tag set before re-registering
        // the alias and tags with JPush.
        stringSet.remove(lastUserIdText);
        stringSet.add(userIdText);
        JPushInterface.setAliasAndTags(getApplicationContext(), "dds", stringSet, aliasCallback); //jpush极光推送end。

        // Type ECNU_ACCOUNT wins first, then an authorization check on the user's ID. Only those
        // two branches set the application as logged in. Any other user gets UN_KNOW.
        if(user != null  && user.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT ){
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setLoggedIn(true);
        } else if (MXRDBManager.getInstance(this).isUserAuthorized(user.getUserID(), 1)) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
            ((MainApplication) getApplication()).setLoggedIn(true);
        } else {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }

        // Set only on the cached-device-ID path in handleLogin2.
        if (needBind) {
            MXRDBManager.getInstance(this).saveBoundUser(String.valueOf(userIdText));

        }
        new RefreshInviteManager(this).refresh();

        MethodUtil.getInstance().initUserInfo(this, user);
        ToastUtil.makeText(getResources().getString(R.string.login_success)).show();
        // A stored age is accepted only if it is non-null and not empty, "0", "-1" or anything
        // containing "-". For example "5" goes to MainManageActivity, while "0" or "-1" sends the
        // user to SelecteAgeActivity to choose an age.
        String number = MXRDBManager.getInstance(this).getLoginAge();
        dismissDialog();
        if (number != null && !number.contains("-") && !number.equals("") && !number.equals("0") && !number.equals("-1")) {
            intent.setClass(MobileQuickLoginActivity.this, MainManageActivity.class);
        } else {
            intent.setClass(MobileQuickLoginActivity.this, SelecteAgeActivity.class);
        }
        startActivity(intent);
        //更新数据库数据
        MXRDBManager.getInstance(this).saveUser(user);
        // The user is saved again after the next screen starts, then this screen finishes. The
        // static login and navigation activities are finished too, so back does not return to
        // them.
        finish();

        if (LoginActivity.mLoginActivity != null) {
            LoginActivity.mLoginActivity.finish();
        }
        if (NewNavigationActivity.instance != null) {
            NewNavigationActivity.instance.finish();
        }
    }

    @Override public void complete(String message, boolean success) {

    }

    @Override public void progress(String msg, double progress) {

    }

    /**
     * Removes every SMSSDK event handler, including the one registered in onCreate.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Takes the parsed User and chooses where the device ID comes from. Each path ends in either
     * requestFirstLogin or bindDevice. A null user does nothing, leaving the loading dialog open.
     */
    public void handleLogin2(User user) {
        Log.d("MobileQuickLogin", "handleLogin()...");

        if (user != null) {
            Log.d("MobileQuickLogin", "user 不为空");
            this.user = user;

            // Before switching to the new user, the previously stored login ID is saved to
            // preferences under "userId" and kept in lastUserIdText for the JPush tag swap.
            userIdText = MXRDBManager.getInstance(this).getLoginUserID() + "";
            PreferenceKit.putString(this, "userId", userIdText);
            lastUserIdText = userIdText;
            String deviceId = this.deviceId;
            // If isDeviceBound is true or no cached ID exists, a device ID is requested from the
            // server, and the flow continues in onGetCompleted or onGetFailed.
            if(MethodUtil.getInstance().isDeviceBound(this) ||
                TextUtils.isEmpty(deviceId)) { // 已经是注册过的用户或者还没有deviceid
                // 则马上登录
                userIdText = user.getUserID() + "";
                ConnectServerFacade.getInstance().getDeviceID(this, "2",
                    MethodUtil.getInstance().getDeviceMsg());
            } else {
                // Reuses the device ID cached at startup, attaches it to the user and follows the
                // same new-or-existing branching as onGetCompleted.
                userIdText = user.getUserID() + "";
                this.user.setDeviceId(deviceId);
                mainHandler.sendEmptyMessage(MSG_BIND_DEVICE);
                if(!this.user.isExists()) {
                    requestFirstLogin(this.user.getUserID(), deviceId); // 访问接口存用户信息
                } else {
                    bindDeviceForUser(userIdText, deviceId);
                }
                // Set after the requests are queued; it is read only later, in onLoginSuccess.
                needBind = true;
            }
        }
    }

    /**
     * Ends the login attempt when the device ID cannot be fetched. The toast is posted with
     * runOnUiThread so it shows on the main thread whatever thread makes this callback.
     */
    @Override
    public void onGetFailed(String msg) {
        dismissDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MobileQuickLoginActivity.this
                    , R.string.str_login_failed, Toast.LENGTH_SHORT).show();
            }
        });
        MXRDebug.print(msg);
    }

    /**
     * Passed to JPush with the alias and tags; the result is not acted on.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }
    };

    /**
     * Posts user and device ID to the bind endpoint. A Header ErrCode of 0 sends MSG_LOGIN_OK and
     * any other code sends MSG_LOGIN_FAILED. A transport error or unparseable header sends
     * neither, so the loading dialog stays open.
     */
    public void bindDevice(final String userId, final String deviceId) { // 插入设备号
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.BIND_DEVICE, null,
            new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject response) {
                    if(ResponseChecker.hasError(response)) { // 有错误
                        // 显示错误信息
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.band_failed, Toast.LENGTH_SHORT).show();
                        Log.e("MobileQuickLogin", "bindDevice -> ErrorResponse");
                    } else { // 访问成功， 解析数据
                        // Header is a JSON string nested in the response, so it is parsed again to
                        // read ErrCode before comparing it numerically.
                        String errCode = response.optString("Header");
                        try {
                            JSONObject data = new JSONObject(errCode);
                            errCode = data.getString("ErrCode");
                            Log.d("MobileQuickLogin", "bindDevice -> get data errCode is: " + errCode);
                            if(Integer.parseInt(errCode) == 0) { // 登录成功
                                mainHandler.sendEmptyMessage(MSG_LOGIN_OK);
                            } else {
                                mainHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                            }
                        } catch(JSONException e) {
                            Log.e("MobileQuickLogin", "bindDevice -> JSONException");
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                Log.e("MobileQuickLogin", "bindDevice -> onErrorResponse");
                MXRDebug.print("error");
            }
        }) {
            @Override public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return encodeParams(params);
            }
        };
        RequestQueueManager.getInstance().addRequest(request);
    }

    // 绑定设备号
    @Override
    public void onGetCompleted(String deviceId) {
        // Stores the fetched ID on the user and in the DB under that user's ID, so the next login
        // can find it. It then follows the same branching as handleLogin2's cached path, without
        // setting needBind.
        user.setDeviceId(deviceId);
        DBUserManager.getInstance().setDeviceId(this, user.getUserID() + "", deviceId);
        mainHandler.sendEmptyMessage(MSG_BIND_DEVICE);
        // isExists is false only when the login reply's isExists field was not "1".
        if(!user.isExists()) {
            requestFirstLogin(user.getUserID(), deviceId); //第一次登陆 存用户信息
        } else {
            bindDeviceForUser(userIdText, deviceId);
        }
    }

    /**
     * Called once the SMS code is verified. It records the number as a quick login, checks the
     * network, then posts the number to the quick-login endpoint and turns the decoded body into a
     * User for handleLogin2.
     */
    public void loginWithPhone(final String phoneNumber) {
        Log.d("MobileQuickLogin", "Login()...");
        // 缓存快速登录过账号
        SharedPreferences.Editor ed = prefs.edit();
        // Saved before the network check, so the flag and number persist even when no request is
        // sent.
        ed.putBoolean("isQuickLogin", true);
        ed.putString("qucik_login_number", phoneNumber);
        ed.commit();

        // Without a network only a toast appears. The loading dialog opened by the login tap stays
        // up until the user taps it.
        if (null == ConnectServerFacade.getInstance().checkNetwork(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
            Log.e("MobileQuickLogin", "网络错误");
        } else {
            Log.d("MobileQuickLogin", "QUICK_LOGIN_URL"+URLS.QUICK_LOGIN_URL);
            JsonRequest request = new JsonRequest(Request.Method.POST, URLS.QUICK_LOGIN_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        // Error codes 208012 and 208010 show the nickname_disable message and any
                        // other error shows a generic submit failure. In both cases the loading
                        // dialog closes.
                        if(ResponseChecker.checkError(response, MobileQuickLoginActivity.this)) {
                            //有错误
                            ResponseHeader error = ResponseChecker.getHeader(response);
                            if (error.getErrCode() == 208012
                                || error.getErrCode() == 208010) {
                                Log.e("MobileQuickLogin", "Login -> Response  error");
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getResources().getString(R.string.nickname_disable));
                            } else {
                                Log.e("MobileQuickLogin", "Login -> submit  error");
                                Toast.makeText(MobileQuickLoginActivity.this, R.string.str_commit_info_failed
                                    , Toast.LENGTH_SHORT).show();
                            }
                            dismissDialog();
                        } else {
                            Log.d("MobileQuickLogin", "Login -> get data");
                            String body = response.optString("Body");
                            // Body is encoded and must go through ResponseDecoder before it can be
                            // parsed as the user JSON.
                            body = ResponseDecoder.decode(body); // 解码  得到用户信息
                            User success = new User();
                            try {
                                JSONObject obj = new JSONObject(body);
                                success.setUserBackCode(0);
                                success.setUserID(obj.optInt("userId"));
                                success.setName(obj.optString("userNickName"));
                                success.setImagePath(obj.optString("userIcon"));
                                // userSex is read as a string and converted with parseIntSafe, so
                                // a non-numeric or oversized value becomes 0 instead of throwing.
                                success.setGender(parseIntSafe(obj.optString("userSex")));
                                int grade = obj.optInt("userGrade");
                                int userId = success.getUserID();
                                // The grade is stored through ARUtil against this user's ID before
                                // the login finishes.
                                ARUtil.getInstance().saveGradeID(MobileQuickLoginActivity.this
                                    , grade, userId);

                                // 保存年龄段
                                String age = obj.optString("age");
                                // Numeric ages above 15 are capped to the label "15+": "17"
                                // becomes "15+" and "9" stays "9". A non-numeric age leaves the
                                // user's age unset.
                                if(StringKit.isNumeric(age)) {
                                    age = Integer.parseInt(age) > 15 ? "15+" : age;
                                    success.setAge(age);
                                }

                                success.setBindPhone(obj.optString("userMobile"));
                                success.setIsBindPhone(obj.optInt("isBindPhone"));

                                success.setEmail(obj.optString("userEmail"));
                                success.setUserAuthority(obj.optInt("userAuthority"));
                                success.setUserPressIds(obj.optString("userPressIds"));
                                // Only the string "1" marks the account as existing. That flag
                                // later chooses between requestFirstLogin and a direct bind.
                                String isExists = obj.optString("isExists");
                                success.setExists(true);
                                if("1".equals(isExists)) { // 用户存在
                                    Log.d("MobileQuickLogin", "Login标记-->用户已存在");
                                    success.setExists(true);
                                } else {
                                    Log.d("MobileQuickLogin", "Login标记-->用户不存在");
                                    success.setExists(false);
                                }
                                // The bind-phone flag is stored per user under the user ID
                                // followed by "phone", e.g. ID 123 gives key "123phone".
                                saveIntPref("" + userId + "phone", success.getIsBindPhone());
                                // Must be set before handleLogin2, because onLoginSuccess reads it
                                // to default the image path.
                                loginStep = 4;
                                handleLogin2(success);
                            } catch (JSONException e) {
                                // A malformed body ends the attempt here. The dialog closes and a
                                // failure toast is shown without calling handleLogin2.
                                Log.e("MobileQuickLogin", "Login -> JSONException解析错误");
                                dismissDialog();
                                Toast.makeText(MobileQuickLoginActivity.this
                                    , R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    Log.e("MobileQuickLogin", "Login -> onErrorResponse");
                    dismissDialog();
                    MXRDebug.print("error");
                    JsonRequest.handleError(MobileQuickLoginActivity.this, error);
                }
            }) {
                // Only the phone number is sent; the SMS code was already checked by SMSSDK.
                @Override public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("mobile", phoneNumber);
                    return encodeParams(params);
                }
            };

            RequestQueueManager.getInstance().cancelRequests(this);
            RequestQueueManager.getInstance().addRequest(request);
        }

    }

    /**
     * Returns 0 for any string that is not all digits or does not fit in an int. For example "2"
     * gives 2, while "x" or "99999999999" gives 0.
     */
    private int parseIntSafe(String s) {
        int val = 0;
        // The digit check filters signs and letters. Integer.parseInt still throws on overflow,
        // and that is caught below.
        if (TextUtils.isDigitsOnly(s)) {
            try {
                val = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return val;
    }


    /**
     * Text watcher that adjusts UI according to a mode chosen at construction. Only mode 1 is
     * handled.
     */
    class ClearButtonWatcher implements TextWatcher {
        private int mode = 0;

        ClearButtonWatcher(int mode) {
            this.mode = mode;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In mode 1 the delete button is visible only while the phone field has text. Other
            // modes change nothing.
            switch (mode) {
                case 1:
                    if (!TextUtils.isEmpty(s)) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                    break;
                default:
            }
        }

        @Override public void afterTextChanged(Editable s) {
        }
    }


}
