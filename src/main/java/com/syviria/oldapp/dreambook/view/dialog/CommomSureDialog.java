/*
 * Keeps the three texts and the listener from the constructor and applies them in onCreate, after
 * the layout is in place.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * A title, a message and a confirm button (null texts keep the layout's own); the button goes to
 * the OnCloseListener with confirm = true.
 */
public class CommomSureDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private final String mTitle;
    private final String mContent;
    private final String mConfirmText;
    private final OnCloseListener mListener;

    /**
     * The theme is the caller's choice. An outside touch doesn't close the dialog, though the back
     * key can, and that doesn't call the listener.
     */
    public CommomSureDialog(Context context, int theme, String title, String content, String confirmText,
                            OnCloseListener listener) {
        super(context, theme);
        mTitle = title;
        mContent = content;
        mConfirmText = confirmText;
        mListener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom_sure);
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView content = (TextView) findViewById(R.id.tv_content);
        TextView confirm = (TextView) findViewById(R.id.tv_confirm);
        // TextUtils.isEmpty treats an empty string like null, so "" also keeps the layout's own
        // text.
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            content.setText(mContent);
        }
        if (!TextUtils.isEmpty(mConfirmText)) {
            confirm.setText(mConfirmText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double taps are dropped, so the listener gets one call per real tap.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // With a listener, the dialog stays open and the listener, which receives it, must
                // close it. With no listener the button simply dismisses. confirm is always true
                // from this dialog.
                if (mListener != null) {
                    mListener.onClick(CommomSureDialog.this, true);
                } else {
                    dismiss();
                }
            }
        });
    }
}
