/*
 * Validates the new password locally and hands it to the hosting SettingActivity through
 * updateUserPassword; this dialog itself only dismisses on cancel.
 */
package com.syviria.dreambook.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.SettingActivity;

/**
 * New password, typed twice. When both agree and are 6 to 16 characters, the settings screen
 * sends the change; it closes this dialog once the server accepts.
 */
public class ChangePwdDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bounds are inclusive: 6 and 16 characters pass, 5 and 17 are rejected.
     */
    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 16;

    private EditText mNewPwdView;
    private EditText mConfirmPwdView;

    public static ChangePwdDialog newInstance() {
        return new ChangePwdDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_pwd_layout, container, false);
        mNewPwdView = (EditText) view.findViewById(R.id.et_new_pwd);
        mConfirmPwdView = (EditText) view.findViewById(R.id.et_confirm_pwd);
        ((Button) view.findViewById(R.id.btn_confirm)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click other than cancel is treated as confirm.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
            return;
        }
        // Text is not trimmed, so spaces count towards the length and the match.
        String newPwd = mNewPwdView.getText().toString();
        String confirmPwd = mConfirmPwdView.getText().toString();
        // Length is checked before the match: "abc" typed twice gets the length message, not the
        // mismatch one.
        if (newPwd.length() < MIN_LENGTH || newPwd.length() > MAX_LENGTH) {
            Toast.makeText(getContext(), R.string.change_pwd_length_error, Toast.LENGTH_SHORT).show();
        } else if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(getContext(), R.string.change_pwd_not_same, Toast.LENGTH_SHORT).show();
        } else if (getActivity() instanceof SettingActivity) {
            ((SettingActivity) getActivity()).updateUserPassword(newPwd);
        }
    }
}
