/*
 * Non-cancelable prompt asking the user to log in, built entirely in the constructor. The login
 * button and the close icon each call the matching method of the optional LoginTipInterface and
 * then dismiss the dialog. showWebsite opens a separate WebsiteViewDialog and does not affect this
 * one.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

public class LoginTipDialog extends Dialog {

    private Context mContext;

    protected View rootView;

    protected ImageView iv_close;

    protected TextView btn_login;

    private LoginTipInterface loginTipInterface;

    /**
     * Apart from repeat clicks caught by MoreClickPreventUtil, every click dismisses the dialog,
     * even when no listener is set; the listener is called before dismissal.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.btn_login) {
                if (loginTipInterface != null) {
                    loginTipInterface.onLogin();
                }
            } else if (id == R.id.iv_close) {
                if (loginTipInterface != null) {
                    loginTipInterface.onClose();
                }
            }
            dismiss();
        }
    };

    public void setLoginTipInterface(LoginTipInterface loginTipInterface) {
        this.loginTipInterface = loginTipInterface;
    }

    public LoginTipDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        this.mContext = context;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_login_tip, null);
        initView(rootView);
        // With back and outside touch disabled, the login and close buttons are the only ways to
        // leave the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    public void showWebsite(Context context, String url, String title) {
        // A null or empty URL opens nothing.
        if (!TextUtils.isEmpty(url)) {
            WebsiteViewDialog websiteViewDialog = new WebsiteViewDialog(context, url, title);
            websiteViewDialog.show();
        }
    }

    private void initView(View view) {
        btn_login = (TextView) view.findViewById(R.id.btn_login);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        btn_login.setOnClickListener(clickListener);
        iv_close.setOnClickListener(clickListener);
    }

    public interface LoginTipInterface {
        void onLogin();
        void onClose();
    }
}
