/*
 * Takes an e-mail address, checks its form and asks the server on a background thread to send a
 * password mail. A text watcher enables the confirm button only while the field holds text. A
 * click then checks the pattern and the network and starts the request. The reply comes back
 * through mHandler on the thread that built the dialog. Success and errors are both reported
 * through the screen that opened the dialog, which must be one of four known activities or nothing
 * is shown.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ActivationActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.LoginOrRegisterActivity;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码页面
 */
public class PasswordFindDialog extends Dialog implements View.OnClickListener {

	/**
	 * Host screen; the handler and showError cast it to choose which activity method to call.
	 */
	private Context mContext = null;

	private Button mButtonConfirm = null;

	private Button mButtonBack = null;

	private Button mButtonDel = null;
	
	private Pattern mPattern = null;
	
	private EditText mEditTextMail = null;
	
	/**
	 * Time of the last accepted click, used to ignore clicks that come within 400 ms of it.
	 */
	private long mCurrentTime = 0;
	
	/**
	 * Built without a looper argument, so it runs on the thread that created the dialog. The
	 * worker thread posts the server result here so that UI work stays on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg != null) {
				// A null user means the request gave no result, and it is reported as a network
				// error.
				User user = (User)msg.obj;
				if (user != null) {
					// A positive back code is an error and shows its message. Otherwise the
					// address now in the field is passed on to the screen that opened the dialog.
					if (user.getUserBackCode() > 0) {
						showError(user.getErrorMsg());
					} else {
						if (mContext instanceof LoginOrRegisterActivity) {
							((LoginOrRegisterActivity)mContext).showPasswordSendDialog(mEditTextMail.getText().toString());
						} else if (mContext instanceof ActivationActivity){
							((ActivationActivity)mContext).showPasswordSendDialog(mEditTextMail.getText().toString());
						} else if (mContext instanceof MobileQuickLoginActivity) {
							// Only this host closes the find dialog before the sent dialog is
							// shown.
							dismissDialog();
							((MobileQuickLoginActivity)mContext).showPasswordSendDialog(mEditTextMail.getText().toString());
						} else if (mContext instanceof LoginActivity) {
							((LoginActivity)mContext).showPasswordSendDialog(mEditTextMail.getText().toString());
						}
					}
				}else{
					showError("网络异常");
				}
			}
			
		}

	};
	
	/** Shows an error on the screen that opened the dialog, in that screen's own dialog. */
	private void showError(String message) {
		// A host of any other type gets no message at all.
		if (mContext instanceof LoginOrRegisterActivity) {
			((LoginOrRegisterActivity)mContext).showToastDialog(message);
		} else if (mContext instanceof ActivationActivity){
			((ActivationActivity)mContext).showTipDialog(message);
		} else if (mContext instanceof MobileQuickLoginActivity) {
			((MobileQuickLoginActivity)mContext).showToastDialog(message);
		} else if (mContext instanceof LoginActivity) {
			((LoginActivity)mContext).showErrorDialog(message);
		}
	}

	/**
	 * @param context   上下文
	 */
	public PasswordFindDialog(Context context) {
		super(context,R.style.Model_Dialog_Transparent);
		mContext = context;
		
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		// This must happen before setContentView in onCreate, which is why it sits in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		// With no cancel and no outside-touch close, only the back button or the back key closes
		// the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_passwordtofind);
		//初始化
		initView();
	}

	/**
	 * 	初始化控件 
	 */
	private void initView() {
		mButtonConfirm = (Button)findViewById(R.id.btn_passwordtofind_confirm);
		mButtonBack = (Button)findViewById(R.id.btn_passwordtofind_back);
		mEditTextMail = (EditText)findViewById(R.id.et_passwordtofind_mail);
		mButtonDel = (Button)findViewById(R.id.btn_tofindpassword_del);
		
		mButtonConfirm.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mButtonDel.setOnClickListener(this);
		
		mPattern = Pattern.compile(".+@.+\\.[a-z]+");//设置邮箱匹配规则
		
		mEditTextMail.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the clear button and dims and disables confirm, and any text
				// restores them.
				if (TextUtils.isEmpty(s.toString())) {
					mButtonDel.setVisibility(View.GONE);
					mButtonConfirm.setAlpha((float) 0.4);
					mButtonConfirm.setEnabled(false);
				} else {
					mButtonConfirm.setEnabled(true);
					mButtonConfirm.setAlpha((float) 0.8);
					mButtonDel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The field starts empty and afterTextChanged only runs on a change, so the starting state
		// is set here by hand.
		mButtonConfirm.setEnabled(false);
		mButtonConfirm.setAlpha((float)0.4);
		
	}
	
	

	@Override
	public void onClick(View v) {
		// A second tap within 400 ms, for example at 250 ms, is dropped, so a double tap cannot
		// send two requests.
		if ((System.currentTimeMillis()-mCurrentTime) >= 400) {
			mCurrentTime = System.currentTimeMillis();
			if (v != null) {
				switch (v.getId()) {
				//关闭当前页面
				case R.id.btn_passwordtofind_back:
					dismissDialog();
					break;
				// 清空邮箱：EditText
				case R.id.btn_tofindpassword_del:
					mEditTextMail.setText("");
					// setText("") has already made the watcher hide the button as GONE; INVISIBLE
					// replaces that and keeps the button's space.
					mButtonDel.setVisibility(View.INVISIBLE);
					break;
				// 发送邮件
				case R.id.btn_passwordtofind_confirm:
					Matcher matcher = mPattern.matcher(mEditTextMail.getText().toString());
					if (matcher.matches()) {
						// A null result from checkNetwork is taken to mean there is no network.
						if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
							new Thread(new Runnable(){
								@Override
								public void run() {
									// The field is read again on the worker thread, so the address
									// sent is whatever the field holds when the thread runs.
									User user = ConnectServerFacade.getInstance().findPassword(new String[]{mEditTextMail.getText().toString()});
									Message msg = Message.obtain(); 
									msg.obj = user;
									mHandler.sendMessage(msg);
								}
							}).start();
						}else {
							showError("网络不可用");
						}
					}else {
						// A malformed address is cleared before the error shows, and through the
						// watcher this also disables confirm.
						mEditTextMail.setText("");
						showError("邮箱格式错误");
					}
					break;
				default:
					break;
				}
			}
		}
		

	
	}
	

	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			dismissDialog();
		}
		// Returning true consumes every key, not only back.
		return true;
	}


}
