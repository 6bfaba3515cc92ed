/*
 * Shows the bound phone number and offers a password reset in two dialog steps. The set-password
 * button opens a ResetPswDialog, which calls isPhoneRegistered. That method checks the typed
 * number against the bound one and asks the server whether it is registered. If it is, a
 * ResetPswFinishDialog for that number replaces the first dialog, and it calls resetPassword or
 * resetEmailPassword, which posts the new password and closes the screen on success. The two
 * dialog fields are shared state: dismissDialogs closes whichever one is showing, and the progress
 * helpers reach into them.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.ResetPswDialog;
import com.syviria.oldapp.dreambook.view.dialog.ResetPswFinishDialog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Shown once a phone number (extra "phone_number") is bound to the account. From here the user
 * can give the account a new login password: the reset dialog asks for the number again (only
 * the bound number is accepted), the server confirms it is registered, and the finish dialog
 * takes the new password, which is saved with the server's password update.
 */
public class BindPhoneSuccessActivity extends ToolbarActivity implements View.OnClickListener {

    /** Page type of the reset dialog when it resets a password by phone. */
    private static final int PAGE_TYPE_RESET_PASSWORD = 2;

    /**
     * The bound number from the intent. When it is null, isPhoneRegistered rejects every attempt.
     */
    private String mPhoneNum;
    private ResetPswDialog mResetPswDialog;
    private ResetPswFinishDialog mResetFinishDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_success);
        mPhoneNum = getIntent().getStringExtra("phone_number");
        TextView phoneView = (TextView) findViewById(R.id.bind_success_phone);
        // With no number the label is left blank instead of formatting the message around null.
        phoneView.setText(TextUtils.isEmpty(mPhoneNum) ? "" : getString(R.string.bind_success_phone, mPhoneNum));
        findViewById(R.id.bind_success_set_pwd).setOnClickListener(this);
        findViewById(R.id.bind_success_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_success_set_pwd) {
            // Any earlier dialog is closed first, so repeated taps do not stack two dialogs.
            dismissDialogs();
            mResetPswDialog = new ResetPswDialog(this, PAGE_TYPE_RESET_PASSWORD);
            mResetPswDialog.show();
        } else if (id == R.id.bind_success_done) {
            finish();
        }
    }

    /** Called by the reset dialog with the number typed there. */
    public void isPhoneRegistered(int pageType, final String phoneNum) {
        // The comparison is exact, so a number typed with spaces or a prefix does not match and no
        // request is sent.
        if (mPhoneNum == null || !mPhoneNum.equals(phoneNum)) {
            hideResetProgress();
            Toast.makeText(this, R.string.input_phone_number_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The JSON argument is null because getBody below supplies the encrypted parameters
        // instead.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/check/mobile", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideResetProgress();
                        // An error header is shown with its message, and the reset dialog stays
                        // open.
                        if (ResponseHelper.isErrorResponse(response)) {
                            showError(ResponseHelper.getResponseHeader(response));
                            return;
                        }
                        try {
                            // Body is encrypted, and isExists 1 means registered. A decrypt or
                            // parse failure lands in the catch and shows the network error rather
                            // than crashing.
                            JSONObject body = new JSONObject(Cryption.decryption(response.optString("Body")));
                            if (body.optInt("isExists") == 1) {
                                // The first dialog is dismissed before the finish dialog is shown,
                                // so only the second step stays on screen.
                                dismissDialogs();
                                mResetFinishDialog = new ResetPswFinishDialog(BindPhoneSuccessActivity.this, phoneNum);
                                mResetFinishDialog.show();
                            } else {
                                Toast.makeText(BindPhoneSuccessActivity.this, R.string.not_regist, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(BindPhoneSuccessActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress is hidden on every outcome, failures included, so the
                        // dialog can be used again.
                        hideResetProgress();
                        Toast.makeText(BindPhoneSuccessActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", phoneNum);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /** Called by the finish dialog for an account signed in by e-mail: its login is the bound number here. */
    public void resetEmailPassword(String password) {
        // Sends the bound number as the login to update, not a number typed in the finish dialog.
        resetPassword(mPhoneNum, password);
    }

    /** Called by the finish dialog with the confirmed new password. */
    public void resetPassword(final String mobileNum, final String password) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/update/pwd", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The finish dialog can be null if it was never shown. Its progress is
                        // hidden on both outcomes.
                        if (mResetFinishDialog != null) {
                            mResetFinishDialog.hideProgressbar();
                        }
                        if (ResponseHelper.isErrorResponse(response)) {
                            showError(ResponseHelper.getResponseHeader(response));
                            return;
                        }
                        // On success both dialogs go and the screen closes. After an error header
                        // they stay open so the user can retry.
                        dismissDialogs();
                        Toast.makeText(BindPhoneSuccessActivity.this, R.string.revise_pwd_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResetFinishDialog != null) {
                            mResetFinishDialog.hideProgressbar();
                        }
                        Toast.makeText(BindPhoneSuccessActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Uses the same encrypted body form as the check request, with the new password
                // added.
                params.put("mobile", mobileNum);
                params.put("pwd", password);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    private void showError(ResponseHeader header) {
        // Falls back to the generic network error when the header or its message is missing.
        String message = header != null && !TextUtils.isEmpty(header.getErrMsg())
                ? header.getErrMsg() : getString(R.string.network_error);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void hideResetProgress() {
        if (mResetPswDialog != null) {
            mResetPswDialog.hideProgressbar();
        }
    }

    private void dismissDialogs() {
        if (mResetPswDialog != null && mResetPswDialog.isShowing()) {
            mResetPswDialog.dismiss();
        }
        if (mResetFinishDialog != null && mResetFinishDialog.isShowing()) {
            mResetFinishDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing are dismissed before the activity is destroyed, which avoids
        // leaking their windows.
        dismissDialogs();
        super.onDestroy();
    }
}
