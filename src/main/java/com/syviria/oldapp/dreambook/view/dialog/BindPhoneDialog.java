/*
 * Asks a user to bind a phone number, offering a bind button and a decline option. Binding starts
 * BindPhoneActivity for a result from whichever of three known host activities created the dialog;
 * the decline option and the toolbar's navigation button just close it. Every close path goes
 * through the overridden dismiss, which hands the user to the host's handleLogin when the host is
 * one of the two login screens.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BindPhoneActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.NewNavigationActivity;
import com.syviria.dreambook.model.User;

public class BindPhoneDialog extends ToolbarDialog implements View.OnClickListener {

    private Context mContext;

    private Button mBtnBindPhone;

    private TextView mTvNotBindPhone;

    /**
     * The request code the host activity receives in onActivityResult for the bind screen.
     */
    private final int REQUEST_CODE = 101;

    private final int RESULT_CODE = 102;

    private User mUser;

    public BindPhoneDialog(Context context, User user) {
        super(context);
        mContext = context;
        mUser = user;
        // Back does not cancel the dialog; closing goes through the buttons, the toolbar or a
        // touch outside.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_phone_layout);
        initView();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_bind_phone) {
            Intent intent = new Intent(mContext, BindPhoneActivity.class);
            intent.putExtra("userId", mUser.getUserID());
            // Only these three host types can launch the bind screen; with any other context the
            // button does nothing.
            if (mContext instanceof MainManageActivity) {
                MainManageActivity activity = (MainManageActivity) mContext;
                activity.startActivityForResult(intent, REQUEST_CODE);
            } else if (mContext instanceof MobileQuickLoginActivity) {
                MobileQuickLoginActivity activity = (MobileQuickLoginActivity) mContext;
                activity.startActivityForResult(intent, REQUEST_CODE);
            } else if (mContext instanceof NewNavigationActivity) {
                // Only the navigation host asks the bind screen to show its skip option.
                intent.putExtra("show_skip", true);
                NewNavigationActivity activity = (NewNavigationActivity) mContext;
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } else if (id == R.id.tv_not_bind_phone) {
            dismissDialog();
        }
    }

    private void initView() {
        mBtnBindPhone = (Button) findViewById(R.id.btn_bind_phone);
        mTvNotBindPhone = (TextView) findViewById(R.id.tv_not_bind_phone);
        mToolbar.setTitle(R.string.bind_phone);
        mBtnBindPhone.setOnClickListener(this);
        mTvNotBindPhone.setOnClickListener(this);
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Login continues when the dialog closes by any route, including after the bind screen was
        // launched. A MainManageActivity host gets no handleLogin call.
        if (mContext instanceof MobileQuickLoginActivity) {
            ((MobileQuickLoginActivity) mContext).handleLogin(mUser);
        } else if (mContext instanceof NewNavigationActivity) {
            ((NewNavigationActivity) mContext).handleLogin(mUser);
        }
        super.dismiss();
    }
}
