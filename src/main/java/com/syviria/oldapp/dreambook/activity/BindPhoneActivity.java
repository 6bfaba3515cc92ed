/*
 * Lets a user link a phone number to an account: they type a number, request an SMS code through
 * SMSSDK, then submit the code, and only a successful verification callback sends the bind request
 * to the server. A successful bind reply is stored in two SharedPreferences files before
 * SetLoginPwdActivity opens for a result. Two text watchers share a bitmask that enables the
 * finish button only while both fields are non-empty, and one CountDownTimer class drives the
 * send-code label. A broadcast receiver fills in the code from incoming SMS. From the launch flow,
 * a login link instead fetches a temporary user id, resets cached login state and uploads the
 * stored age.
 */
package com.syviria.oldapp.dreambook.activity;

import java.util.Arrays;
import java.util.ArrayList;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SmsReceiver;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.BindInformation;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.util.StatusBarUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.dreambook.view.MyDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号界面
 */

public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener{
    protected Toolbar mToolbar;
    /**
     * Chooses how TimeCount displays: true makes the timer a five-second network-failure spinner,
     * false makes it the resend countdown. Both timers read this one flag, so whichever path ran
     * last decides what either timer shows.
     */
    private boolean mShowNetErrorProgressbar;
    private TextView mEt_Send_Code;
    private RelativeLayout mRlProgressbar;
    private EditText mEt_Account_Phone;
    private EditText mEt_Identify_Code;

    /**输入手机号 */
    private final int INPUT_PHONE = 1;
    /** 输入验证码 */
    private final int INPUT_IDENTIFY_CODE = 2;
    /** 完成按钮可点 */
    private final int COMMIT_ENABLE = 3;
    /** 绑定类型 手机*/
    private final String BIND_PHONE = "phone";
    /** 启动SetLoginPwdActivity的请求码*/
    private final int REQUEST_CODE = 101;
    /** SetLoginPwdActivity返回结果的响应码*/
    private final int RESULT_CODE = 102;
    /** 用户手机号码 */
    private String mPhoneNum;
    /** 已填写输入框的标记位 */
    private int mBindCount = 0;
    /**
     * Stays -1 when neither the "userId" extra nor a stored user supplies an id; it becomes part
     * of both preference keys and of the bind request body.
     */
    private int mUserID;
    private User mUser;
    private BindInformation mBindinfo;
    /** 是否显示跳过*/
    private boolean mShowSkip;
    /**
     * Passed on to SetLoginPwdActivity; when false, the quick-login path also opens
     * MobileQuickLoginActivity before finishing.
     */
    private boolean from_login;
    /**
     * When true, initView hides the back arrow and shows the login link instead.
     */
    private boolean from_launch;
    /**
     * The "database_isBind" preferences file, written only through storageBind.
     */
    private SharedPreferences mPref;
    /**
     * The "sequence" preferences file, written only through storageSp with the bind record id
     * returned by the server.
     */
    private SharedPreferences mSharePref;
    private TextView mTvNextBtn;
    private RelativeLayout mBtn_Bind;
    /**
     * A new five-second instance is created on every offline send tap, so any earlier offline
     * timer keeps running on its own.
     */
    private TimeCount mTimeCount_net_error;
    /**
     * Built once in initData with a 60 second total and 1 second ticks; each online send calls
     * start() on this same instance again.
     */
    private TimeCount mTimeCount = null; //千万不可将 new TimeCount(timesecond,sencond).start() 直接调用会导致打开activity时计时器自动运行

    private ProgressBar mProgressbar;
    private ProgressBar identifyProgressbar;
    /** 短信监听器 */
    private SmsReceiver mSmsReceiver;
    private TextView ab_go_login;
    /**
     * Null until showLoadingDialog runs; both quick-login callbacks dismiss it only if it is still
     * showing.
     */
    private MyDialog loadDialog;
    private ImageView iv_left;
    private TextView ab_msg;
    private TextView mTv_Skip;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any view is looked up, which is why its listener
        // checks the code field for null. initData must run before initView because initView reads
        // from_launch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone_layout);
        mSmsReceiver = new SmsReceiver();

        // Listens for the system SMS-received broadcast; the matching unregisterReceiver call is
        // in onDestroy.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

        //注册广播接收者
        registerReceiver(mSmsReceiver, filter);

        //监听对象返回的短信验证码
        mSmsReceiver.setOnReceivedMessageListener(new SmsReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // The text is cleared first and then set to the trimmed message, so the code
                // watcher fires twice and ends with bit 2 set in mBindCount, because the message
                // is non-empty.
                if (!TextUtils.isEmpty(message) && mEt_Identify_Code != null) {
                    mEt_Identify_Code.setText("");
                    mEt_Identify_Code.setText(message.trim());
                }
            }
        });

        initData();
        initView();
        initListener();
        StatusBarUtil.setStatusBarAndDarkTheme(this, getResources().getColor(R.color.white), 0);
    }

    /**
     * Reads the launch extras and opens both preference files. The user id falls back to the
     * locally stored user when the extra is missing.
     */
    private void initData() {
        Intent i = getIntent();
        mShowSkip = i.getBooleanExtra("show_skip",false);
        mSharePref                  = getSharedPreferences("sequence", Context.MODE_PRIVATE);
        mPref                       = getSharedPreferences("database_isBind",Context.MODE_PRIVATE);
        // 60 * 1000 = 60000 ms in total with a tick every 1000 ms. The label shows
        // millisUntilFinished / 1000, so a tick at 42500 ms shows 42.
        mTimeCount = new TimeCount(60*1000, 1000);
        mUserID = i.getIntExtra("userId", -1);
        if(mUserID == -1){
            // Used only when the caller passed no id. If no user is stored either, mUserID keeps
            // -1.
            mUser = MXRDBManager.getInstance(BindPhoneActivity.this).getUserIfExist();
            if (mUser != null) mUserID = mUser.getUserID();
        }
        from_login = i.getBooleanExtra("from_login", false);
        from_launch = i.getBooleanExtra("from_launch", false);
    }

    private void initView() {
        // Pairs with unregisterEventHandler in onDestroy. Until then, every SMSSDK event reaches
        // this activity's handler.
        SMSSDK.registerEventHandler(handler);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(null);
            mToolbar.setNavigationIcon(null);
        }

        mRlProgressbar= findViewById(R.id.rl_progressbar);
        identifyProgressbar= findViewById(R.id.identify_loading_progress);
        mProgressbar = (ProgressBar) findViewById(R.id.loading_progress);
        mTvNextBtn = (TextView) findViewById(R.id.tv_next_btn);
        mEt_Account_Phone= findViewById(R.id.et_account_phone);
        mEt_Identify_Code= findViewById(R.id.et_identify_code);
        mEt_Send_Code= findViewById(R.id.tv_send_code);
        mBtn_Bind = (RelativeLayout) findViewById(R.id.btn_bind);
        // The bind button starts disabled and dimmed with white_7. Only the text watchers enable
        // it, once both fields have text.
        mBtn_Bind.setEnabled(false);
        mTvNextBtn.setTextColor(getResources().getColor(R.color.white_7));

        iv_left = (ImageView)findViewById(R.id.iv_left);
        ab_go_login = (TextView)findViewById(R.id.ab_go_login);
        ab_msg = (TextView)findViewById(R.id.ab_msg);

        // Characters 15 through 33 of this string (the end index 34 is exclusive) become a link
        // that opens the agreement page. The resource string must be at least 34 characters long
        // or setSpan throws.
        String signstr = getString(R.string.str_input_phone_bind_new);

        SpannableString span = new SpannableString(signstr);

        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        ab_msg.setMovementMethod(LinkMovementMethod.getInstance());
        span.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebsiteViewDialog webDialog = new WebsiteViewDialog(
                        BindPhoneActivity.this,
                        URLS.AGREEMENT_WEBSITE,"");
                webDialog.show();

            }
        }), 15, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab_msg.setText(span);
        // A transparent highlight stops the link from painting a pressed background when tapped.
        ab_msg.setHighlightColor(getResources().getColor(
                android.R.color.transparent));

        if (from_launch) {
            iv_left.setVisibility(View.GONE);
            ab_go_login.setVisibility(View.VISIBLE);
        } else {
            iv_left.setVisibility(View.VISIBLE);
            ab_go_login.setVisibility(View.GONE);
        }
        
    }

    /**
     * Both input fields use the same watcher class. The type constant tells them apart, so each
     * one drives its own bit of mBindCount.
     */
    private void initListener() {
        mEt_Send_Code.setOnClickListener(this);
        mBtn_Bind.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        ab_go_login.setOnClickListener(this);

        mEt_Account_Phone.addTextChangedListener(new BindPhoneTextChangedListener(INPUT_PHONE));
        mEt_Identify_Code.addTextChangedListener(new BindPhoneTextChangedListener(INPUT_IDENTIFY_CODE));

    }

    /**
     * Dispatches by view id to four actions: send code, submit code, go back, and quick login.
     */
    @Override
    public void onClick(View view) {
        // 防止暴力双击
        if(MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        if(view == null){
            return;
        }
        int id=view.getId();
        if(id==R.id.tv_send_code){
            /**发送验证码事件*/
            mPhoneNum=mEt_Account_Phone.getText().toString().trim();
            if (TextUtils.isEmpty(mPhoneNum)) {
                ToastUtil.showSuggestionErrorToast(getString(R.string.phone_empty_error_new)).show();
                return;
            }
            //判断是否是一个正确的手机号
            boolean isPhoneNumber = MethodUtil.getInstance().isPhoneNum(mPhoneNum);

            if (!isPhoneNumber) {
                ToastUtil.showSuggestionErrorToast(getString(R.string.phone_format_error_new)).show();
            } else {
                //检查网络
                if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
                    mShowNetErrorProgressbar = true;
                    mTimeCount_net_error = new TimeCount(5000, 1000);
                    mTimeCount_net_error.start();
                } else {
                    mShowNetErrorProgressbar = false;
                    // The countdown starts before SMSSDK replies. Its onTick makes the send label
                    // unclickable until onFinish runs 60 seconds later.
                    mTimeCount.start();
                    //传递国家号和手机号
                    SMSSDK.getVerificationCode("86", mPhoneNum);
                }
            }

        }else if(id==R.id.btn_bind){
            // The spinner is shown before validation, so every early return below must call
            // hideProgressbar to make the button clickable again.
            showProgressbar();
            /**提交绑定事件*/
            mPhoneNum = mEt_Account_Phone.getText().toString().trim();
            if (TextUtils.isEmpty(mPhoneNum)) {
                hideProgressbar();
                ToastUtil.showSuggestionErrorToast(getString(R.string.phone_empty_error_new)).show();
                return;
            }
            //判断是否是一个正确的手机号
            boolean isPhoneNumber = MethodUtil.getInstance().isPhoneNum(mPhoneNum);

            if (!isPhoneNumber) {
                hideProgressbar();
                ToastUtil.showSuggestionErrorToast(getString(R.string.phone_format_error_new)).show();
            } else {
                // This only submits the code to SMSSDK. The handler's
                // EVENT_SUBMIT_VERIFICATION_CODE branch calls bindPhone when the result is
                // RESULT_COMPLETE.
                SMSSDK.submitVerificationCode("86", mPhoneNum, mEt_Identify_Code.getText().toString().trim());
            }

        }else if(id==R.id.iv_left){
            /**点击返回事件*/
            setResult(103);
            // Finishes with the literal result code 103, which differs from RESULT_CODE (102) used
            // by the system back button and by a successful bind.
            finish();
        }else if (id == R.id.ab_go_login) {// 登录
            //快速登录
            showLoadingDialog();

            // A random upper-case UUID serves as the device id. The header key is derived from it
            // before the temporary-id request, and reset with null once that request succeeds.
            final String deviceId = UUID.randomUUID().toString().toUpperCase();
            UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey(deviceId));
            GetTemporaryId.getUserID(BindPhoneActivity.this, new GetTemporaryId.TemporaryListener() {
                @Override
                public void onDetailSuccess(int id) {
                    if(null != loadDialog && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    // Clears the user cache and logs out the temporary device id. The age is read
                    // before logoutBy and written back afterwards to both PreferenceKit and the
                    // database, so the value captured before logout is the one restored.
                    UserCacheManage.clear();
                    MXRDBManager instance = MXRDBManager.getInstance(BindPhoneActivity.this);
                    String loginAge = instance.getLoginAge();
                    instance.logoutBy(deviceId);
                    saveAge();
                    PreferenceKit.putString(BindPhoneActivity.this, "user_third_name", null);
                    UserCacheManage.get().setUserId(id);
                    UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey(null));
                    FileKit.remove(BindPhoneActivity.this, ".file_advert");
                    PreferenceKit.putString(BindPhoneActivity.this, "user_age", loginAge);
                    MXRDBManager.getInstance(BindPhoneActivity.this).updateUserAge(loginAge);
                    // Only a caller outside the login flow gets MobileQuickLoginActivity started
                    // with type 1. Either way this screen finishes.
                    if (!from_login) {
                        Intent intent = new Intent(BindPhoneActivity.this,MobileQuickLoginActivity.class);
                        intent.putExtra("type",1);
                        startActivity(intent);
                    }
                    finish();
                }

                @Override
                public void onDetailFailed() {
                    if(null != loadDialog && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    // On failure, only the loading dialog is closed and a network_bad toast is
                    // shown; the activity stays open.
                    Toast.makeText(getApplicationContext(),R.string.network_bad,Toast.LENGTH_SHORT).show();
                    return;
                }
            });

        }
    }

    /**
     * Builds a new dialog on each call that cannot be dismissed by tapping outside, and keeps only
     * the latest one in loadDialog.
     */
    public void showLoadingDialog(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_qa_image_load, null);
        loadDialog = new MyDialog(this, R.style.vipCustomDialog);
        loadDialog.setContentView(contentView);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key so the default key-down handling is skipped. All other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        setResult(RESULT_CODE);
        finish();
    }

    /**
     * Shows a dialog that cannot be cancelled, with the given message and a single OK button that
     * only dismisses it.
     */
    public void showPhoneBindErrorDialog(String message) {
        MaterialDialogUtil.getDialogCtrlView(this).getBuilder()
                .cancelable(false)
                .content(message)
                .positiveText(getResources().getString(R.string.dialog_button_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void bindSuccess() {
        // Opens SetLoginPwdActivity for a result, passing the phone, user id and flags.
        // onActivityResult closes this screen only when that activity reports RESULT_CODE.
        MainApplication.notifyPhone(mPhoneNum);
        Intent intent = new Intent(this, SetLoginPwdActivity.class);
        intent.putExtra("phone_number", mPhoneNum);
        intent.putExtra("userId", mUserID);
        intent.putExtra("back", true);
        intent.putExtra("from_bind_phone", true);
        intent.putExtra("from_login",from_login);

        startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code (101) and the result code (102) must match. Any other result
        // leaves the user on this screen. The phone number travels back in the result extras.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Intent i = new Intent();
            i.putExtra("phone_number",mPhoneNum);
            setResult(RESULT_CODE,i);
            finish();
        }
    }

    private void bindPhone() {
        // POSTs the phone number, user id and bind type to BIND_LOGIN. getBody builds an encrypted
        // body only when Volley sends the request.
        String bindUrl = URLS.BIND_LOGIN;

        MxrRequest loginRequest = new MxrRequest(Request.Method.POST, bindUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // When the helper reports that the account has been written off, this listener
                // does nothing further.
                if (ResponseHelper.isWrittenOffResponse(BindPhoneActivity.this, jsonObject)) {//判断用户是否已被注销
                    return;
                }

                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    hideProgressbar();
                    ResponseHeader responseHeader = ResponseHelper.getResponseHeader(jsonObject);
                    if (responseHeader != null) {
                        // Error code 2 opens HaveBoundActivity. Any other code shows the server's
                        // own message, and a missing header falls back to the generic bind-failed
                        // toast.
                        if (responseHeader.getErrCode() == 2) {
                            Intent intent = new Intent(BindPhoneActivity.this, HaveBoundActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showSuggestionErrorToast(responseHeader.getErrMsg()).show();
                        }
                    } else {
                        ToastUtil.showSuggestionErrorToast(getString(R.string.str_bind_failed)).show();
                    }
                    return;
                }

                hideProgressbar();
                // The "Body" field is decrypted with Cryption before parsing. A body that is not
                // valid JSON, or that lacks any of the four keys, ends in the catch block.
                String body = jsonObject.optString("Body");
                body = Cryption.decryption(body);
                try {
                    JSONObject object = new JSONObject(body);
                    mBindinfo = new BindInformation();
                    mBindinfo.setDbId(object.getInt("Id"));
                    mBindinfo.setUserId(object.getInt("UserId"));
                    mBindinfo.setLoginName(object.getString("LgName"));
                    mBindinfo.setBindType(object.getString("BindType"));
                    // Both files use the same key: the user id followed by the lower-cased bind
                    // type, e.g. user 42 with BindType "Phone" gives "42phone". "sequence" stores
                    // the returned Id, and "database_isBind" stores 1.
                    storageSp(mUserID + mBindinfo.getBindType().toLowerCase(), mBindinfo.getDbId());
                    storageBind(mUserID + mBindinfo.getBindType().toLowerCase(),1);
                    bindSuccess();
                } catch (JSONException e) {
                    hideProgressbar();
                    ToastUtil.showSuggestionErrorToast(getString(R.string.str_bind_failed)).show();
                    e.printStackTrace();
                }
            }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressbar();
                ToastUtil.showSuggestionErrorToast(getString(R.string.str_bind_failed)).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("LgName", mPhoneNum);
                data.put("UserId", mUserID);
                data.put("BindType", BIND_PHONE);
                return encryptionBody(data);
            }
        };


        VolleyManager.getInstance().addRequest(loginRequest);
    }

    /** 根据输入内容控制完成按钮是否可点 */
    class BindPhoneTextChangedListener implements TextWatcher {

        /**
         * Either INPUT_PHONE or INPUT_IDENTIFY_CODE. It selects which bit of mBindCount this
         * watcher owns.
         */
        private int mType = 0;
        public BindPhoneTextChangedListener(int type) {
            mType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (mType) {
                case INPUT_PHONE:
                    if (!TextUtils.isEmpty(s)) {
                        mBindCount |= 1;
                    } else {
                        if ((mBindCount & 1) == 1) {
                            mBindCount -= 1;
                        }
                    }
                    break;
                case INPUT_IDENTIFY_CODE:
                    if (!TextUtils.isEmpty(s)) {
                        mBindCount |= 2;
                    } else {
                        if ((mBindCount & 2) == 2) {
                            mBindCount -= 2;
                        }
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // COMMIT_ENABLE is 3, meaning both bits are set. The check runs after every edit in
            // either field.
            if (mBindCount==COMMIT_ENABLE) {
                mBtn_Bind.setEnabled(true);
                mTvNextBtn.setTextColor(getResources().getColor(R.color.white_100));
            } else {
                mBtn_Bind.setEnabled(false);
                mTvNextBtn.setTextColor(getResources().getColor(R.color.white_7));
            }
        }
    }

    /**
     * Receives SMSSDK results for both requesting and submitting codes. Every view change is
     * posted through runOnUiThread, so afterEvent can be called from any thread.
     */
    private EventHandler handler=new EventHandler(){

        @Override
        public void afterEvent(final int event, final int result, final Object data) {

            //回调完成
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a completed verification reaches the server bind. Any other submit
                        // result hides the spinner and shows the wrong-code toast.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            //提交验证码成功
                            bindPhone();
                        } else {
                            hideProgressbar();
                            ToastUtil.showSuggestionErrorToast(getString(R.string.identifying_code_error_new)).show();
                        }
                    }
                });


            } else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

                // The get-code event always hides the spinner, whatever the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressbar();
                    }
                });

            }
            // This check runs after the event branches and independently of them. A failed submit
            // therefore hides the spinner twice and may also show a status toast.
            if(result == SMSSDK.RESULT_ERROR){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressbar();
                    }
                });

                try {

                    // The error's message is parsed as JSON, and its integer "status" picks one of
                    // five toasts. Other status values show nothing, and a message that is not
                    // JSON is only logged.
                    String msg=((Throwable)data).getMessage();
                    JSONObject json=new JSONObject(msg);
                    final int errorcode=json.getInt("status");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorcode==477) {
                                Toast.makeText(BindPhoneActivity.this,R.string.over_number_1, Toast.LENGTH_LONG).show();
                            } else if (errorcode==478){
                                Toast.makeText(BindPhoneActivity.this,R.string.over_number_2, Toast.LENGTH_LONG).show();
                            } else if (errorcode==463){
                                Toast.makeText(BindPhoneActivity.this,R.string.over_number_3, Toast.LENGTH_LONG).show();
                            } else if (errorcode==464){
                                Toast.makeText(BindPhoneActivity.this,R.string.over_number_4, Toast.LENGTH_LONG).show();
                            } else if (errorcode==462){
                                Toast.makeText(BindPhoneActivity.this,R.string.over_number_5, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Used both as the 60 second resend countdown and as the five-second offline spinner.
     * mShowNetErrorProgressbar decides which, checked on every tick and at the finish.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval); //总时长,计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Only the offline mode shows the network_error toast. Both modes hide the spinner and
            // restore a clickable send label.
            if(mShowNetErrorProgressbar){
                Toast.makeText(BindPhoneActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
            }
            mRlProgressbar.setVisibility(View.GONE);
            mEt_Send_Code.setVisibility(View.VISIBLE);
            mEt_Send_Code.setText(R.string.identifying_code);
            mEt_Send_Code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Offline mode blanks the label and shows the spinner. Normal mode shows send_finish
            // followed by whole seconds, e.g. 42500 ms gives "42s".
            if(mShowNetErrorProgressbar){
                mEt_Send_Code.setClickable(false);
                mEt_Send_Code.setText("");
                mRlProgressbar.setVisibility(View.VISIBLE);
            }else{
                mEt_Send_Code.setClickable(false);
                mEt_Send_Code.setText(getResources().getString(R.string.send_finish)+ millisUntilFinished / 1000+"s");
            }
        }

    }

    /**
     * A link span that colours the text #00A9F6 on a white background with no underline, and
     * passes taps to a listener. A null listener is ignored.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#00A9F6"));// 设置文字颜色
            ds.setUnderlineText(false);// 取消下划线
            ds.bgColor = Color.WHITE;//设置背景色

        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                mListener.onClick(widget);
            }
        }
    }


    /**
     * Writes one int to the "sequence" file. commit() writes synchronously on the calling thread.
     */
    private void storageSp(String key,int value){
        SharedPreferences.Editor editor = mSharePref.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Writes one int to the "database_isBind" file with a synchronous commit.
     */
    private void storageBind(String key,int value){
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in initView and onCreate, so no SMSSDK callback or SMS
        // broadcast reaches this destroyed activity.
        SMSSDK.unregisterEventHandler(handler);
        //移除广播接收者
        unregisterReceiver(mSmsReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CODE, the same code a successful bind returns. Only the success path adds
        // the phone_number extra.
        setResult(RESULT_CODE);
        super.onBackPressed();
    }

    private void hideProgressbar() {
        // Shows the finish text and makes the button clickable again. This is separate from the
        // enabled state that the text watchers control.
        mProgressbar.setVisibility(View.GONE);
        mTvNextBtn.setText(getResources().getText(R.string.finish));
        mBtn_Bind.setClickable(true);
    }

    private void showProgressbar() {
        // Shows the spinner and blocks further taps until hideProgressbar runs.
        mProgressbar.setVisibility(View.VISIBLE);
        mTvNextBtn.setText(getResources().getText(R.string.finish));
        mBtn_Bind.setClickable(false);
    }


    /**
     * Both permission callbacks react only to this request code.
     */
    private static final int REQUEST_CODE_PERMISSION_SMS = 1004;

    /**
     * On grant, starts the countdown and requests a code exactly as the online send path does. On
     * denial, shows a toast, and if the permission is always denied, offers to open the app's
     * settings page.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SMS){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mShowNetErrorProgressbar = false;
                        mTimeCount.start();
                        SMSSDK.getVerificationCode("86", mPhoneNum);
                    }
                });

            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SMS) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BindPhoneActivity.this,R.string.str_allow_sms_permission, Toast.LENGTH_SHORT).show();
                    }
                });

                if (AndPermission.hasAlwaysDeniedPermission(BindPhoneActivity.this, deniedPermissions)) {
                    MaterialDialogUtil.getDialogCtrlView(BindPhoneActivity.this).getBuilder()
                            .cancelable(false).canceledOnTouchOutside(false)
                            .title(R.string.title_dialog)
                            .titleColor(getResources().getColor(R.color.text_normal_color))
                            .content(R.string.message_permission_sms)
                            .positiveText(getResources().getString(R.string.btn_dialog_yes_permission))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Opens this app's details screen in system settings, using a
                                    // package URI built from getPackageName().
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    BindPhoneActivity.this.startActivityForResult(intent, 999);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Turns the platform result into listener calls. If nothing was denied, onSucceed receives
        // every requested permission; otherwise onFailed receives only the denied ones. An empty
        // permissions array counts as success.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission 1.0.7 has no result forwarding: the results go to mPermissionListener here.
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.isEmpty()) {
            mPermissionListener.onSucceed(requestCode, Arrays.asList(permissions));
        } else {
            mPermissionListener.onFailed(requestCode, deniedPermissions);
        }
    }

    /**
     * 上传用户年龄
     */
    private void saveAge() {
        // POSTs the stored login age to SAVE_AGE. On success, the cached user id and header key
        // are reset from the database login user. Error responses and network errors are ignored.
        String loginUrl = URLS.SAVE_AGE;

        MxrRequest loginRequest = new MxrRequest(Request.Method.POST, loginUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    return;
                }
                String header = jsonObject.optString("Header");
                UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
                UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                String loginAge = MXRDBManager.getInstance(BindPhoneActivity.this).getLoginAge();
                // The stored value "15+" is sent as "15"; any other value is sent unchanged.
                data.put("age", loginAge.equals("15+") ? "15" : loginAge);
                return encryptionBody(data);
            }
        };

        VolleyManager.getInstance().addRequest(loginRequest);
    }


}
