/*
 * Shows a modal dialog with confirm and cancel buttons: confirm opens the phone dialer with a
 * fixed number and closes the dialog, cancel just closes it. The one-argument constructor applies
 * the transparent style, no title, and turns off closing by outside touch or the back key; the
 * themed constructor applies only the given theme.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.dreambook.R;

/**
 * 联系客服dialog
 */
public class ContactServiceDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept to start the dialer activity from onClick.
     */
    private Context mContext = null;

    /**
     * Unlike the one-argument constructor, this one sets no window animation, no title removal and
     * no cancel rules.
     */
    public ContactServiceDialog(Context context, int theme) {

        super(context, theme);
        mContext = context;
    }

    public ContactServiceDialog(Context context) {

        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        // Must be requested before content is set, which is why it runs here and not after
        // setContentView in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        // The back key cannot close the dialog either, so only the two buttons dismiss it.
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_contact_service_layout);
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {

        View confirmView = this.findViewById(R.id.btn_confirm);
        confirmView.setOnClickListener(this);
        View cancelView = this.findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(this);
    }

    /**
     * 触发函数
     */
    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_confirm:
                try {
                    // ACTION_DIAL only fills in the dialer and needs no call permission.
                    // Only ActivityNotFoundException is caught, and in that case the dialog stays
                    // open.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0000-00000000"));
                    mContext.startActivity(intent);
                    // Dismissed only after startActivity returns without throwing.
                    dismissDialog();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_cancel:
                dismissDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 取消当前界面
     */
    private void dismissDialog() {

        // Dismiss is skipped when the dialog is not showing.
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}
