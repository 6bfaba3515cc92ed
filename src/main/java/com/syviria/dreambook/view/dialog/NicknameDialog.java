package com.syviria.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.PersonalInfoActivity;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;

/**
 * Edits the nickname, starting from the current one. A confirmed name is saved on the server
 * (ModifyInfo) off the main thread; once the server takes it, it is stored on the device and goes
 * back to the profile screen, which shows it in its nickname row.
 */
public class NicknameDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final String mNickname;
    private EditText mNicknameEdit;
    private String mNewNickname;

    /**
     * Created on the thread that builds the dialog, so the server's answer from the worker thread
     * is handled there. A back code of 0 is a saved name; a null user is a network error.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            User user = (User) msg.obj;
            if (user == null) {
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else if (user.getUserBackCode() != 0) {
                Toast.makeText(mContext, user.getErrorMsg(), Toast.LENGTH_SHORT).show();
            } else {
                MXRDBManager.getInstance(mContext).setNickname(mNewNickname);
                if (mContext instanceof PersonalInfoActivity) {
                    ((PersonalInfoActivity) mContext).updateFieldText(mNewNickname);
                }
                Toast.makeText(mContext, R.string.revise_success, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    };

    public NicknameDialog(Context context, String nickname) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mNickname = nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nickname);
        mNicknameEdit = (EditText) findViewById(R.id.et_nickname);
        if (!TextUtils.isEmpty(mNickname)) {
            mNicknameEdit.setText(mNickname);
            mNicknameEdit.setSelection(mNickname.length());
        }
        ((TextView) findViewById(R.id.tv_nickname_cancel)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nickname_confirm)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_nickname_confirm) {
            String nickname = mNicknameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                mNicknameEdit.setError(mContext.getString(R.string.nickname_empty));
                return;
            }
            if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            mNewNickname = nickname;
            final String userId = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    User user = ConnectServerFacade.getInstance().uploadUserEditInfo(new String[]{userId, nickname});
                    Message msg = Message.obtain();
                    msg.obj = user;
                    mHandler.sendMessage(msg);
                }
            }).start();
            return;
        }
        dismiss();
    }
}
