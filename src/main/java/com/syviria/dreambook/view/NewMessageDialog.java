/*
 * Shows a pushed message's title and body with confirm and cancel buttons. Once the layout is set,
 * initView reads the logged-in user's id, account type and name from MXRDBManager. Confirm uses
 * them, together with the device UUID, to build the final message URL, opens
 * MessagePushContentActivity with it and closes the dialog. Cancel only closes the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;

public class NewMessageDialog extends Dialog implements View.OnClickListener {
    private Context mContext = null;
    private int mUserID = 0;
    private int mUserType = 0;
    private String mUserName = null;
    private MXRDBManager mDBManager = null;

    private TextView mTextViewMsgTitle = null;
    private TextView mTextViewContent = null;
    private Button mButtonConfirm = null;

    private String mMsgTitle = null;
    private String mMsgContent = null;
    private String mMsgUrl = null;

    public NewMessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Sets the transparent style without a title and blocks cancelling by back key or outside
     * touch, so the two buttons are the way out.
     */
    public NewMessageDialog(Context context, String messageTitle, String messageContent, String messageUrl) {
        super(context, R.style.Model_Dialog_Transparent);
        this.mContext = context;
        this.mMsgTitle = messageTitle;
        this.mMsgContent = messageContent;
        this.mMsgUrl = messageUrl;
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_new_message_layout);
        this.initView();
    }

    private void initView() {
        // User details are read here, during onCreate, so they reflect whoever is logged in when
        // the dialog is first shown.
        mDBManager = MXRDBManager.getInstance(mContext);
        mUserID = mDBManager.getLoginUserID();
        mUserType = mDBManager.getLoginAccountType();
        mUserName = mDBManager.getLoginUserName();
        mTextViewMsgTitle = (TextView)this.findViewById(R.id.tv_msg_title);
        mTextViewContent = (TextView)this.findViewById(R.id.tv_content);
        mTextViewMsgTitle.setText(this.mMsgTitle);
        mTextViewContent.setText(this.mMsgContent);
        mButtonConfirm = (Button)this.findViewById(R.id.btn_confirm);
        View buttonCancel = this.findViewById(R.id.btn_cancel);
        mButtonConfirm.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            dismissDialog();
            break;
        case R.id.btn_confirm:
            goMsgPushContentActivity();
            dismissDialog();
            break;
        }
    }

    private void dismissDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    private void goMsgPushContentActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MessagePushContentActivity.class);
        // The "MessageUrl" extra carries the URL that getFinalUrl builds from the raw message URL
        // plus the user id, UUID, account type and user name.
        intent.putExtra("MessageUrl", ConnectServerFacade.getInstance().getFinalUrl(mMsgUrl, mUserID, MethodUtil.getInstance().getUUID(mContext), mUserType, mUserName));
        // Sets the message-center value for this user to 0 before the activity opens.
        DBUserManager.getInstance().updateHasGoMsgCenter(mContext, mUserID, 0);
        mContext.startActivity(intent);
    }

}
