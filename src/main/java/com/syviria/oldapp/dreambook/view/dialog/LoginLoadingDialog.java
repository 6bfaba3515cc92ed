/*
 * Loading dialog that the back key can cancel but outside touches can't, with an optional message
 * that replaces the layout's text only when it is non-empty.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * 比较不同的loadingDialog
 *
 */
public class LoginLoadingDialog extends Dialog {

    private ImageView iv_loading = null;
    private Context mContext = null;
    private String msg = null;
    private TextView tv_msg = null;

    public LoginLoadingDialog(Context context) {
        super(context, R.style.Dialog_Login_Loading);
        this.mContext = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * The message is kept until onCreate, since the text view exists only after setContentView.
     */
    public LoginLoadingDialog(Context context, String msg) {
        super(context, R.style.Dialog_Login_Loading);
        this.mContext = context;
        this.msg = msg;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_loading_layout);
        initView();
    }

    private void initView() {

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        // A null or empty message leaves the text from the layout unchanged.
        if (!TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
    }

}
