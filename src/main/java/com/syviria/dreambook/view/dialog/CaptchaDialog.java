/*
 * Opening the dialog registers an SMS SDK event handler and requests a code; SDK results are
 * posted to the main looper before onSmsEvent touches any view. Confirm submits the typed code. A
 * completed submit shows a spinner and calls the host Activity, either to register or to set a new
 * password from the login or settings screen. The host later calls onOperateFinished to clear the
 * spinner. dismiss undoes what onCreate set up: it unregisters the handler and stops the resend
 * count-down.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.RegistActivity;
import com.syviria.dreambook.activity.SettingActivity;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * The SMS code step. A code goes to the phone as the dialog opens (again from the resend button
 * after its 60 s count-down, or when the SMS permission is granted). Once the SMS service accepts
 * the typed code the host carries on: registering submits the registration; finding a password
 * (operation 2, from login or settings) sets the new password typed here. A spinner runs until
 * the host reports the operation finished.
 */
public class CaptchaDialog extends Dialog implements View.OnClickListener {

    /**
     * Country code sent with every code request and submission.
     */
    private static final String COUNTRY_CODE = "86";
    /**
     * 60 000 ms; the button counts down once a second in sendCode.
     */
    private static final long RESEND_INTERVAL = 60 * 1000L;
    /**
     * The value of operateType under which, outside registration, the new-password field is shown
     * and the host sets that password.
     */
    private static final int OPERATE_RESET_PASSWORD = 2;

    private final Context mContext;
    private final int mOperateType;
    private final String mPhone;
    private EditText mCodeView;
    private EditText mPasswordView;
    private Button mGetCodeView;
    private Button mConfirmView;
    private ProgressBar mLoadingView;
    private CountDownTimer mCountDownTimer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered in onCreate and unregistered in dismiss; afterEvent only forwards event and
     * result to the main thread.
     */
    private final EventHandler mEventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, Object data) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSmsEvent(event, result);
                }
            });
        }
    };

    public CaptchaDialog(Context context, int operateType, String phone) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mOperateType = operateType;
        mPhone = phone;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Example: a RegistActivity host with operation 2 gives false, so no password is asked for
     * when registering.
     */
    private boolean needsPassword() {
        return !(mContext instanceof RegistActivity) && mOperateType == OPERATE_RESET_PASSWORD;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha_layout);
        ((TextView) findViewById(R.id.tv_phone)).setText(mPhone);
        mCodeView = (EditText) findViewById(R.id.et_code);
        mPasswordView = (EditText) findViewById(R.id.et_new_pwd);
        mPasswordView.setVisibility(needsPassword() ? View.VISIBLE : View.GONE);
        mGetCodeView = (Button) findViewById(R.id.btn_get_code);
        mConfirmView = (Button) findViewById(R.id.btn_confirm);
        mLoadingView = (ProgressBar) findViewById(R.id.pb_loading);
        mLoadingView.setVisibility(View.GONE);
        mGetCodeView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
        // Registered before the first request, so that request's outcome reaches onSmsEvent.
        SMSSDK.registerEventHandler(mEventHandler);
        sendCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_get_code) {
            sendCode();
        } else if (id == R.id.btn_confirm) {
            String code = mCodeView.getText().toString().trim();
            // Only emptiness is checked before submitting; the SMS service judges the code itself.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(mContext, R.string.identifying_code_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only emptiness is checked for the new password at this step.
            if (needsPassword() && TextUtils.isEmpty(mPasswordView.getText().toString())) {
                Toast.makeText(mContext, R.string.change_pwd_length_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The answer arrives later as EVENT_SUBMIT_VERIFICATION_CODE through mEventHandler.
            SMSSDK.submitVerificationCode(COUNTRY_CODE, mPhone, code);
        }
    }

    private void sendCode() {
        SMSSDK.getVerificationCode(COUNTRY_CODE, mPhone);
        // A previous timer is cancelled so two timers never write the button text.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mGetCodeView.setEnabled(false);
        mCountDownTimer = new CountDownTimer(RESEND_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: a tick with 59 400 ms left shows 59.
                mGetCodeView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mGetCodeView.setText(R.string.get_code_again);
                mGetCodeView.setEnabled(true);
            }
        }.start();
    }

    private void onSmsEvent(int event, int result) {
        // Events already posted when the dialog closed are dropped here.
        if (!isShowing()) {
            return;
        }
        // A successful send is silent; only a failed request is reported.
        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result != SMSSDK.RESULT_COMPLETE) {
            Toast.makeText(mContext, R.string.get_code_fail, Toast.LENGTH_LONG).show();
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            if (result != SMSSDK.RESULT_COMPLETE) {
                Toast.makeText(mContext, R.string.identifying_code_error, Toast.LENGTH_SHORT).show();
                return;
            }
            mLoadingView.setVisibility(View.VISIBLE);
            mConfirmView.setEnabled(false);
            String password = mPasswordView.getText().toString();
            // The host is chosen by the Activity type. With no matching host the spinner is
            // cleared at once through onOperateFinished.
            if (mContext instanceof RegistActivity) {
                ((RegistActivity) mContext).submitRegister();
            } else if (mContext instanceof LoginActivity && needsPassword()) {
                ((LoginActivity) mContext).updatePassword(mPhone, password);
            } else if (mContext instanceof SettingActivity && needsPassword()) {
                ((SettingActivity) mContext).updatePassword(mPhone, password);
            } else {
                onOperateFinished();
            }
        }
    }

    /**
     * The host's operation (registering, setting the password) has answered.
     */
    public void onOperateFinished() {
        // Before onCreate the views do not exist yet, so this does nothing then.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mConfirmView.setEnabled(true);
        }
    }

    /**
     * The SMS permission was granted: a fresh code is sent.
     */
    public void reset() {
        // Does nothing before onCreate, since sendCode works on mGetCodeView; onCreate sends the
        // first code itself.
        if (mGetCodeView != null) {
            sendCode();
        }
    }

    public void onPermissionGranted() {
        reset();
    }

    public void onSmsPermissionGranted() {
        reset();
    }

    @Override
    public void dismiss() {
        // After this the SDK no longer calls back into this dialog.
        SMSSDK.unregisterEventHandler(mEventHandler);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.dismiss();
    }
}
