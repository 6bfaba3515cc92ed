/*
 * Runs the email sign-up and QQ or Sina Weibo sign-in screen inside ActivationActivity, then binds
 * the book activation code the activity holds to the resulting account. Text watchers keep a bit
 * set of which of the four fields hold text, and the register button is enabled only when all four
 * do. A register click checks the input, then a worker thread calls the server; the third-party
 * path goes authorize, onComplete, LoginOtherWay. Both paths post a User to mHandler, which logs
 * the user in locally, builds the activation list and calls ServerActivationManager.activateBook
 * with this fragment as listener. onAccessActivateBookCompleted then shows the outcome and
 * finishes the host activity.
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
 * 书籍激活页面注册
 */
public class FragRegisterActivation extends Fragment implements View.OnClickListener,
        View.OnFocusChangeListener,ServerActivationManager.IServerActivateBookListener,PlatformActionListener {

    public static String TAG = "FragLoginActivation";

    /**
     * Host activity, set in onAttach by a cast. Every tip, loading dialog, book GUID, activation
     * code and device ID comes from it, so the fragment must be attached to an ActivationActivity.
     */
    private ActivationActivity mContext = null;

    // 昵称
    private EditText mEditTextRegisterNickName = null;

    // 注册邮箱
    private EditText mEditTextRegisterAccount = null;

    // 注册密码
    private EditText mEditTextRegisterPassword = null;

    // 确认密码
    private EditText mEditTextConfirmPassword = null;

    /**
     * Clear buttons: Del1 goes with the email field, Del2 with the password, Del3 with the
     * nickname and Del4 with the confirmation. The numbers do not follow the field order used
     * elsewhere.
     */
    private Button mButtonRegDel1 = null;

    private Button mButtonRegDel2 = null;

    private Button mButtonRegDel3 = null;

    private Button mButtonRegDel4 = null;

    // 用户注册按钮
    private Button mButtonRegister = null;

    private Pattern mPattern = null;

    /**
     * Bit set built from the four flags below. onTextChanged sets or clears a field's bit, and
     * afterTextChanged compares the total with REGISTER_ENABLED.
     */
    private int mRegisterCount = 0;

    private final int REGISTER_ACCOUNT = 1;

    private final int REGISTER_PASSWORD = 1 << 1; // 2

    private final int REGISTER_CONFIRM_PASSWORD = 1 << 2; // 4

    private final int REGISTER_NICKNAME = 1 << 3; // 8

    /**
     * All four bits together, 1|2|4|8 = 15, so the button turns on only when every field holds
     * text.
     */
    private final int REGISTER_ENABLED = 15;

    private ImageView mImageViewRegisterQQ = null;

    private ImageView mImageViewRegisterSinaWeibo = null;

    /**
     * Login user ID read back from the local database after saveUser.
     * onAccessActivateBookCompleted uses it to keep only this user's activation records.
     */
    private int mUserID = 0;

    private String mDeviceID = null;

    /**
     * Factory. Storing the bundle with setArguments lets the framework hand it back when it
     * recreates the fragment.
     */
    public static FragRegisterActivation getInstance(Bundle bundle) {

        FragRegisterActivation fragRegisterActivation = new FragRegisterActivation();
        fragRegisterActivation.setArguments(bundle);
        return fragRegisterActivation;
    }

    /**
     * Inflates the layout and rewires every listener through initRegister each time a view is
     * created, so the field references always point at the current view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register_activation, container, false);
        initRegister(view);
        return view;
    }

    /**
     * Attaching to any activity other than ActivationActivity throws ClassCastException at this
     * cast.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mContext = (ActivationActivity) activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    // 初始化注册控件
    private void initRegister(View rootView) {

        // Looks up every view and attaches the listeners. The register button starts disabled at
        // 0.4 alpha because mRegisterCount is still 0 and no watcher has fired yet.
        mImageViewRegisterQQ = (ImageView) rootView.findViewById(R.id.iv_register_qq);
        mImageViewRegisterSinaWeibo = (ImageView) rootView.findViewById(R.id.iv_register_sina_weibo);

        mImageViewRegisterQQ.setOnClickListener(this);
        mImageViewRegisterSinaWeibo.setOnClickListener(this);

        // 返回
        Button btnBack = (Button) rootView.findViewById(R.id.btn_back);

        // 昵称
        mEditTextRegisterNickName = (EditText) rootView.findViewById(R.id.et_nick_name);

        // 邮箱
        mEditTextRegisterAccount = (EditText) rootView.findViewById(R.id.et_register_account);

        // 密码
        mEditTextRegisterPassword = (EditText) rootView.findViewById(R.id.et_register_password);

        // 确认密码
        mEditTextConfirmPassword = (EditText) rootView.findViewById(R.id.et_register_confirm_password);

        // 输入删除按钮
        mButtonRegDel1 = (Button) rootView.findViewById(R.id.btn_register_del1);
        mButtonRegDel2 = (Button) rootView.findViewById(R.id.btn_register_del2);
        mButtonRegDel3 = (Button) rootView.findViewById(R.id.btn_register_del3);
        mButtonRegDel4 = (Button) rootView.findViewById(R.id.btn_register_del4);

        // 注册删除按钮事件
        mButtonRegDel1.setOnClickListener(this);
        mButtonRegDel2.setOnClickListener(this);
        mButtonRegDel3.setOnClickListener(this);
        mButtonRegDel4.setOnClickListener(this);

        // 验证电子邮箱格式
        String strPattern = ".+@.+\\.[a-z]+";
        mPattern = Pattern.compile(strPattern);

        // 注册按钮
        mButtonRegister = (Button) rootView.findViewById(R.id.btn_register);

        // 注册输入框输入监听器
        mEditTextRegisterNickName.addTextChangedListener(new RegisterTextChangedListener(REGISTER_NICKNAME));
        // Each watcher carries its own flag, so onTextChanged knows which bit of mRegisterCount to
        // change.
        mEditTextRegisterAccount.addTextChangedListener(new RegisterTextChangedListener(REGISTER_ACCOUNT));
        mEditTextRegisterPassword.addTextChangedListener(new RegisterTextChangedListener(REGISTER_PASSWORD));
        mEditTextConfirmPassword.addTextChangedListener(new RegisterTextChangedListener(REGISTER_CONFIRM_PASSWORD));

        // 注册输入框焦点监听器
        mEditTextRegisterNickName.setOnFocusChangeListener(this);
        mEditTextRegisterAccount.setOnFocusChangeListener(this);
        mEditTextRegisterPassword.setOnFocusChangeListener(this);
        mEditTextConfirmPassword.setOnFocusChangeListener(this);

        // 注册返回按钮的监听
        btnBack.setOnClickListener(this);

        // 注册用户注册按钮的监听
        mButtonRegister.setOnClickListener(this);
        // Same disabled look that afterTextChanged applies, so the button stays this way until all
        // four fields hold text.
        mButtonRegister.setAlpha(0.4f);
        mButtonRegister.setEnabled(false);
    }

    /**
     * Shows a field's clear button only while that field has focus and holds text. Leaving a field
     * hides its button even when text remains.
     */
    @Override
    public void onFocusChange(View view, boolean hasfocus) {

        switch (view.getId()) {
        case R.id.et_nick_name:
            setDelButtonStatus(hasfocus, getEditTextString(mEditTextRegisterNickName), mButtonRegDel3);
            break;
        case R.id.et_register_account:
            setDelButtonStatus(hasfocus, getEditTextString(mEditTextRegisterAccount), mButtonRegDel1);
            break;
        case R.id.et_register_password:
            setDelButtonStatus(hasfocus, getEditTextString(mEditTextRegisterPassword), mButtonRegDel2);
            break;
        case R.id.et_register_confirm_password:
            setDelButtonStatus(hasfocus, getEditTextString(mEditTextConfirmPassword), mButtonRegDel4);
            break;
        default:
            break;
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both hide the button.
     */
    private void setDelButtonStatus(boolean hasfocus, String text, Button button) {

        if (hasfocus && !TextUtils.isEmpty(text)) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the view ID. The register branch runs four checks in order and stops at the
     * first failure, showing its tip and, for all but the mismatch check, moving focus to the
     * field at fault.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.btn_back:
            // 返回到书籍激活界面
            getFragmentManager().popBackStack();
            break;
        case R.id.btn_register_del3:
            // 删除昵称
            setDelButtonGone(mEditTextRegisterNickName, mButtonRegDel3);
            break;
        case R.id.btn_register_del1:
            // 删除邮箱
            setDelButtonGone(mEditTextRegisterAccount, mButtonRegDel1);
            break;
        case R.id.btn_register_del2:
            // 删除密码
            setDelButtonGone(mEditTextRegisterPassword, mButtonRegDel2);
            break;
        case R.id.btn_register_del4:
            // 删除确认的密码
            setDelButtonGone(mEditTextConfirmPassword, mButtonRegDel4);
            break;
        // The nickname passes at 2 to 24 characters inclusive, counted in UTF-16 units: one
        // character fails and 24 pass.
        case R.id.btn_register:
            // 注册
            if (getEditTextString(mEditTextRegisterNickName).length() < 2
                    || getEditTextString(mEditTextRegisterNickName).length() > 24) {
                mContext.showTipDialog(mContext.getResources().getString(
                        R.string.nick_name_format_error));
                getEditFocus(mEditTextRegisterNickName);
                break;
            }

            // 邮箱错误
            if (!mPattern.matcher(getEditTextString(mEditTextRegisterAccount)).matches()) {
                mContext.showTipDialog(mContext.getResources().getString(
                        R.string.email_format_error));
                getEditFocus(mEditTextRegisterAccount);
                break;
            }

            // 密码长度错误
            if (getEditTextString(mEditTextRegisterPassword).length() < 6
                    || getEditTextString(mEditTextRegisterPassword).length() > 16) {
                // The password must be 6 to 16 characters inclusive, so a length of 5 or 17 shows
                // psw_len_wrong.
                mContext.showTipDialog(mContext.getResources().getString(R.string.psw_len_wrong));
                getEditFocus(mEditTextRegisterPassword);
                break;
            }

            // 两次输入密码不相同
            if (!getEditTextString(mEditTextRegisterPassword).equals(
                    getEditTextString(mEditTextConfirmPassword))) {
                // Unlike the checks above, this one leaves the focus where it is.
                mContext.showTipDialog(getResources().getString(R.string.password_not_same));
                break;
            }
            // The server array is the email, the fixed values "1" and "2010-01-01", then the
            // password. The nickname is not sent; the handler sets it on the returned User.
            userRegister(new String[] { getEditTextString(mEditTextRegisterAccount), "1",
                    "2010-01-01", getEditTextString(mEditTextRegisterPassword) });
            break;

        // A non-null result from checkNetwork counts as online. Otherwise only network_error is
        // shown and no authorization starts.
        case R.id.iv_register_qq:
            // QQ授权登录
            if(ConnectServerFacade.getInstance().checkNetwork(mContext)!=null){
            authorize(new QQ(mContext));
            // The tip appears as soon as authorize returns; the login result arrives later through
            // onComplete.
            mContext.showTipDialog("QQ登录");
            }else{
                mContext.showTipDialog(getString(R.string.network_error));
            }
            break;

        case R.id.iv_register_sina_weibo:
            // 微博授权登录
            if(ConnectServerFacade.getInstance().checkNetwork(mContext)!=null){
                authorize(new SinaWeibo(mContext));
                mContext.showTipDialog("微博登录");
                ShareSDK.removeCookieOnAuthorize(true);
            }else{
                mContext.showTipDialog(getString(R.string.network_error));
            }
          break;
        default:
            break;
        }
    }

    /**
     * Receives the results of both the registration and the third-party login threads. Built with
     * the no-argument constructor, it runs on the looper of the thread that created the fragment,
     * so the work below runs there and not on the worker. A null User shows network_ill, a
     * positive back code shows the server's message, and anything else logs the user in and starts
     * activation.
     */
    private Handler mHandler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {
            User user=null;
            // 返回的用户为null时视为网络异常
            if(msg!=null){
            user = (User) msg.obj;
            if(user!=null){
                
                // A back code of zero or below counts as success.
                if(user.getUserBackCode()>0){
                    mContext.showTipDialog(user.getErrorMsg());
                }else{
            MXRDBManager dbDreamManager = MXRDBManager.getInstance(mContext);
            // 获取离线热点值
            int size = DBUserCoinManager.getInstance().getOfflineHotPoint(mContext);
            // Offline hot points are added before saving. For example, 40 from the server plus 10
            // offline gives 50; that total is uploaded and the offline counter is cleared so the
            // same points are not counted twice.
            if (size > 0) {
                int hotcount = user.getHotPointCount();
                hotcount += size;
                user.setHotPointCount(hotcount);
                uploadUserHointPoint(user.getUserID(), user.getHotPointCount());
                DBUserCoinManager.getInstance().clearHotPointCount(mContext);
            }

            // Logs out any previous local user before the new one is saved with its login flag
            // set.
            dbDreamManager.logout();
            user.setLogin(true);

            // Registration copies the name, account and password from the form, since only the
            // email and password went to the server. Third-party logins take the name, and the
            // icon if the server sent none, from the latest profile in list.
            switch(msg.what){
            case USER_REGISTER:
                mContext.showTipDialog(mContext.getString(R.string.register_succeed_message));
                user.setName(getEditTextString(mEditTextRegisterNickName));
                user.setAccount(getEditTextString(mEditTextRegisterAccount));
                user.setPsw(getEditTextString(mEditTextRegisterPassword));
                user.setImagePath("register");
                break;
            case QQ_LOGIN:
            case WB_LOGIN:
                // The last map is the one added by the most recent onComplete; earlier entries are
                // ignored.
                HashMap<String, String> map=(HashMap) list.get(list.size() - 1);
                user.setName(map.get("name"));
                if(TextUtils.isEmpty(user.getImagePath())){
                user.setImagePath(map.get("userIcon"));
                }
                break;
            }

            // 用户信息存储到本地
            dbDreamManager.saveUser(user);

            ((MainApplication) mContext.getApplication()).setUserChanged(true);
            // Read from the database instead of the User object, so it matches what saveUser
            // stored.
            mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
            mDeviceID = mContext.getDeviceID();
            String bookGUID = mContext.getBookGUID();
            String activationCode = mContext.getActivationCode();

            // Every stored record under user ID 0 is moved to the new user and this device. The
            // record for the current book also takes the code just entered.
            ArrayList<BookActivation> listActivation = DBActivationManager.getInstance().getBookActivationListByUserID(mContext, 0);
            boolean isAdded = false;

            if (listActivation != null && listActivation.size() > 0) {
                for (BookActivation activation : listActivation) {
                    activation.setUserID(mUserID);
                    activation.setDeviceID(mDeviceID);

                    String bookGuid = activation.getBookGUID();
                    if (bookGuid.equals(bookGUID)) {
                        activation.setActivationCode(activationCode);
                        isAdded = true;
                    }
                }
            } else if (listActivation == null) {
                listActivation = new ArrayList<BookActivation>();
            }

            // When no stored record matched the current book, one is appended, so the list sent
            // always covers it. For example, stored books A and B with current book C give three
            // entries.
            if (!isAdded) {
                BookActivation activation = new BookActivation();
                activation.setUserID(mUserID);
                activation.setDeviceID(mDeviceID);
                activation.setActivationCode(activationCode);
                activation.setBookGUID(bookGUID);

                listActivation.add(activation);
            }

            // The reply comes back through onAccessActivateBookCompleted or
            // onAccessActivateBookFailed on this fragment.
            ServerActivationManager.getInstance().activateBook(mUserID, mDeviceID, listActivation, FragRegisterActivation.this);
                  }
                
            }else{
                mContext.showTipDialog(mContext.getResources().getString(R.string.network_ill));
            }
          }
        }    
  }; 

    /**
     * Shows a loading dialog, then runs the blocking server call on a new thread and passes the
     * User, which may be null, to mHandler as USER_REGISTER. No thread starts when offline.
     */
    private void userRegister(final String[] strings) {
      // 判定网络状态
      if(ConnectServerFacade.getInstance().checkNetwork(mContext)!=null){
            mContext.showLoading(R.string.registering_message);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    User user = ConnectServerFacade.getInstance().uploadUserRegisterInfo(strings);
                        Message msg = Message.obtain();
                        msg.obj = user;
                        msg.what = USER_REGISTER;
                        mHandler.sendMessage(msg);
                }
            }).start();
        }else {
            mContext.showTipDialog(R.string.network_error);
        }
    }


    /**
     * Setting empty text also fires the field's watcher, which clears its bit and disables the
     * register button.
     */
    private void setDelButtonGone(EditText editText, Button button) {

        editText.setText("");
        button.setVisibility(View.GONE);
    }

    private String getEditTextString(EditText editText) {

        return editText.getText().toString();
    }

    private void getEditFocus(EditText editText) {

        editText.requestFocus();
    }

    /**
     * Saves the returned list locally, then finds the entry for the activity's current book. State
     * 0 removes the stored activations of other users and, once the success toast closes, finishes
     * with RESULT_OK. States 201001 and 201004 show code_bind_by_others and 201002 shows
     * num_limit, each passing 3000L, then finish without a result. The isAdded check skips
     * everything once the fragment is detached.
     */
    @Override
    public void onAccessActivateBookCompleted(ArrayList<BookActivation> listBookActivation) {

        if (isAdded()) {
            if (listBookActivation != null && listBookActivation.size() > 0) {
                DBActivationManager.getInstance().saveBookActivationList(mContext, listBookActivation);
                BookActivation activation = null;

                for (BookActivation temp : listBookActivation) {
                    String bookGUID = mContext.getBookGUID();
                    if (bookGUID.equals(temp.getBookGUID())) {
                        activation = temp;
                        break;
                    }
                }

                if (activation != null) {

                    switch (activation.getActivatState()) {
                    case 0:
                        // 激活成功
                        DBActivationManager.getInstance().clearActivationExceptUserID(mContext, mUserID);

                        mContext.dismissDialog();
                        // runOnUiThread puts the dialog work on the main thread, whichever thread
                        // delivers this callback.
                        mContext.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Dialog toastDialog = MethodUtil.getInstance().showToast(mContext,  getString(R.string.activate_suc));
                                toastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The intent is empty; the caller learns only RESULT_OK.
                                        Intent intent = new Intent();
                                        mContext.setResult(Activity.RESULT_OK, intent);
                                        mContext.finish();
                                    }
                                });  
                            }
                        });
                        break;
                    case 201001:
                        // 激活码已被他人绑定
                        mContext.dismissDialog();
                        mContext.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Dialog toastDialog = MethodUtil.getInstance().showToast(mContext, getString(R.string.code_bind_by_others), 3000L);
                                toastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mContext.finish();
                                    }
                                });  
                            }
                        });
                        break;
                    case 201002:
                        // 激活次数超限
                        mContext.dismissDialog();
                        mContext.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Dialog toastDialog = MethodUtil.getInstance().showToast(mContext, getString(R.string.num_limit), 3000L);
                                toastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mContext.finish();
                                    }
                                });  
                            }
                        });
                        
                        break;
                    case 201004:
                        // 激活码已被他人绑定
                        mContext.dismissDialog();
                        mContext.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Dialog toastDialog = MethodUtil.getInstance().showToast(mContext, getString(R.string.code_bind_by_others), 3000L);
                                toastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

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

            // Runs after every branch, including those that already dismissed. This closes the
            // dialog when the list is empty, no entry matches or the state is not handled.
            mContext.dismissDialog();
        }
    }

    @Override
    public void onAccessActivateBookFailed(String errMsg) {

        // The tip is shown only while the fragment is attached to its activity.
        if (isAdded()) {
            mContext.showTipDialog(R.string.network_error);
        }
    }
    
    //第三方登录相关
		private void authorize(Platform plat) {
			// Removes any stored authorization so the user is asked again, then registers this
			// fragment for the result, sets SSO as the comment below describes and requests the
			// profile. onComplete, onError or onCancel follows.
			if (plat.isValid()) {
				plat.removeAccount();
			}
			plat.setPlatformActionListener(this);
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(true);
			// 获取用户资料
			plat.showUser(null);
		}
		  
		/**
		 * Authorization errors give no feedback, and neither do cancellations below.
		 */
		@Override
		public void onError(Platform arg0, int action, Throwable t) {
		}
		
		@Override
		public void onCancel(Platform arg0, int action) {
		}
		/**
		 * Message codes read by mHandler's switch. LoginOtherWay also uses them as loginType and
		 * compares against 3 directly for Weibo.
		 */
		private final int USER_REGISTER=1;
		private final int QQ_LOGIN=2;
		private final int WB_LOGIN=3;
		
		/**
		 * Profiles collected by saveLoginOtherUserInfo; mHandler reads only the last one.
		 */
		private List<Map<String, String>> list=new ArrayList<Map<String, String>>();
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> hashMap) {
			// Both platforms take the same steps: store the profile for the handler, then send the
			// ID, name, gender code and icon to the server.
			PlatformDb db = platform.getDb();
			// 第三方登陆
			if (platform.getName() == QQ.NAME) {
				saveLoginOtherUserInfo(db);
				LoginOtherWay(QQ_LOGIN, new String[] { db.getUserId(),
						db.getUserName(), convertIntoInt(db.getUserGender()),
						db.getUserIcon() });
			} else if (platform.getName() == SinaWeibo.NAME) {
				saveLoginOtherUserInfo(db);
				LoginOtherWay(WB_LOGIN, new String[] { db.getUserId(),
						db.getUserName(), convertIntoInt(db.getUserGender()),
						db.getUserIcon() });
			}
		}
		
		/**
		 * Stores the name, gender and icon so mHandler can read them when the login reply arrives.
		 */
		public void saveLoginOtherUserInfo(PlatformDb db){
	        Map<String, String> userInfo=new HashMap<String, String>();
	        userInfo.put("name", db.getUserName());
	        userInfo.put("gender", db.getUserGender());
	        userInfo.put("userIcon", db.getUserIcon());
	        list.add(userInfo);
		}
		
		/**
		 * Converts gender to the code sent to the server: "m" gives "1", while "f", any other
		 * value, null or empty give "0".
		 */
		private String convertIntoInt(String str){
			//m男 f女
			return android.text.TextUtils.isEmpty(str)?"0":str.equals("m")?"1":"0";
		}
		//添加第三方登陆接口调用
		private void LoginOtherWay(final int loginType,final String strings[]) {
			//判定网络状态
			if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
				// The worker builds the server array as ID, platform tag, name, gender code and
				// icon, with "QQ", or "WB" when loginType is 3, right after the ID. The reply
				// reaches mHandler under the same loginType.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String indetify="QQ";
						if(loginType==3){
							indetify="WB";
						}
						ServerUserManager userManager = ServerUserManager.getInstance();
						User user = userManager.loginOther(new String[]{strings[0],indetify,strings[1],strings[2],strings[3]});
						Message msg = Message.obtain();
 						msg.obj = user;
 						msg.what = loginType;
						mHandler.sendMessage(msg);
					}
				}).start();
			} else {
				mContext.showTipDialog(getString(R.string.network_error));
			}
		}
		
		 /**
		  * Sends the total divided by 5 with integer division, together with the device UUID. For
		  * example 52 becomes 10. The call runs on its own thread and its reply is not waited for.
		  */
		 private void uploadUserHointPoint(final int userID, final int userHotPoint) {
		        new Thread(new Runnable() {
		            public void run() {
		                String deviceID = null;
		                deviceID = MethodUtil.getInstance().getUUID(mContext);
		                ConnectServerFacade.getInstance().ranking(deviceID, String.valueOf(userID), userHotPoint/5);
		            }
		        }).start();
		    }

    /**
     * One watcher per input field. Each keeps its own flag in mType, and all of them share
     * mRegisterCount with the fragment.
     */
    class RegisterTextChangedListener implements TextWatcher {

        private int mType = 0;

        public RegisterTextChangedListener(int type) {

            mType = type;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            
            // For the same edit this runs after onTextChanged, so the count already includes it.
            // For example 1|2|8 = 11 keeps the button off until the confirmation field adds 4.
            if(mRegisterCount == REGISTER_ENABLED) {
                mButtonRegister.setEnabled(true);
                mButtonRegister.setAlpha(0.8f);
                
            } else {
                mButtonRegister.setEnabled(false);
                mButtonRegister.setAlpha(0.4f);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            switch (mType) {
            
            case REGISTER_ACCOUNT:
                if (!TextUtils.isEmpty(charSequence)) {
                    mButtonRegDel1.setVisibility(View.VISIBLE);
                    mRegisterCount = mRegisterCount | REGISTER_ACCOUNT;
                } else {
                    mButtonRegDel1.setVisibility(View.GONE);
                    // The bit is subtracted only when it is set, so repeated empty events cannot
                    // remove another field's bit; the subtraction works as clearing this bit.
                    if((mRegisterCount & REGISTER_ACCOUNT) == REGISTER_ACCOUNT) {
                        mRegisterCount = mRegisterCount - REGISTER_ACCOUNT;
                    }
                }
                break;
            case REGISTER_PASSWORD:
                if (!TextUtils.isEmpty(charSequence)) {
                    mButtonRegDel2.setVisibility(View.VISIBLE);
                    mRegisterCount = mRegisterCount | REGISTER_PASSWORD;
                } else {
                    mButtonRegDel2.setVisibility(View.GONE);
                    if((mRegisterCount & REGISTER_PASSWORD) == REGISTER_PASSWORD) {
                        mRegisterCount = mRegisterCount - REGISTER_PASSWORD;
                    }
                }
                break;
            case REGISTER_CONFIRM_PASSWORD:
                if (!TextUtils.isEmpty(charSequence)) {
                    mButtonRegDel4.setVisibility(View.VISIBLE);
                    mRegisterCount = mRegisterCount | REGISTER_CONFIRM_PASSWORD;
                } else {
                    mButtonRegDel4.setVisibility(View.GONE);
                    if((mRegisterCount & REGISTER_CONFIRM_PASSWORD) == REGISTER_CONFIRM_PASSWORD) {
                        mRegisterCount = mRegisterCount - REGISTER_CONFIRM_PASSWORD;
                    }
                }
                break;
            case REGISTER_NICKNAME:
                if (!TextUtils.isEmpty(charSequence)) {
                    mButtonRegDel3.setVisibility(View.VISIBLE);
                    mRegisterCount = mRegisterCount | REGISTER_NICKNAME;
                } else {
                    mButtonRegDel3.setVisibility(View.GONE);
                    if((mRegisterCount & REGISTER_NICKNAME) == REGISTER_NICKNAME) {
                        mRegisterCount = mRegisterCount - REGISTER_NICKNAME;
                    }
                }
                break;
            }
        }
    }
}
