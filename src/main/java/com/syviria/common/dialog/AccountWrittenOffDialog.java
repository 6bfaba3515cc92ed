/*
 * Dialog that tells the user the account has been written off. Tapping the root layout, dismissing
 * and cancelling all go through dismissDialog. It closes the dialog if it is still showing, calls
 * the DismissListener and posts an AccountWrittenOffMsg on the default EventBus. A listener set
 * before the dialog closes is the only way the owner learns it has gone.
 */
package com.syviria.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.syviria.common.R;
import com.syviria.common.mode.AccountWrittenOffMsg;
import com.syviria.common.utils.MoreClickPreventUtil;

import org.greenrobot.eventbus.EventBus;

/**
 *  账号注销提示
 */

public class AccountWrittenOffDialog extends Dialog implements View.OnClickListener {

    private Context mContext = null;
    private RelativeLayout rl_parent;

    public AccountWrittenOffDialog(Context context) {
        super(context, R.style.Account_WrittenOff_theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toast_account_written_off_tip);
        initView();
    }

    private void initView() {
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent_account_written_off);
        rl_parent.setOnClickListener(this);
        // Android follows a cancel with a dismiss, so a single close can run dismissDialog more
        // than once. onDis and the EventBus post may then repeat, and receivers must tolerate
        // duplicates.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissDialog();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if(v == null) {
            return;
        }
        if (v.getId() == R.id.rl_parent_account_written_off) {
            dismissDialog();
        }



    }

    private void dismissDialog() {
        // When this runs from the dismiss callback the dialog is no longer showing, so dismiss()
        // is skipped.
        if (isShowing()) {
            dismiss();
        }
        if (dismissListener != null) {
            dismissListener.onDis();
        }
        // The message is posted on every run, whatever triggered the close.
        EventBus.getDefault().post(new AccountWrittenOffMsg());
    }


    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDis();
    }

}
