/*
 * Checks a new password typed twice, sends it with the bound number to the server's password
 * update, and then returns the number to the caller. The confirm button runs checkPassword and
 * calls savePassword only when that passes. The reply either reports a server or network failure
 * and enables the button again, or sets RESULT_CODE with phone_number and finishes. onBackPressed
 * is overridden to follow the back extra.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * After a phone number is bound ("phone_number"), the user gives it a login password: typed twice,
 * 6 to 16 characters, saved with the server's password update. On success the screen answers
 * RESULT_CODE with the number, which the binding screen passes on. Without "back" the back key is
 * ignored, so the password has to be set.
 */
public class SetLoginPwdActivity extends AppCompatActivity {

    /**
     * The result code the caller checks for; only a saved password sets it.
     */
    public static final int RESULT_CODE = 102;
    /**
     * The bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
     */
    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 16;

    private EditText mEtPassword;
    private EditText mEtConfirm;
    private Button mBtnConfirm;
    private String mPhoneNum;
    private boolean mCanGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login_pwd);
        mPhoneNum = getIntent().getStringExtra("phone_number");
        // A missing extra reads as false, which blocks the back key.
        mCanGoBack = getIntent().getBooleanExtra("back", false);
        mEtPassword = (EditText) findViewById(R.id.et_set_pwd);
        mEtConfirm = (EditText) findViewById(R.id.et_set_pwd_confirm);
        mBtnConfirm = (Button) findViewById(R.id.btn_set_pwd_confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mEtPassword.getText().toString();
                // Receives a string resource id or 0. Resource ids are never 0, so 0 means no
                // error, and any other value can go straight to Toast.makeText.
                int error = checkPassword(password, mEtConfirm.getText().toString());
                if (error != 0) {
                    Toast.makeText(SetLoginPwdActivity.this, error, Toast.LENGTH_SHORT).show();
                    return;
                }
                savePassword(password);
            }
        });
    }

    /** 0 when the password can be saved, else the text that says why not. */
    static int checkPassword(String password, String confirm) {
        // Length is checked first. So "abc" typed twice gets the length message, and a mismatch is
        // reported only for passwords of valid length, e.g. "abcdef" against "abcdeg".
        if (TextUtils.isEmpty(password) || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return R.string.set_pwd_length_error;
        }
        // A null confirm also fails here, because equals returns false for null.
        if (!password.equals(confirm)) {
            return R.string.set_pwd_not_same;
        }
        return 0;
    }

    private void savePassword(final String password) {
        // Disabled while the request is out so the password is not sent twice; both outcomes
        // enable it again.
        mBtnConfirm.setEnabled(false);
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/update/pwd", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mBtnConfirm.setEnabled(true);
                        if (ResponseHelper.isErrorResponse(response)) {
                            ResponseHeader header = ResponseHelper.getResponseHeader(response);
                            // The server's own message is preferred. With no header, or an empty
                            // message, a generic failure text is shown.
                            Toast.makeText(SetLoginPwdActivity.this, header != null && !TextUtils.isEmpty(header.getErrMsg())
                                    ? header.getErrMsg() : getString(R.string.set_pwd_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent data = new Intent();
                        // Passes back the number this screen was opened with, not anything taken
                        // from the reply.
                        data.putExtra("phone_number", mPhoneNum);
                        setResult(RESULT_CODE, data);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBtnConfirm.setEnabled(true);
                        Toast.makeText(SetLoginPwdActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<>();
                // mobile and pwd go out as the request body through encryptionBody.
                params.put("mobile", mPhoneNum);
                params.put("pwd", password);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void onBackPressed() {
        if (mCanGoBack) {
            super.onBackPressed();
        }
    }
}
