/*
 * Shows a modal transparent dialog with a fixed layout whose close text dismisses it. Outside
 * touches and the standard cancel path are disabled, but onKeyDown still lets the back key close
 * it.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.dreambook.R;

public class HowMakeMoneyDialog extends Dialog {

    /**
     * The no-title and non-cancelable setup is applied only in this constructor, not in the themed
     * one below.
     */
    public HowMakeMoneyDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        setCancelable(false);// 设置它不能用返回key取消
        setCanceledOnTouchOutside(false);// 设置模式对话框，不能点击dialog之外的地方取消掉dialog
    }

    public HowMakeMoneyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_how_make_money_layout);

        // 关闭按钮
        TextView tvClose = (TextView) findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

    }

    /**
     * 关闭对话框
     */
    private void dismissDialog() {
        // Dismisses only while the dialog is showing, so repeated clicks do nothing extra.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and closes the dialog directly, even though
        // setCancelable(false) blocks cancelling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
