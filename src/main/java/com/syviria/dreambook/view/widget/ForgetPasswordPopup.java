package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * Bottom menu of ways to find a password: by e-mail, by phone, or cancel. Each row goes to the
 * given click listener. A width or height of 0 means the full width / the rows' height.
 */
public class ForgetPasswordPopup extends PopupWindow {

    private final TextView mEmailView;
    private final TextView mPhoneView;
    private final TextView mCancelView;

    public ForgetPasswordPopup(Context context, View.OnClickListener listener, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_forget_password, null),
                width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        mEmailView = (TextView) root.findViewById(R.id.tv_findpassword_email);
        mPhoneView = (TextView) root.findViewById(R.id.tv_findpassword_phone);
        mCancelView = (TextView) root.findViewById(R.id.cancel);
        mEmailView.setOnClickListener(listener);
        mPhoneView.setOnClickListener(listener);
        mCancelView.setOnClickListener(listener);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setItemTexts(String email, String phone, String cancel) {
        mEmailView.setText(email);
        mPhoneView.setText(phone);
        mCancelView.setText(cancel);
    }
}
