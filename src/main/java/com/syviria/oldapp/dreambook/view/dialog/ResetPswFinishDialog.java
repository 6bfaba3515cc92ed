/*
 * Takes a new password and its confirmation, checks them, and hands the password to the hosting
 * activity for a phone number or for a given account type. Two text watchers keep bit flags in
 * mCount, one per field, and the finish button is enabled only while both fields hold text. On
 * finish, each of the three supported hosts runs the same match check and 6 to 16 character length
 * check. The call that follows depends on the host and on whether an account type was given. The
 * progress bar methods lock the finish button while the host works, and callers outside the dialog
 * can reverse them.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BindPhoneSuccessActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;

public class ResetPswFinishDialog extends ToolbarDialog implements View.OnClickListener {

	/**
	 * Flag bits for mCount: the password field sets 0x01, the confirmation field sets 0x02, and
	 * REGISTER_ENABLED is both together, 0x03.
	 */
	private final int LOGIN_CONFIRMPASSWORD = 0x02;
	private final int LOGIN_PASSWORD = 0x01;
	private final int REGISTER_ENABLED = LOGIN_PASSWORD | LOGIN_CONFIRMPASSWORD;
	private Button mButtonBack = null;
	private RelativeLayout mButtonFinish = null;
	protected EditText mEditTextPassword = null;
	protected EditText mEditTextConfirmPassword = null;
	protected Context mContext = null;

	private Button mDelView1 = null;
	private Button mDelView2 = null;
	/**
	 * Holds the flag bits of the fields that currently have text, from 0 to 3.
	 */
	private int mCount = 0;
	/**
	 * Kept so dismissToastDialog can close the toast that showToastDialog opened.
	 */
	private Dialog mToastDialog = null;
	private String mPhoneNum = null;
	private String mAccountType = null;
	private TextView mTvFinish;
	private ProgressBar mProgressbar;

	public ResetPswFinishDialog(Context context,String phoneNum) {
		super(context);
		this.mContext = context;
		this.mPhoneNum = phoneNum;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * With an account type set, SettingActivity and BindPhoneSuccessActivity receive the password
	 * without the phone number; the two-argument constructor leaves the type null, which selects
	 * the phone-number calls.
	 */
	public ResetPswFinishDialog(Context context,String phoneNum,String accountType) {
		super(context);
		this.mContext = context;
		this.mPhoneNum = phoneNum;
		this.mAccountType = accountType;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reset_finish_layout);
		initView();
		setListener();
	}

	private void initView() {
		mToolbar.setTitle(mContext.getResources().getString(R.string.pssword_to_find));
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MoreClickPreventUtil.isDoubleClick()) {
					return;
				}
				dismissDialog();
			}
		});
		mButtonFinish = (RelativeLayout) findViewById(R.id.btn_finish);
		mEditTextPassword = (EditText) findViewById(R.id.et_psw);
		mEditTextConfirmPassword = (EditText) findViewById(R.id.et_confirm_psw);
		mDelView1 = (Button) findViewById(R.id.btn_del1);
		mDelView2 = (Button) findViewById(R.id.btn_del2);
		mTvFinish = (TextView) findViewById(R.id.tv_finish);
		mProgressbar = (ProgressBar) findViewById(R.id.loading_progress);

	}

	private void setListener() {
		mDelView1.setOnClickListener(this);
		mDelView2.setOnClickListener(this);
		mButtonFinish.setOnClickListener(this);
		mEditTextPassword.addTextChangedListener(new TextChangedListener(LOGIN_PASSWORD));
		mEditTextConfirmPassword.addTextChangedListener(new TextChangedListener(LOGIN_CONFIRMPASSWORD));
		// Starts disabled because both fields start empty and mCount is 0; the watchers enable it
		// later.
		mButtonFinish.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		if (v == null) {
			return;
		}


		int id = v.getId();
		if (id == R.id.btn_del1) {
			// Clearing fires this field's watcher, which clears its flag and disables finish.
			mEditTextPassword.setText("");
			mDelView1.setVisibility(View.INVISIBLE);
		}
		else if (id == R.id.btn_del2) {
			mEditTextConfirmPassword.setText("");
			mDelView2.setVisibility(View.INVISIBLE);
		}
		else if (id == R.id.btn_finish) {
			// Locks finish before validating; each failed check unlocks it and shows a message
			// before returning.
			showProgressbar();
			if (mContext instanceof MobileQuickLoginActivity) {
				if (!getEditContent(mEditTextPassword).equals(getEditContent(mEditTextConfirmPassword))) {
					hideProgressbar();
					showSingleButtonDialog(mContext.getResources().getString(R.string.password_not_same));
					return;
				}else if (getEditContent(mEditTextPassword).length()<6 || getEditContent(mEditTextPassword).length()>16) {
					hideProgressbar();
					showSingleButtonDialog(mContext.getResources().getString(R.string.psw_len_wrong));
					return;
				}
				((MobileQuickLoginActivity) mContext).resetPassword(mPhoneNum, getEditContent(mEditTextPassword));
			}else if (mContext instanceof SettingActivity) {
				if (!getEditContent(mEditTextPassword).equals(getEditContent(mEditTextConfirmPassword))) {
					hideProgressbar();
					showSingleButtonDialog(mContext.getResources().getString(R.string.password_not_same));
					return;
				}else if (getEditContent(mEditTextPassword).length()<6 || getEditContent(mEditTextPassword).length()>16) {
					hideProgressbar();
					showSingleButtonDialog(mContext.getResources().getString(R.string.psw_len_wrong));
					return;
				}
				// A non-empty account type sends only the password to updateUserPassword;
				// otherwise updatePassword also gets the phone number.
				if (!TextUtils.isEmpty(mAccountType)) {
					((SettingActivity) mContext).updateUserPassword(getEditContent(mEditTextPassword));
				}else {
					((SettingActivity) mContext).updatePassword(mPhoneNum,getEditContent(mEditTextPassword));
				}
			}
			else if (mContext instanceof BindPhoneSuccessActivity) {
				if (!getEditContent(mEditTextPassword).equals(getEditContent(mEditTextConfirmPassword))) {
					hideProgressbar();
					showSingleButtonDialog(mContext.getResources().getString(R.string.password_not_same));
					return;
				}else if (getEditContent(mEditTextPassword).length()<6 || getEditContent(mEditTextPassword).length()>16) {
					hideProgressbar();
					showSingleButtonDialog(mContext.getResources().getString(R.string.psw_len_wrong));
					return;
				}
				// Same choice as above: resetEmailPassword when an account type is set,
				// resetPassword with the phone number when it is not.
				if (!TextUtils.isEmpty(mAccountType)) {
					((BindPhoneSuccessActivity) mContext).resetEmailPassword(getEditContent(mEditTextPassword));
				}else {
					((BindPhoneSuccessActivity) mContext).resetPassword(mPhoneNum,getEditContent(mEditTextPassword));
				}
			}
		}
	}

	protected void showSingleButtonDialog(String content) {
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(false)
				.content(content)
				.positiveText(mContext.getResources().getString(R.string.confirm_message))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void dismissDialog() {
		if(isShowing())
			dismiss();
	}

	public void showToastDialog(String hint) {
		// An empty hint shows nothing and keeps any earlier toast reference.
		if (!TextUtils.isEmpty(hint))
			mToastDialog = MethodUtil.getInstance().showToast(mContext, hint);
	}

	public void dismissToastDialog() {
		if (mToastDialog != null && mToastDialog.isShowing())
			mToastDialog.dismiss();
	}

	/**
	 * Returns the raw text, so spaces count toward both length and equality.
	 */
	protected String getEditContent(EditText editText) {
		return editText.getText().toString();
	}

	public void hideProgressbar() {
		mProgressbar.setVisibility(View.GONE);
		mTvFinish.setText(mContext.getResources().getText(R.string.finish));
		mButtonFinish.setClickable(true);
	}

	/**
	 * Sets the same finish label as hideProgressbar, so only the spinner and clickability change.
	 */
	public void showProgressbar() {
		mProgressbar.setVisibility(View.VISIBLE);
		mTvFinish.setText(mContext.getResources().getText(R.string.finish));
		mButtonFinish.setClickable(false);
	}

	private class TextChangedListener implements TextWatcher {

		/** 监听的输入框：LOGIN_PASSWORD 或 LOGIN_CONFIRMPASSWORD */
		private int mType = 0;

		/**
		 * type picks which flag bit this watcher sets and clears, so each field needs its own
		 * instance.
		 */
		public TextChangedListener(int type) {
			mType = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (mType) {
				case LOGIN_PASSWORD:
					// Text in the password field shows its delete button and sets bit 0x01; the
					// watcher never hides that button.
					if (!TextUtils.isEmpty(s)) {
						mDelView1.setVisibility(View.VISIBLE);
						mCount = mCount | LOGIN_PASSWORD;
					}
					else {
						// The bit is subtracted only when it is set, so emptying an already empty
						// field cannot remove the other field's flag; e.g. mCount 2 stays 2.
						if ((mCount & LOGIN_PASSWORD) == LOGIN_PASSWORD) {
							mCount = mCount - LOGIN_PASSWORD;
						}
					}
					break;
				case LOGIN_CONFIRMPASSWORD:
					if (!TextUtils.isEmpty(s)) {
						mDelView2.setVisibility(View.VISIBLE);
						mCount = mCount | LOGIN_CONFIRMPASSWORD;
					}
					else {
						if ((mCount & LOGIN_CONFIRMPASSWORD) == LOGIN_CONFIRMPASSWORD) {
							mCount = mCount - LOGIN_CONFIRMPASSWORD;
						}
					}
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enables finish only when both bits are set, i.e. mCount 3; with 0, 1 or 2 it is
			// disabled and its text dimmed.
			if (mCount == REGISTER_ENABLED) {
				mButtonFinish.setEnabled(true);
				mTvFinish.setTextColor(mContext.getResources().getColor(R.color.white_100));
			}
			else {
				mButtonFinish.setEnabled(false);
				mTvFinish.setTextColor(mContext.getResources().getColor(R.color.white_7));
			}
		}
	}

}
