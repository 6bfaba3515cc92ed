package com.syviria.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.PersonalInfoActivity;

/**
 * Edits the nickname, starting from the current one. The code has no URL that saves a nickname,
 * so a confirmed name goes back to the profile screen, which shows it in its nickname row.
 */
public class NicknameDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final String mNickname;
    private EditText mNicknameEdit;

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
            if (mContext instanceof PersonalInfoActivity) {
                ((PersonalInfoActivity) mContext).updateFieldText(nickname);
            }
        }
        dismiss();
    }
}
