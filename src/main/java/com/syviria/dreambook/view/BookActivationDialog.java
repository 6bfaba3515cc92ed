/*
 * Shows a message and lets the user either go to activation or go back to scanning. Each button
 * calls the host only when it is an MXRARActivity, then closes the dialog. Back presses and
 * outside touches cannot cancel it, so the two buttons are the only way to close it.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;

public class BookActivationDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext = null;
    private TextView mContentView = null;
    private String mMessage = null;

    /**
     * Sets mContext but not mMessage, so the content text stays empty.
     */
    public BookActivationDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public BookActivationDialog(Context context, String message) {
        super(context, R.style.Model_Dialog_Transparent);

        mContext = context;
        mMessage = message;

        // The same style resource serves as both the dialog theme and the window animation.
        final Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);

        // Title removal has to be requested before any content is set, which onCreate does later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the delete-book layout; initView then overwrites its button labels, confirm
        // colour and content text.
        setContentView(R.layout.dialog_delete_book_layout);

        initView();
    }

    /**
     * init UI
     */
    private void initView() {
        TextView confirmView = (TextView) findViewById(R.id.btn_confirm);
        TextView cancelView = (TextView) findViewById(R.id.btn_cancel);
        confirmView.setText(mContext.getString(R.string.confirm_message));
        confirmView.setTextColor(mContext.getResources().getColor(R.color.blue));
        cancelView.setText(mContext.getString(R.string.cancel_message));
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        mContentView = (TextView) findViewById(R.id.tv_content);
        mContentView.setText(mMessage);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        // When the host is not an MXRARActivity, either button only dismisses the dialog.
        case R.id.btn_confirm:
            // 去激活
            if (mContext instanceof MXRARActivity) {
                ((MXRARActivity) mContext).goActivationActivity();
            }
            dismissDialog();
            break;
        case R.id.btn_cancel:
            // 取消，继续扫描识别
            if (mContext instanceof MXRARActivity) {
                ((MXRARActivity) mContext).MsgEnableTrackWhenGame();
            }
            dismissDialog();
            break;
        default:
            break;
        }
    }

    /**
     * 取消Dialog
     */
    private void dismissDialog() {
        // Dismisses only while showing, so a repeated click after closing does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

}
