/*
 * The dialog collects a phone number. On "next" it hands the number and the operation type to the
 * hosting LoginActivity or SettingActivity through checkPhoneRegistered. It then waits with a
 * spinner and a disabled button until the host calls stopLoading or onCheckFinished.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.SettingActivity;

/**
 * First step of finding a password (or changing the bound phone): the phone number. "Next" asks
 * the host screen to check that the number is registered, with a spinner until the host reports
 * the check finished (stopLoading / onCheckFinished).
 */
public class LoginTipDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    /**
     * Not used here except to pass on unchanged to the host's check.
     */
    private final int mOperateType;
    private EditText mPhoneView;
    private Button mNextView;
    private ProgressBar mLoadingView;

    public LoginTipDialog(Context context, int operateType) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mOperateType = operateType;
        // Only the close icon or the back key closes it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_tip_phone);
        mPhoneView = (EditText) findViewById(R.id.et_phone);
        mNextView = (Button) findViewById(R.id.btn_next);
        mLoadingView = (ProgressBar) findViewById(R.id.pb_loading);
        mLoadingView.setVisibility(View.GONE);
        mNextView.setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the close icon is taken as "next".
        if (v.getId() == R.id.iv_close) {
            dismiss();
            return;
        }
        // Trimmed, and only emptiness is checked here; the number's format is left to the host.
        String phone = mPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, R.string.login_tip_phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled, so a second tap cannot start another check while one runs.
        mLoadingView.setVisibility(View.VISIBLE);
        mNextView.setEnabled(false);
        // With a host that is neither screen nothing is sent, and the spinner stays until
        // stopLoading is called.
        if (mContext instanceof LoginActivity) {
            ((LoginActivity) mContext).checkPhoneRegistered(mOperateType, phone);
        } else if (mContext instanceof SettingActivity) {
            ((SettingActivity) mContext).checkPhoneRegistered(mOperateType, phone);
        }
    }

    public void stopLoading() {
        // Before onCreate the views are null and this does nothing.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mNextView.setEnabled(true);
        }
    }

    public void onCheckFinished() {
        stopLoading();
    }
}
