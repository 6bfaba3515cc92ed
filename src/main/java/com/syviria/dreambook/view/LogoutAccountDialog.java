/*
 * Asks the user to confirm or cancel logging out, and the back key and outside taps cannot close
 * it. On confirm, if the host is SettingActivity, it opens LoginOrRegisterActivity for a result
 * using the host's own request code. Both buttons then close the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.LoginOrRegisterActivity;
import com.syviria.dreambook.activity.SettingActivity;

public class LogoutAccountDialog extends Dialog implements View.OnClickListener {


    private Context mContext = null;

    /**
     * Sent as the "type" extra to tell the login screen which mode to open in.
     */
    private final int LOGIN = 1;

    /**
     * This constructor leaves mContext null, so confirming never starts an activity.
     */
    public LogoutAccountDialog(Context context, int theme) {
        super(context, theme);
    }

    public LogoutAccountDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout_account_layout);
        initView();
    }

    private void initView() {
        View confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        View cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_cancel: {
                    dismissDialog();
                    break;
                }
                case R.id.btn_confirm: {
                    // In any other host, confirm just closes the dialog.
                    if (mContext instanceof SettingActivity) {
                        // The result goes back to SettingActivity under the code returned by its
                        // getRequestCode.
                        Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                        intent.putExtra("type", LOGIN);
                        ((SettingActivity) mContext).startActivityForResult(intent, ((SettingActivity) mContext).getRequestCode());
                    }
                    dismissDialog();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The isShowing check means closing an already-closed dialog does nothing.
     */
    private void dismissDialog() {
        if (this.isShowing()) {
            LogoutAccountDialog.this.dismiss();
        }
    }
}
