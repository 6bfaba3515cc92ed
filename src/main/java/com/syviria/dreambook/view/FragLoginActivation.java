/*
 * Shows an account/password login form plus QQ and Sina Weibo sign-in inside an
 * ActivationActivity, and after a successful login either binds or checks the activation of the
 * host's current book. Password logins and third-party logins both run their server call on a new
 * thread and post the returned User to mHandler, with msg.what telling which path produced it. The
 * handler adds offline hot points to the account, saves the user locally, then uses the
 * KEY_NEED_BIND argument to choose between activateBook and checkBookActivatedState on
 * ServerActivationManager, with this fragment as listener. Those listener callbacks store
 * activation records, show a toast and finish the host activity, with RESULT_OK on success.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ActivationActivity;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.server.ServerActivationManager;
import com.syviria.dreambook.util.server.ServerUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Acts as its own click, focus, ServerActivationManager and ShareSDK listener, so all of these
 * callbacks share the fields below; mUserID and mDeviceID are written by mHandler before the
 * activation requests whose callbacks read mUserID.
 */
public class FragLoginActivation extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
		ServerActivationManager.IServerCheckBookActivatedStateListener,
		ServerActivationManager.IServerActivateBookListener, PlatformActionListener {

	public static String TAG = "FragLoginActivation";

	/**
	 * Set in onAttach; every dialog, book GUID, activation code and device id used below comes
	 * from this host.
	 */
	private ActivationActivity mContext = null;
	private EditText mLoginAccount = null, mLoginPassword = null;
	private Button mButtonLogDel1 = null, mButtonLogDel2 = null, mButtonLogin = null;
	private TextView mTxtHelpContent = null;
	private TextView mTextViewForgetPassword = null;
	/**
	 * Bit set of filled fields: bit LOGIN_ACCOUNT (1) for a non-empty account, bit LOGIN_PASSWORD
	 * (2) for a non-empty password; the login button is enabled only when the value equals
	 * LOGIN_ENABLED (3).
	 */
	private int mLoginCount = 0;
	/**
	 * mPattern1 accepts phone-style accounts and mPattern2 email-style ones; both are compiled in
	 * initLogin and tested in onClick.
	 */
	private Pattern mPattern1 = null, mPattern2 = null;
	private final int LOGIN_ACCOUNT = 1, LOGIN_PASSWORD = 2, LOGIN_ENABLED = 3;
	private ImageView mImageViewLoginQQ = null, mImageViewLoginSinaWeibo = null;
	/**
	 * Passed as Message.what from the login threads so mHandler can tell a password login from a
	 * QQ or Weibo one; they share values with the LOGIN_* constants but are a separate set.
	 */
	private final int USER_LOGIN = 1, QQ_LOGIN = 2, WB_LOGIN = 3;
	// 旧用户的userID
	private int mOldUserID = 0;
	// 获得当前用户的userID
	private int mUserID = 0;
	/**
	 * Filled in by mHandler after login and sent with the activation requests.
	 */
	private String mDeviceID = null;
	//是否需要绑定(用于判断是否需要激活)
	private boolean mNeedBind = false;
	//第三方登陆的临时保存
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	/**
	 * 获取该类的实例化对象
	 *
	 * @param bundle
	 * @return
	 */
	public static FragLoginActivation getInstance(Bundle bundle) {
		// Arguments travel in the bundle rather than a constructor so the framework can recreate
		// the fragment; onCreate reads KEY_NEED_BIND from them.
		FragLoginActivation fragment = new FragLoginActivation();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments or a missing KEY_NEED_BIND both leave mNeedBind false, which later
		// selects the activation-state check instead of binding.
		Bundle bundle = getArguments();
		if (bundle != null) {
		    mNeedBind = bundle.getBoolean("KEY_NEED_BIND", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_activation, container, false);
		// initLogin must run before the view is returned because it wires every listener and sets
		// the login button's initial disabled state.
		initLogin(view);
		return view;
	}

	/**
	 * 初始化登陆界面
	 *
	 * @param view
	 */
	private void initLogin(View view) {
		mImageViewLoginQQ = (ImageView) view.findViewById(R.id.iv_login_qq);
		mImageViewLoginSinaWeibo = (ImageView) view.findViewById(R.id.iv_login_sina_weibo);
		mImageViewLoginQQ.setOnClickListener(this);
		mImageViewLoginSinaWeibo.setOnClickListener(this);
		
		Button btnBack = (Button) view.findViewById(R.id.btn_back);
		
		// In bind mode the activation tip text is hidden; otherwise it keeps its layout
		// visibility.
		if(mNeedBind) {
		    mTxtHelpContent = (TextView) view.findViewById(R.id.txt_tip_activation);
		    mTxtHelpContent.setVisibility(View.GONE);
		}
		
		mLoginAccount = (EditText) view.findViewById(R.id.et_login_account);
		mLoginPassword = (EditText) view.findViewById(R.id.et_login_password);
		mButtonLogDel1 = (Button) view.findViewById(R.id.btn_login_del1);
		mButtonLogDel2 = (Button) view.findViewById(R.id.btn_login_del2);
		mPattern1 = Pattern.compile("1[3|5|7|8|][0-9]{9}");
		mPattern2 = Pattern.compile(".+@.+\\.[a-z]+");
		btnBack.setOnClickListener(this);
		mButtonLogDel1.setOnClickListener(this);
		mButtonLogDel2.setOnClickListener(this);
		mLoginAccount.setOnFocusChangeListener(this);
		mLoginPassword.setOnFocusChangeListener(this);
		mButtonLogin = (Button) view.findViewById(R.id.btn_login);
		mTextViewForgetPassword = (TextView) view.findViewById(R.id.tv_forget_password);
		mLoginAccount.addTextChangedListener(new LoginTextChangedListener(LOGIN_ACCOUNT));
		mLoginPassword.addTextChangedListener(new LoginTextChangedListener(LOGIN_PASSWORD));
		mButtonLogin.setOnClickListener(this);
		mTextViewForgetPassword.setOnClickListener(this);
		// Both fields start empty, so mLoginCount is 0 and the button stays disabled at 0.4 alpha
		// until the text watchers set both bits.
		mButtonLogin.setEnabled(false);
		mButtonLogin.setAlpha(0.4f);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ActivationActivity or this cast throws ClassCastException.
		mContext = (ActivationActivity) activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		// Closes any loading or tip dialog shown through the host so it does not outlive this
		// view.
		if (mContext != null) {
			mContext.dismissDialog();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭当前登陆
		case R.id.btn_back:
			getFragmentManager().popBackStack();
			break;
		// 清空account内容
		case R.id.btn_login_del1:
			setDelButtonGone(mLoginAccount, mButtonLogDel1);
			break;
		// 清空password内容
		case R.id.btn_login_del2:
			setDelButtonGone(mLoginPassword, mButtonLogDel2);
			break;
		// 忘记密码
		case R.id.tv_forget_password:
			mContext.showPasswordFindDialog();
			break;
		// 登录
		case R.id.btn_login:
			// The account must fully match either pattern, then the password length must be 6 to
			// 16 inclusive; e.g. a 5-character password fails the inner check and shows
			// psw_len_wrong. On failure getEditFocus clears the rejected field, which through the
			// text watcher also disables the login button again.
			if (mPattern1.matcher(getEditTextString(mLoginAccount)).matches() || mPattern2.matcher(getEditTextString(mLoginAccount)).matches()) {
				if (getEditTextString(mLoginPassword).length() >= 6 && getEditTextString(mLoginPassword).length() <= 16) {
					userLogin(new String[] { getEditTextString(mLoginAccount), getEditTextString(mLoginPassword) });
				} else {
				    mContext.showTipDialog(R.string.psw_len_wrong);
					getEditFocus(mLoginPassword);
				}
			} else {
			    mContext.showTipDialog(R.string.email_phone_format_error);
				getEditFocus(mLoginAccount);
			}
			break;
		// qq登陆
		case R.id.iv_login_qq:
			// authorize starts the ShareSDK flow; its outcome arrives later in onComplete,
			// onCancel or onError.
			authorize(new QQ(mContext));
			mContext.showTipDialog("QQ登录");
			break;
		// 新浪微博登陆
		case R.id.iv_login_sina_weibo:
			authorize(new SinaWeibo(mContext));
			mContext.showTipDialog("微博登录");
			ShareSDK.removeCookieOnAuthorize(true);
			break;
		}
	}
	
	/**
	 * 发送用户信息并进行登录
	 *
	 * @param strings
	 */
	private void userLogin(final String[] strings) {
		// A null result from checkNetwork is treated as no connection and only a tip is shown;
		// otherwise the loading dialog stays up until a later callback replaces or dismisses it.
		if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
			mContext.showLoading(R.string.logining_message);
			// The request runs off the UI thread; its User, possibly null, is handed back to
			// mHandler with what set to USER_LOGIN.
			new Thread(new Runnable() {

				@Override
				public void run() {
					User user = ConnectServerFacade.getInstance().uploadUserLoginInfo(strings);
					Message msg = Message.obtain();
					msg.obj = user;
					msg.what = USER_LOGIN;
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
		    mContext.showTipDialog(R.string.network_error);
		}
	}

	/**
	 * 监听编辑框获取焦点与失去焦点 设置显示Button的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		switch (v.getId()) {
		case R.id.et_login_account:
			setDelButtonStatus(hasfocus, getEditTextString(mLoginAccount), mButtonLogDel1);
			break;
		case R.id.et_login_password:
			setDelButtonStatus(hasfocus, getEditTextString(mLoginPassword), mButtonLogDel2);
			break;
		}
	}

	/**
	 * 设置焦点框变化后的状态
	 *
	 * @param hasfocus
	 * @param string
	 * @param button
	 */
	private void setDelButtonStatus(boolean hasfocus, String string, Button button) {
		// The clear button shows only while the field is focused and non-empty; losing focus
		// always hides it.
		if (hasfocus && !TextUtils.isEmpty(string)) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置按钮隐藏
	 *
	 * @param edittext
	 * @param button
	 */
	private void setDelButtonGone(EditText edittext, Button button) {
		// Clearing the text fires onTextChanged with empty input, which drops this field's bit
		// from mLoginCount and disables the login button.
		edittext.setText("");
		button.setVisibility(View.GONE);
	}

	/**
	 * 获取EditText的内容
	 *
	 * @param edittext
	 * @return
	 */
	private String getEditTextString(EditText edittext) {
		return edittext.getText().toString();
	}

	/**
	 * 获取编辑框焦点
	 *
	 * @param edittext
	 */
	private void getEditFocus(EditText edittext) {
		// Same clearing side effect as setDelButtonGone, then the cursor moves here so the user
		// can retype the rejected value.
		edittext.setText("");
		edittext.requestFocus();
	}

	/**
	 * TextChangeListener
	 *
	 */
	class LoginTextChangedListener implements TextWatcher {

		/**
		 * Which field this watcher serves, LOGIN_ACCOUNT or LOGIN_PASSWORD; any other value leaves
		 * mLoginCount untouched.
		 */
		private int mType = 0;

		public LoginTextChangedListener(int type) {
			this.mType = type;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (mType) {
			case LOGIN_ACCOUNT:
				if (!TextUtils.isEmpty(s)) {
					mButtonLogDel1.setVisibility(View.VISIBLE);
					// Example: typing in the account sets bit 1 (count 1); typing a password then
					// sets bit 2 (count 3); clearing the account subtracts 1 (count 2).
					mLoginCount = mLoginCount | LOGIN_ACCOUNT;
				} else {
					mButtonLogDel1.setVisibility(View.GONE);
					// Subtracting only when the bit is set keeps repeated empty events from
					// pushing the count below zero or clearing the other field's bit.
					if ((mLoginCount & LOGIN_ACCOUNT) == LOGIN_ACCOUNT)
						mLoginCount = (mLoginCount - LOGIN_ACCOUNT);
				}
				break;
			case LOGIN_PASSWORD:
				if (!TextUtils.isEmpty(s)) {
					mButtonLogDel2.setVisibility(View.VISIBLE);
					mLoginCount = mLoginCount | LOGIN_PASSWORD;
				} else {
					mButtonLogDel2.setVisibility(View.GONE);
					if ((mLoginCount & LOGIN_PASSWORD) == LOGIN_PASSWORD)
						mLoginCount = (mLoginCount - LOGIN_PASSWORD);
				}
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each edit of either field; only the value 3, both fields non-empty,
			// enables the button at 0.8 alpha.
			if (mLoginCount == LOGIN_ENABLED) {
				mButtonLogin.setEnabled(true);
				mButtonLogin.setAlpha(0.8f);
			} else {
				mButtonLogin.setEnabled(false);
				mButtonLogin.setAlpha(0.4f);
			}
		}
	}
	
    /**
     * 检查绘本激活状态请求返回是否正确
     *
     * @param bookActivation
     */
    @Override
    public void onAccessBookActivatedStateCompleted(BookActivation bookActivation) {
        // Receives the result of checkBookActivatedState, which mHandler starts when binding is
        // not needed; a null result only dismisses the loading dialog.
        if(bookActivation != null) {
            switch (bookActivation.getActivatState()) {
                case 0:
                    // State 0 work runs on the UI thread: the record is saved, stored activations
                    // of users other than mUserID are removed, then the toast shows; closing the
                    // toast returns RESULT_OK and finishes the host.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 激活成功
                            // 保存激活信息到DB
                            DBActivationManager.getInstance().saveBookActivation(mContext, bookActivation);
                            //清空该设备上以前绑定的其他用户Id
                            DBActivationManager.getInstance().clearActivationExceptUserID(mContext, mUserID);
                            mContext.dismissDialog();
                            Dialog dialog = MethodUtil.getInstance().showToast(mContext,getString(R.string.activate_suc));
                            // 退出该界面，返回listFragment,激活该绘本的阅读按钮
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Intent intent = new Intent();
                                    mContext.setResult(Activity.RESULT_OK, intent);
                                    mContext.finish();
                                }
                            });
                        }
                    });
                    break;
                case 201000:
                    // 该激活码已绑定其他用户
                    mContext.dismissDialog();
                    // The host is finished without calling setResult once the 3000 ms toast is
                    // dismissed, so the caller does not receive RESULT_OK.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog dialog = MethodUtil.getInstance().showToast(mContext,
                                    getString(R.string.code_bind_by_others), 3000L);

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mContext.finish();
                                }
                            });
                        }
                    });

                    break;
                default:
                    // Any other state only closes the loading dialog and leaves the form open.
                    mContext.dismissDialog();
                    break;
            }
        } else {
            // 网络异常
            mContext.dismissDialog();
        }
    }

    /**
     * 检查绘本激活状态请求失败
     *
     * @param msg
     */
    @Override
    public void onAccessBookActivatedStateFailed(String msg) {
        // isAdded keeps this from showing a dialog after the fragment has left its activity.
        if (this.isAdded()) {
            mContext.showTipDialog(R.string.network_error);
        }
    }

    /**
     * 激活绘本
     *
     * @param data
     */
    @Override
    public void onAccessActivateBookCompleted(ArrayList<BookActivation> data) {
        // Receives the result of activateBook; when the fragment is detached nothing is touched,
        // not even the loading dialog.
        if (this.isAdded()) {
            if(data != null && data.size() > 0) {
                // 激活用户的全部激活信息：在线＋离线数据 保存到local DB，
                DBActivationManager.getInstance().saveBookActivationList(mContext, data);
                // Every returned record is saved first, then the loop picks the first one whose
                // GUID equals the host's current book; if none matches, only the dismiss at the
                // end runs.
                BookActivation curBooklActivation = null;
                for (BookActivation bookActivation : data) {
                    String bookGUID = mContext.getBookGUID();
                    if (bookGUID.equals(bookActivation.getBookGUID())) {
                        // 找到当前绘本的激活信息
                        curBooklActivation = bookActivation;
                        break;
                    }
                }
                if (curBooklActivation != null) {
                    switch (curBooklActivation.getActivatState()) {
                        case 0:
                            // 激活成功
                            //清空该设备上以前绑定的其他用户Id
                            DBActivationManager.getInstance().clearActivationExceptUserID(mContext, mUserID);
                            // The record was already saved with the whole list above, so unlike
                            // the state-check path only other users' bindings are cleared here.
                            mContext.dismissDialog();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialog dialog = MethodUtil.getInstance().showToast(mContext,
                                            getString(R.string.activate_suc));
                                    // 退出该界面，返回listFragment,激活该绘本的阅读按钮
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Intent intent = new Intent();
                                            mContext.setResult(Activity.RESULT_OK, intent);
                                            mContext.finish();
                                        }
                                    });
                                }
                            });
                            break;
                        // 201001 and 201004 show the same message; each error case finishes the
                        // host after its 3000 ms toast without setting RESULT_OK, and any unlisted
                        // state leaves the form open.
                        case 201001:
                            // 该激活码已绑定其他用户
                            mContext.dismissDialog();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialog dialog = MethodUtil.getInstance().showToast(mContext,
                                            getString(R.string.code_bind_by_others), 3000L);

                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mContext.finish();
                                        }
                                    });
                                }
                            });
                            break;
                        case 201002:
                            // 该激活码激活次数超限,不能再激活该绘本
                            mContext.dismissDialog();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialog dialog = MethodUtil.getInstance().showToast(mContext,
                                            getString(R.string.num_limit), 3000L);

                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mContext.finish();
                                        }
                                    });

                                }
                            });
                            break;
                        case 201004:
                            // 该激活码已绑定其他用户
                            mContext.dismissDialog();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialog dialog = MethodUtil.getInstance().showToast(mContext,
                                            getString(R.string.code_bind_by_others), 3000L);
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mContext.finish();
                                        }
                                    });
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
            // Runs for every outcome, including empty data or no matching book, so the loading
            // dialog does not stay open after this callback.
            mContext.dismissDialog();
        }
    }

    /**
     * 激活绘本请求失败
     *
     * @param msg
     */
    @Override
    public void onAccessActivateBookFailed(String msg) {
        if (this.isAdded()) {
            mContext.showTipDialog(R.string.network_error);
        }
    }

    /**
     * qq与微博授权
     *
     * @param plat
     */
    private void authorize(Platform plat) {
        // An already valid account is removed first so the stored one is not reused and a fresh
        // authorization takes place.
        if (plat.isValid()) {
            plat.removeAccount();
        }
        // This fragment receives the result through onComplete, onCancel or onError.
        plat.setPlatformActionListener(this);
        // 关闭SSO授权
        plat.SSOSetting(true);
        plat.showUser(null);
        mContext.showTipDialog(mContext.getString(R.string.logining_message));
    }
    
    /**
     * 授权取消
     *
     * @param plat
     * @param action
     */
    @Override
    public void onCancel(Platform plat, int action) {
       // Only the dialog is closed; the form stays usable for another attempt.
       mContext.dismissDialog();
    }

    /**
     * 授权成功
     *
     * @param plat
     * @param action
     * @param hashMap
     */
    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> hashMap) {
        PlatformDb platDB = plat.getDb();
        // Each branch stores name, gender and icon in list before calling LoginOtherWay, an order
        // mHandler relies on because it reads list.get(0). Any other platform name does nothing.
        if(plat.getName() == QQ.NAME) {
            saveLoginOtherUserInfo(platDB);
            // Array order is user id, user name, gender as "1" or "0", icon; LoginOtherWay
            // reorders it for the server.
            LoginOtherWay(QQ_LOGIN, new String[]{platDB.getUserId(), platDB.getUserName(), convertIntoInt(platDB.getUserGender()), platDB.getUserIcon()});
        } else if(plat.getName() == SinaWeibo.NAME) {
            saveLoginOtherUserInfo(platDB);
            LoginOtherWay(WB_LOGIN, new String[]{platDB.getUserId(), platDB.getUserName(), convertIntoInt(platDB.getUserGender()), platDB.getUserIcon()});
        }
    }

    /**
     * 授权失败
     *
     * @param plat
     * @param action
     * @param t
     */
    @Override
    public void onError(Platform plat, int action, Throwable t) {
        mContext.showTipDialog(R.string.login_failed);
    }

    /**
     * 保存用户的信息
     *
     * @param platDB
     */
    public void saveLoginOtherUserInfo(PlatformDb platDB) {
        // list holds at most one entry: it is cleared before each add, so a later authorization
        // replaces the earlier platform's profile.
        Map<String, String> hashMapUserInfo = new HashMap<String, String>();
        hashMapUserInfo.put("name",platDB.getUserName());
        hashMapUserInfo.put("gender", platDB.getUserGender());
        hashMapUserInfo.put("userIcon", platDB.getUserIcon());
        list.clear();
        list.add(hashMapUserInfo);
    }

    /**
     * 将String性别类型转换成Int类型
     *
     * @param gender
     * @return
     */
    private String convertIntoInt(String gender) {
        // "m" maps to "1"; any other value, including null, empty or "f", maps to "0".
        if(!TextUtils.isEmpty(gender) && gender.equals("m")) {
            return "1";
        }
        return "0";
    }
	
	/**
	 * QQ与微博登陆接口
	 *
	 * @param strings
	 */
	private void LoginOtherWay(final int loginType,final String[] strings) {
		if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The source tag is "WB" only for WB_LOGIN and "QQ" for any other type; the
					// sent array is id, source, name, gender, icon, e.g. {uid, "QQ", name, "1",
					// iconUrl}.
					String loginSource = "QQ";
					if(loginType == WB_LOGIN) {
						loginSource = "WB";
					}
					User user = ServerUserManager.getInstance().loginOther(
							new String[]{strings[0], loginSource, strings[1],strings[2], strings[3]});
					Message msg = Message.obtain();
					msg.obj = user;
					// loginType becomes msg.what, which picks the QQ_LOGIN or WB_LOGIN case in
					// mHandler.
					msg.what = loginType;
					mHandler.sendMessage(msg);
				}
			}).start();

		} else {
		    mContext.showTipDialog(mContext.getString(R.string.network_error));
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment; both login threads post here so results are handled on that thread,
	 * not on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				User user = (User) msg.obj;
				if (user != null) {
					// A positive back code is a server-side failure whose message is shown as is;
					// zero or below counts as success.
					if (user.getUserBackCode() > 0) {
					    mContext.showTipDialog(user.getErrorMsg());
					} else {
						// 记录登录前的userID
						mOldUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
						// mOldUserID is read before logout() runs further down, so it holds the
						// login that existed before this one.
						MXRDBManager mMXRDBManager = MXRDBManager.getInstance(mContext);
						// 用户账号金币处理
						int hotPointCount = DBUserCoinManager.getInstance().getOfflineHotPoint(mContext);

						// Example: a server total of 100 and 12 offline points give 112, which is
						// uploaded, and the offline count is reset so it is not added again on a
						// later login.
						if (hotPointCount > 0) {
							user.setHotPointCount(user.getHotPointCount() + hotPointCount);
							// 该用户在未登录状态下，所得到的金币数量 在服务器做更新
							uploadUserHointPoint(user.getUserID(), user.getHotPointCount());
							// 置空未登录，未上传到服务器的离线金币数
							DBUserCoinManager.getInstance().clearHotPointCount(mContext);
						}
						// logout runs before saveUser, so the new user is stored after the
						// previous login is cleared.
						mMXRDBManager.logout();
						// 是否登录
						user.setLogin(true);	
						
						//区分账号密码登陆与第三方的登陆变换
						switch (msg.what) {
						case USER_LOGIN:
							// Account and password are read from the fields when the message is
							// handled, not taken from the values that were sent.
							user.setAccount(getEditTextString(mLoginAccount));
							user.setPsw(getEditTextString(mLoginPassword));
							if (TextUtils.isEmpty(user.getImagePath())) {
								// 没有头像路径时默认为login
								user.setImagePath("login");
							}
							break;
						case QQ_LOGIN:
							// Reads the profile saved by saveLoginOtherUserInfo; an image path
							// returned by the server takes priority over the platform icon.
							HashMap<String,String> mUser = (HashMap<String, String>) list.get(0);
							user.setName(mUser.get("name"));
							if (TextUtils.isEmpty(user.getImagePath())) {
								// 没有头像路径时使用第三方平台的头像
								user.setImagePath(mUser.get("userIcon"));
							}
							break;
						case WB_LOGIN:
							HashMap<String,String> mUser2 = (HashMap<String, String>) list.get(0);
							user.setName(mUser2.get("name"));
							if (TextUtils.isEmpty(user.getImagePath())) {
								// 没有头像路径时使用第三方平台的头像
								user.setImagePath(mUser2.get("userIcon"));
							}
							break;
						}
						
						// 保存用户数据到本地数据库
						mMXRDBManager.saveUser(user);
						((MainApplication) mContext.getApplication()).setUserChanged(true);
						
                        /*
                         * 用户登录成功，处理激活码：
                         * 1. 如果需要采用激活码激活，则重置激活码所对应的userID，并且在服务器端再次激活
                         * 2. 如果不需要采用激活码激活，则查询服务器端对应用户的激活信息，并刷新本地数据库
                         */
						mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
						// mUserID is read back from the database after saveUser rather than taken
						// from the User object.
						mDeviceID = mContext.getDeviceID();
						// 当前绘本的bookGUID
						String curBookGUID = mContext.getBookGUID();
						// Bind mode: local activation records stored under user id 0 are moved to
						// the new user and this device; the record for the current book gets the
						// host's activation code, and if there is none a new record is appended,
						// so the request always includes the current book.
						if(mNeedBind) {
							String curActivationCode = mContext.getActivationCode();
							// 有激活码需要激活
							// 将激活码所对应的激活信息绑定到当前登录用户
							ArrayList<BookActivation> listBookActivation = DBActivationManager.getInstance()
									.getBookActivationListByUserID(mContext, 0);
							boolean isCurBookExist = false;
							if (listBookActivation != null && listBookActivation.size() > 0) {
								for (BookActivation bookActivation : listBookActivation) {
									bookActivation.setUserID(mUserID);
									bookActivation.setDeviceID(mDeviceID);
									// 如果存在激活码对应的当前绘本，则替换激活码
									if(bookActivation.getBookGUID().equals(curBookGUID)) {
										bookActivation.setActivationCode(curActivationCode);
										// 标记当前绘本已存在
										isCurBookExist = true;
									}
								}
							} else if(listBookActivation == null) {
								// A null list becomes empty so the current book's record can still
								// be added; an empty non-null list falls through unchanged.
								listBookActivation = new ArrayList<BookActivation>();
							}
							// 当前绘本未被激活
							if(!isCurBookExist) {
								BookActivation bookActivation = new BookActivation();
								bookActivation.setUserID(mUserID);
								bookActivation.setDeviceID(mDeviceID);
								bookActivation.setActivationCode(curActivationCode);
								bookActivation.setBookGUID(curBookGUID);
								listBookActivation.add(bookActivation);
							}
							// 发起激活请求
							ServerActivationManager.getInstance().activateBook(mUserID, mDeviceID,
									listBookActivation, FragLoginActivation.this);
						} else {
							// 不需要激活，发起激活状态检查请求，不需进行激活操作
							ServerActivationManager.getInstance().checkBookActivatedState(mUserID, mDeviceID,
									curBookGUID, FragLoginActivation.this);
						}
					}
				} else {
				    mContext.showTipDialog(R.string.newwork_exception);
				}
			}
		}
	};
	
	/**
	 * 往服务器上传用户的金币数
	 */
	private void uploadUserHointPoint(final int userID, final int userHotPoint) {
		// 服务器数据要进行更新
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Hot points are sent divided by five with integer division, e.g. 112 becomes 22
				// and 4 becomes 0; no result is read back from this call.
				ConnectServerFacade.getInstance().ranking(MethodUtil.getInstance().getUUID(mContext), String.valueOf(userID), userHotPoint / 5);
			}
		}).start();
	}

}
