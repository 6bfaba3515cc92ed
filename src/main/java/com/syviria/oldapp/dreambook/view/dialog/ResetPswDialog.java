/*
 * Collects a phone number as the first step of recovering a password or of binding a phone, and
 * passes it to whichever hosting activity created the dialog. initView sets the title and the
 * starting state of the next-step button by page type. After that, a text watcher enables the
 * button whenever the field is non-empty. A next-step tap checks the number, first against the
 * stored account when SettingActivity is the host and then for format, and calls the host's
 * registration check. showProgressbar and hideProgressbar lock and unlock the button around that
 * work.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;

public class ResetPswDialog extends ToolbarDialog implements View.OnClickListener{
	private Context mContext = null;
	private RelativeLayout mNextStepView = null;
	private EditText mPhoneNumView = null;
	private TextView mTvRestPwdBtn;
	private ProgressBar mProgressbar;
	private Button mDelView = null;
	private SharedPreferences mPref;
	/**
	 * Chooses the flow in initView and is forwarded unchanged to SettingActivity and
	 * BindPhoneSuccessActivity.
	 */
	private int mPageType = 0;
	private TextView mBindAlertView = null;

	public ResetPswDialog(Context context, int pageType) {
		super(context);
		this.mContext = context;
		this.mPageType = pageType;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reset_psw_layout);
		initView();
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
		mProgressbar = (ProgressBar) findViewById(R.id.loading_progress);
		mTvRestPwdBtn = (TextView) findViewById(R.id.tv_restpwd_btn);
		mBindAlertView = (TextView) findViewById(R.id.tv_bind_alert);
		mNextStepView = (RelativeLayout) findViewById(R.id.btn_next_step);

		mTvRestPwdBtn.setTextColor(mContext.getResources().getColor(R.color.white_100));
		mPhoneNumView = (EditText) findViewById(R.id.et_phone_num);
		mDelView = (Button) findViewById(R.id.btn_del_forget);
		// 页面类型 3：绑定手机号
		if(mPageType == 3){
			mToolbar.setTitle(mContext.getResources().getString(R.string.bind_phone_num));
			// Binding starts with next step disabled until the watcher sees text.
			mNextStepView.setEnabled(false);
		}else{
			mToolbar.setTitle(mContext.getResources().getString(R.string.pssword_to_find));
			mBindAlertView.setVisibility(View.GONE);
			String phoneNum = ARUtil.getInstance().getUserPhoneNum(mContext);
			// Next step stays disabled when the stored phone number is empty or fails
			// MethodUtil.isPhoneNum; otherwise the field is cleared and the cursor placed at its
			// end.
			if (TextUtils.isEmpty(phoneNum) || !MethodUtil.getInstance().isPhoneNum(phoneNum)) {
				mNextStepView.setEnabled(false);
			} else {
				mPhoneNumView.setText("");
				mPhoneNumView.setSelection(mPhoneNumView.length());
			}
		}


		mNextStepView.setOnClickListener(this);
		mDelView.setOnClickListener(this);
		mPhoneNumView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptiness is the only test here; the number's format is checked on the tap.
				if (TextUtils.isEmpty(s.toString())) {
					mDelView.setVisibility(View.GONE);
					mTvRestPwdBtn.setTextColor(mContext.getResources().getColor(R.color.white_7));
					mNextStepView.setEnabled(false);
				} else {
					mNextStepView.setEnabled(true);
					mDelView.setVisibility(View.VISIBLE);
					mTvRestPwdBtn.setTextColor(mContext.getResources().getColor(R.color.white_100));
				}
			}
		});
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
		if (id == R.id.btn_del_forget) {
			Log.d("MobileQuickLogin","reset password btn_del click");
			// setText fires the watcher, which hides the delete button with GONE and disables next
			// step; the following line then leaves the button INVISIBLE.
			mPhoneNumView.setText("");
			mDelView.setVisibility(View.INVISIBLE);
		}
		else if (id == R.id.btn_next_step) {
			String quickLoginNumber = MXRDBManager.getInstance(mContext).getUserIfExist().getAccount();
			String phoneNum = mPhoneNumView.getText().toString();
			// With SettingActivity as host, the typed number must equal the stored user's account,
			// or an error dialog is shown and nothing else runs.
			if (mContext instanceof SettingActivity) {
				Log.d("MobileQuickLogin","phoneNum:" + phoneNum + ",quickLoginNumber :" + quickLoginNumber);
				if (!phoneNum.equals(quickLoginNumber)) {
					showSingleButton(mContext.getResources().getString(R.string.input_phone_number_error));
					return;
				}
				((SettingActivity) mContext).checkPhoneRegistered(mPageType, phoneNum);
			}
			// The spinner and click lock go on before the format check, so a format error has to
			// turn them off again.
			showProgressbar();
			if (!MethodUtil.getInstance().isPhoneNum(phoneNum)) {
				hideProgressbar();
				showSingleButton(mContext.getString(R.string.phone_format_error));
			} else {
				// MobileQuickLoginActivity always receives type 2, while BindPhoneSuccessActivity
				// receives this dialog's page type.
				if (mContext instanceof MobileQuickLoginActivity) {
					((MobileQuickLoginActivity) mContext).isPhoneRegistered(2, phoneNum);
				}
				else if(mContext instanceof BindPhoneSuccessActivity){
					((BindPhoneSuccessActivity) mContext).isPhoneRegistered(mPageType, phoneNum);
				}
			}
		}
	}

	/**
	 * Shows a message dialog that cannot be cancelled and closes only from its confirm button.
	 */
	private void showSingleButton(String content) {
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
		if(isShowing()){
			dismiss();
		}
	}

	/**
	 * Being public, this can be called from outside the dialog to make next step clickable again
	 * and restore its normal label.
	 */
	public void hideProgressbar() {
		mProgressbar.setVisibility(View.GONE);
		mTvRestPwdBtn.setText(R.string.next_step);
		mNextStepView.setClickable(true);
	}

	/**
	 * Makes next step unclickable and swaps its label, which blocks repeated submissions until
	 * hideProgressbar runs.
	 */
	public void showProgressbar() {
		mProgressbar.setVisibility(View.VISIBLE);
		mTvRestPwdBtn.setText(R.string.next_step_now);
		mNextStepView.setClickable(false);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
