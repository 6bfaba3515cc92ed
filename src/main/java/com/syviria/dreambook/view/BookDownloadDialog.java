/*
 * A two-button dialog that cannot be cancelled and shows a title. It sets no click handling
 * itself: the caller fetches the confirm and cancel views and attaches its own listeners.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.dreambook.R;

public class BookDownloadDialog extends Dialog {

    private String mMessage = null;
    private View mConfirmView = null;
    private View mCancelView = null;

    /**
     * This constructor leaves mMessage null, so the title view is given null text.
     */
    public BookDownloadDialog(Context context, int theme) {
        super(context, theme);
    }

    public BookDownloadDialog(Context context, String title) {
        super(context, R.style.Model_Dialog_Transparent);
        this.mMessage = title;
        final Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_book_download_layout);

        initView();
    }

    private void initView() {
        mConfirmView = findViewById(R.id.btn_confirm);
        mCancelView = findViewById(R.id.btn_cancel);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(mMessage);
    }

    /**
     * Returns null until onCreate has run initView, so callers should fetch the buttons only after
     * the dialog is created or shown.
     */
    public View getConfirmView() {
        return mConfirmView;
    }

    public View getCancelView() {
        return mCancelView;
    }

}
