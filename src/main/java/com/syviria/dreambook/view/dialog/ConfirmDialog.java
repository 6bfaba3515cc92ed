/*
 * The dialog starts in the loading state, with the spinner shown and the button hidden, and it
 * cannot be cancelled. stopLoading flips mFinished, and showState then swaps the spinner for the
 * closing button and makes the dialog cancellable. The host may call stopLoading before or after
 * the views are built.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * Reports an account operation (e.g. a password change): title and message, with a spinner
 * while the server works. When the host hears back (stopLoading / onUpdateFinished) the spinner
 * gives way to the button that closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    private final String mTitle;
    private final String mMessage;
    private ProgressBar mLoadingView;
    private Button mConfirmView;
    /**
     * Decides spinner versus button and cancellability in showState.
     */
    private boolean mFinished = false;

    public ConfirmDialog(Context context, String message) {
        this(context, null, message);
    }

    public ConfirmDialog(Context context, String title, String message) {
        super(context, R.style.Model_Dialog_Transparent);
        mTitle = title;
        mMessage = message;
        // Cancelling is blocked only until showState sees mFinished.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_layout);
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView message = (TextView) findViewById(R.id.tv_message);
        mLoadingView = (ProgressBar) findViewById(R.id.pb_loading);
        mConfirmView = (Button) findViewById(R.id.btn_confirm);
        // A null or empty title hides the title view altogether.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
        }
        message.setText(mMessage);
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Applies a finished state that may have been recorded before the views existed.
        showState();
    }

    public void stopLoading() {
        mFinished = true;
        showState();
    }

    public void onUpdateFinished() {
        stopLoading();
    }

    private void showState() {
        // Before onCreate only mFinished is recorded; onCreate applies it later.
        if (mLoadingView == null) {
            return;
        }
        mLoadingView.setVisibility(mFinished ? View.GONE : View.VISIBLE);
        mConfirmView.setVisibility(mFinished ? View.VISIBLE : View.GONE);
        setCancelable(mFinished);
    }
}
