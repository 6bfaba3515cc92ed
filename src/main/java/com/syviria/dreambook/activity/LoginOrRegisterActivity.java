/*
 * Runs a two-page sign-up and sign-in screen, with registration on ViewPager page 0 and login on
 * page 1, plus third-party login through ShareSDK for QQ and Sina Weibo. Text watchers keep
 * bitmasks of which fields hold text, and each submit button is enabled only when every field on
 * its page is filled; onClick then checks formats and lengths before starting a worker thread.
 * Each path, whether password login, registration or third-party, posts a LOGIN message to
 * mHandler, and QEQUEST_TYPE records which path it was. On success the handler links the user to a
 * device ID, either at once or after the server returns a new ID through onGetCompleted. Only the
 * LINK_TO_DEVICE message then saves the user locally, sets the account type on the application,
 * returns RESULT_OK and finishes.
 */
package com.syviria.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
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
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.server.ServerActivationManager;
import com.syviria.dreambook.util.server.ServerUserManager;
import com.syviria.dreambook.view.PasswordFindDialog;
import com.syviria.dreambook.view.PasswordSendDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for clicks and focus changes on every input and tab, for
 * ShareSDK authorization results, for book-activation results and for device-ID lookups, so each
 * callback branches on the view ID or platform name.
 */
public class LoginOrRegisterActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener,ServerActivationManager.IServerActivateBookListener,PlatformActionListener,BaseServer.IServerGetDeviceListener
{
	// 注册页面控件
	private EditText mEditTextRegisterNickName=null;
	private EditText mEditTextRegisterAccount=null;
	private EditText mEditTextRegisterPassword=null;
	private EditText mEditTextConfirmPassword=null;
	private TextView mTextViewRegister=null;
	private TextView mTextViewLogin=null;
	
	/**
	 * Bitmask of register fields that currently hold text, one bit per field below; for example,
	 * typing an account and a password gives 0x01|0x02 = 0x03.
	 */
	private int mRegisterCount=0;
	private final int REGISTER_ACCOUNT=0X01;
	private final int REGISTER_PASSWORD=0X02;
	private final int REGISTER_CONFIRM_PASSWORD=0X04;
	private final int REGISTER_NICKNAME=0X08;
	/**
	 * All four register bits together, 0x01|0x02|0x04|0x08 = 0x0F; the register button is enabled
	 * only when mRegisterCount equals this.
	 */
	private final int REGISTER_ENABLED=0X0F;
	
	
	// 登录页面控件
	private int mLoginCount=0;
	/**
	 * Bits for mLoginCount, the login-page counterpart of mRegisterCount; LOGIN_ENABLED is
	 * 0x01|0x02 = 0x03, meaning both account and password hold text.
	 */
	private final int LOGIN_ACCOUNT=0X01;
	private final int LOGIN_PASSWORD=0X02;
	private final int LOGIN_ENABLED=0X03;
	
	// viewpage动态横线动画相关图片的参数
	private int windowWidth=0;
    /**
     * The page the indicator line last animated from; pre1 starts on the register page and pre2 on
     * the login page, matching the starting page for each value of type.
     */
    private int pre1 =0;
    private int pre2 =1;
    /**
     * Starting tab taken from the "type" intent extra, 0 for register and 1 for login; it also
     * picks which formula onPageSelected uses for the indicator animation.
     */
    private int type=0;
    
	/**
	 * The two prebuilt page views, register at index 0 and login at index 1; MyPagerAdapter adds
	 * and removes these same instances and never inflates new ones.
	 */
	private List<View> mListViews=null;
	private ViewPager mViewPager=null;
	
	// 登录界面控件
	private EditText mLoginAccount=null;
	private EditText mLoginPassword=null;
	private Button mButtonRegister=null;
	private Button mButtonLogin=null;
	private ImageView mImageViewBack=null;
	/**
	 * mPattern1 is the phone-number pattern and mPattern2 the email pattern, both compiled in
	 * initOther and used with matches(), so the whole input must fit.
	 */
	private Pattern mPattern1=null;
	private Pattern mPattern2=null;
	private TextView mTextViewForgetPassword=null;
	private TranslateAnimation animation =null;
	
	private Button mButtonRegDel1=null;
	private Button mButtonRegDel2=null;
	private Button mButtonRegDel3=null;
	private Button mButtonRegDel4=null;
	private Button mButtonLogDel1=null;
	private Button mButtonLogDel2=null;
	
	private ImageView mImageViewLoginQQ=null;
	private ImageView mImageViewLoginSinaWeibo=null;
	private ImageView mImageViewRegisterQQ=null;
	private ImageView mImageViewRegisterSinaWeibo=null;
	
	/**
	 * Stored in QEQUEST_TYPE next to QQ_LOGIN and WB_LOGIN; the four values 0, 1, 2 and 3 are
	 * distinct, so the LINK_TO_DEVICE branch can tell the four sign-in paths apart.
	 */
	private final int USER_LOGIN=0;
	private final int USER_REGISTER=1;
	
	/**
	 * mCurrentDialog holds the progress dialog or password dialog, and at most one is kept because
	 * each new one dismisses the last; mToastDialog holds the latest short message and is tracked
	 * on its own.
	 */
	private Dialog mCurrentDialog=null;
	private Dialog mToastDialog=null;
	
	private ImageView mImageViewLine=null;
	
	
	/**
	 * Set by the worker thread just before it posts LOGIN and read later in the LINK_TO_DEVICE
	 * branch to decide which fields to copy into mUser.
	 */
	private int QEQUEST_TYPE=0;//侦听服务器接口的启用枚举
	/**
	 * What codes for mHandler: LOGIN carries the server's User reply, and LINK_TO_DEVICE and
	 * LINK_TO_DEVICE_FAILED report the device-link result. QQ_LOGIN and WB_LOGIN are only stored
	 * in QEQUEST_TYPE.
	 */
	private final int LOGIN = 6;
	private final int QQ_LOGIN = 2;
	private final int WB_LOGIN = 3;
	private final int LINK_TO_DEVICE = 5;
	private final int LINK_TO_DEVICE_FAILED = 7;
	/**
	 * 缓存第三方登录用户信息
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	
	/**
	 * When the handler finds no logged-in user it stays "0". If another user is still logged in it
	 * is set to the new user's ID and then passed to linkUserToDevice from onGetCompleted; either
	 * way it keys the hot-point-coin lookup.
	 */
	private String mUserID = "0";//默认为"0"
	/**
	 * Set from the LOGIN reply and completed in the LINK_TO_DEVICE branch before saving;
	 * onGetCompleted also writes to it, so that callback relies on a successful LOGIN having
	 * arrived first.
	 */
	private User mUser=null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_layout);
		// Views are all wired here before any text watcher or page listener can fire, so the
		// handlers never meet unset fields.
		loadViews();
	}
	
	@Override
	protected void onResume()
	{
		// Umeng session tracking is called on every resume and pause, so the analytics session
		// covers only the time this screen is in front.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@SuppressLint("InflateParams")
	private void loadViews()
	{
		// initOther must run before the type branch below, since that branch uses
		// mTextViewRegister, mTextViewLogin and mImageViewLine.
		mListViews = new ArrayList<View>();
		View register_layout = LayoutInflater.from(LoginOrRegisterActivity.this).inflate(R.layout.activity_register_layout, null);
		View login_layout = LayoutInflater.from(LoginOrRegisterActivity.this).inflate(R.layout.activity_login_layout, null);
		initRegister(register_layout);
		initLogin(login_layout);
		initOther();
		
		// List order sets the page numbers: the register view becomes page 0 and the login view
		// page 1, which onPageSelected, clearText and the tab clicks all depend on.
		mListViews.add(register_layout);
		mListViews.add(login_layout);
		
		mImageViewBack = (ImageView)findViewById(R.id.btn_back_login_register);
		mImageViewBack.setOnClickListener(this);
		
		//viewpager和动画
		mViewPager = (ViewPager) findViewById(R.id.viewpager1);
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(myPagerAdapter);
        // 定义显示横线的
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The indicator track is five sixths of the screen, split into two halves of
        // windowWidth/2. For a 1080 px wide screen, windowWidth is 900, each half is 450, and the
        // half centres sit at 225 and 675.
        windowWidth = displayMetrics.widthPixels*5/6;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_line);
        //得到图片的宽度
        int imageWidth = bmp.getWidth();
        // 获取传进来的参数
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        Matrix matrix = new Matrix();
        // The line starts centred under the chosen tab: with windowWidth 900 and a 60 px image,
        // type 0 shifts it to 225-30 = 195 and type 1 to 675-30 = 645. Any other type leaves both
        // the tab colours and the matrix unchanged.
        if(type == 0)
        {
			mTextViewRegister.setTextColor(getResources().getColor(R.color.white));
			mViewPager.setCurrentItem(0);
			//把图片初始化至第一个位置
			matrix.postTranslate(windowWidth / 4 - imageWidth/2, 0);
			mImageViewLine.setImageMatrix(matrix);   
        }
        else if(type == 1){
			mTextViewLogin.setTextColor(getResources().getColor(R.color.white));
			// The login page is selected while the listener is not yet set (it is added below), so
			// the first onPageSelected does not run for this starting page.
			mViewPager.setCurrentItem(1,true);
			//把图片初始化至第二个位置
			matrix.postTranslate(windowWidth * 3 / 4 - imageWidth/2, 0);    
			mImageViewLine.setImageMatrix(matrix);              
        }
        // Only page selection matters here; scrolling and scroll-state callbacks are left empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
        	  
            @Override  
            public void onPageScrollStateChanged(int state) {  
            }    
            @Override    
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
            }
            @Override  
            public void onPageSelected(int pos) {
            	
            	// Leaving a page clears the other page's fields, which in turn resets their
            	// bitmask bits and delete buttons through the text watchers.
            	clearText(pos);
            	
            	// TranslateAnimation offsets are relative to the matrix position set at start.
            	// With type 1 the line starts under login: selecting page 0 with pre2 1 animates
            	// from 0 to -450, and going back to page 1 with pre2 0 animates from -450 to 0.
            	// With type 0, moving from page 0 to page 1 animates from 0 to 450.
            	if(type == 1)
            	    animation = new TranslateAnimation(windowWidth/2*pos*-1, pre2 * -1 * windowWidth/2, 0, 0);
            	else 
            		animation = new TranslateAnimation(windowWidth/2*pre1, windowWidth/2*pos, 0, 0);
            	if(pos == 1)
            	{
	            	mTextViewRegister.setTextColor(getResources().getColor(R.color.tab_text_color));
	            	mTextViewLogin.setTextColor(getResources().getColor(R.color.white));
            	}
            	else if(pos == 0)
            	{
	            	mTextViewRegister.setTextColor(getResources().getColor(R.color.white));
	            	mTextViewLogin.setTextColor(getResources().getColor(R.color.tab_text_color));
            	}
            	// The page just selected becomes the start point of the next animation; both are
            	// updated because only one of them is read, depending on type.
            	pre1 = pos;
            	pre2 = pos;
            	animation.setDuration(400);
                // Fill-after keeps the line at the end offset once the 400 ms animation ends;
                // otherwise it would jump back to its matrix position.
                animation.setFillEnabled(true);
                // 停在最后一个动画的位置
                animation.setFillAfter(true);
                mImageViewLine.startAnimation(animation);
            }
        } );
	}
	
	private void initRegister(View register_layout)
	{
		// 获取注册页面的所有控件
		mImageViewRegisterQQ = (ImageView)register_layout.findViewById(R.id.iv_register_qq);
		mImageViewRegisterSinaWeibo = (ImageView)register_layout.findViewById(R.id.iv_register_sina_weibo);
		mImageViewRegisterQQ.setOnClickListener(this);
		mImageViewRegisterSinaWeibo.setOnClickListener(this);
		mEditTextRegisterNickName=(EditText)register_layout.findViewById(R.id.et_nick_name);
		mEditTextRegisterAccount=(EditText)register_layout.findViewById(R.id.et_register_account);
		mEditTextRegisterPassword=(EditText)register_layout.findViewById(R.id.et_register_password);
		mEditTextConfirmPassword=(EditText)register_layout.findViewById(R.id.et_register_confirm_password);
		mButtonRegister=(Button)register_layout.findViewById(R.id.btn_register);
		
		mButtonRegDel1=(Button)register_layout.findViewById(R.id.btn_register_del1);
		mButtonRegDel2=(Button)register_layout.findViewById(R.id.btn_register_del2);
		mButtonRegDel3=(Button)register_layout.findViewById(R.id.btn_register_del3);
		mButtonRegDel4=(Button)register_layout.findViewById(R.id.btn_register_del4);
		
		mButtonRegDel1.setOnClickListener(this);
		mButtonRegDel2.setOnClickListener(this);
		mButtonRegDel3.setOnClickListener(this);
		mButtonRegDel4.setOnClickListener(this);
		
		// 为输入框加上焦点监听事件
		mEditTextRegisterNickName.setOnFocusChangeListener(this);
		mEditTextRegisterAccount.setOnFocusChangeListener(this);
		mEditTextRegisterPassword.setOnFocusChangeListener(this);
		mEditTextConfirmPassword.setOnFocusChangeListener(this);
		
		// 为输入框加上监听
		mEditTextRegisterNickName.addTextChangedListener(new RegisterTextChangedListener(REGISTER_NICKNAME));
		mEditTextRegisterAccount.addTextChangedListener(new RegisterTextChangedListener(REGISTER_ACCOUNT));
		mEditTextRegisterPassword.addTextChangedListener(new RegisterTextChangedListener(REGISTER_PASSWORD));
		mEditTextConfirmPassword.addTextChangedListener(new RegisterTextChangedListener(REGISTER_CONFIRM_PASSWORD));
		
		// 给注册界面的注册按钮加上监听
		mButtonRegister.setOnClickListener(this);
		// The button starts disabled and dimmed; RegisterTextChangedListener enables it once all
		// four fields hold text.
		mButtonRegister.setAlpha((float) 0.4);
		mButtonRegister.setEnabled(false);
		
		
		
	}
	
	private void initLogin(View login_layout)
	{
		// 获取登录页面的所有控件
		mImageViewLoginQQ = (ImageView)login_layout.findViewById(R.id.iv_login_qq);
		mImageViewLoginSinaWeibo = (ImageView)login_layout.findViewById(R.id.iv_login_sina_weibo);
		mImageViewLoginQQ.setOnClickListener(this);
		mImageViewLoginSinaWeibo.setOnClickListener(this);
		mLoginAccount=(EditText)login_layout.findViewById(R.id.et_login_account);
		mLoginPassword=(EditText)login_layout.findViewById(R.id.et_login_password);
		
		// 获取删除按钮
		mButtonLogDel1=(Button)login_layout.findViewById(R.id.btn_login_del1);
		mButtonLogDel2=(Button)login_layout.findViewById(R.id.btn_login_del2);
		mButtonLogDel1.setOnClickListener(this);
		mButtonLogDel2.setOnClickListener(this);
		
		// 为输入框加上焦点监听
		mLoginAccount.setOnFocusChangeListener(this);
		mLoginPassword.setOnFocusChangeListener(this);
		
		mButtonLogin=(Button)login_layout.findViewById(R.id.btn_login);
		mTextViewForgetPassword=(TextView)login_layout.findViewById(R.id.tv_forget_password);
		
		// 为输入框加上监听
		mLoginAccount.addTextChangedListener(new LoginTextChangedListener(LOGIN_ACCOUNT));
		mLoginPassword.addTextChangedListener(new LoginTextChangedListener(LOGIN_PASSWORD));
		
		// 为登录界面的登录按钮添加监听
		mButtonLogin.setOnClickListener(this);
		mTextViewForgetPassword.setOnClickListener(this);
		mButtonLogin.setEnabled(false);
		mButtonLogin.setAlpha((float) 0.4);
	}
	
	private void initOther()
	{
		// 获取viewpage中的一些控件
		mImageViewLine = (ImageView)findViewById(R.id.user_horizontal_line);
		mTextViewRegister=(TextView)findViewById(R.id.tv_register);
		mTextViewLogin=(TextView)findViewById(R.id.tv_login);
		mTextViewRegister.setOnClickListener(this);
		mTextViewLogin.setOnClickListener(this);
		
		// Phone form: an 11-character string starting with 1, a second character from the bracket
		// class, then nine digits.
		mPattern1=Pattern.compile("1[3|5|7|8|][0-9]{9}");
		mPattern2=Pattern.compile(".+@.+\\.[a-z]+");
		
	}
	
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.btn_login_del1:
			setDelButtonGone(mLoginAccount, mButtonLogDel1);
			break;
		case R.id.btn_login_del2:
			setDelButtonGone(mLoginPassword, mButtonLogDel2);
			break;
		case R.id.tv_forget_password:
			showPasswordFindDialog();
			break;
		case R.id.btn_login:
			
			// An account is accepted if it matches either the email or the phone pattern, and
			// checks stop at the first failure with that message shown. The account must also
			// differ from the one already logged in, and the password must be 6 to 16 characters
			// long.
			if(!mPattern2.matcher(getEditTextString(mLoginAccount)).matches() && !mPattern1.matcher(getEditTextString(mLoginAccount)).matches())
			{
				showToastDialog(getResources().getString(R.string.email_phone_format_error));
				getEditFocus(mLoginAccount);
			}
			else if(getEditTextString(mLoginAccount).equals(MXRDBManager.getInstance(LoginOrRegisterActivity.this).getLoginUserAccount())){
				showToastDialog(getResources().getString(R.string.same_account));
			}
			else if(getEditTextString(mLoginPassword).length() < 6 || getEditTextString(mLoginPassword).length() > 16)
			{
				showToastDialog(getResources().getString(R.string.psw_len_wrong));
				getEditFocus(mLoginPassword);
			}
			else
				userLogin(new String[]{getEditTextString(mLoginAccount),getEditTextString(mLoginPassword)});
			break;
		case R.id.iv_login_qq:
			// A non-null result from checkNetwork is treated as a usable network; otherwise only
			// the network-error message is shown.
			if(ConnectServerFacade.getInstance().checkNetwork(this)!=null)
			{
				// 登录qq
				authorize(new QQ(LoginOrRegisterActivity.this));                                 
				showToastDialog(getResources().getString(R.string.qq_login));
			}else{
				showToastDialog(getString(R.string.network_error));
			}
			break;
		case R.id.iv_login_sina_weibo:
			if(ConnectServerFacade.getInstance().checkNetwork(this)!=null)
			{
				// 登录新浪微博
				authorize(new SinaWeibo(LoginOrRegisterActivity.this));
				showToastDialog(getResources().getString(R.string.weibo_login));
				// ShareSDK is told to clear web cookies on authorization, so the Weibo login page
				// does not reuse a previous session.
				ShareSDK.removeCookieOnAuthorize(true);
			}else{
				showToastDialog(getString(R.string.network_error));
			}
			break;
		case R.id.btn_back_login_register:
			finish();
			break;
		case R.id.tv_register:
			mViewPager.setCurrentItem(0,true);
			break;
		case R.id.tv_login:
			mViewPager.setCurrentItem(1,true);
			break;
		case R.id.btn_register_del3:
			setDelButtonGone(mEditTextRegisterNickName, mButtonRegDel3);
			break;
		case R.id.btn_register_del1:
			setDelButtonGone(mEditTextRegisterAccount, mButtonRegDel1);
			break;
		case R.id.btn_register_del2:
			setDelButtonGone(mEditTextRegisterPassword, mButtonRegDel2);
			break;
		case R.id.btn_register_del4:
			setDelButtonGone(mEditTextConfirmPassword, mButtonRegDel4);
			break;
		case R.id.btn_register:	
			// Registration checks in order: nickname length 2 to 24, account matching the email
			// pattern only (phone numbers are not accepted here), password length 6 to 16, and the
			// confirmation equal to the password.
			if(getEditTextString(mEditTextRegisterNickName).length()<2||getEditTextString(mEditTextRegisterNickName).length()>24)
			{
				showToastDialog(getResources().getString(R.string.nick_name_format_error));
				getEditFocus(mEditTextRegisterNickName);
			}
			else if(!mPattern2.matcher(getEditTextString(mEditTextRegisterAccount)).matches())
			{
				showToastDialog(getResources().getString(R.string.email_format_error));
				getEditFocus(mEditTextRegisterAccount);
			}
			else if(getEditTextString(mEditTextRegisterPassword).length() < 6 || getEditTextString(mEditTextRegisterPassword).length() > 16)
			{
				showToastDialog(getResources().getString(R.string.psw_len_wrong));
				getEditFocus(mEditTextRegisterPassword);
			}else if(!getEditTextString(mEditTextRegisterPassword).equals(getEditTextString(mEditTextConfirmPassword)))
			{
				showToastDialog(getResources().getString(R.string.password_not_same));
			}else{
				// The server payload is account, password, two fixed values, then nickname; the
				// order must match what uploadUserRegisterInfo expects.
				userRegister(new String[]{getEditTextString(mEditTextRegisterAccount),getEditTextString(mEditTextRegisterPassword),"1","2010-01-01",getEditTextString(mEditTextRegisterNickName)});
			}
			break;
		case R.id.iv_register_qq:
			if(ConnectServerFacade.getInstance().checkNetwork(this)!=null)
			{
				// 注册qq
				authorize(new QQ(LoginOrRegisterActivity.this));
				showToastDialog(getResources().getString(R.string.qq_login));
			}else{
				showToastDialog(getString(R.string.network_error));
			}
			
			break;
		case R.id.iv_register_sina_weibo:
			if(ConnectServerFacade.getInstance().checkNetwork(this)!=null)
			{
				// 注册新浪微博
				authorize(new SinaWeibo(LoginOrRegisterActivity.this));
				showToastDialog(getResources().getString(R.string.weibo_login));
				ShareSDK.removeCookieOnAuthorize(true);
			}else{
				showToastDialog(getString(R.string.network_error));
			}
			break;
		default:
			break;
		}
		
	}
	
	private void userLogin(final String[] strings)
	{
		if(ConnectServerFacade.getInstance().checkNetwork(this)!=null)
		{
			// The progress dialog stays up until a handler branch or an error callback dismisses
			// it.
			showToastDialogNoSleep(getString(R.string.logining_message));
			new Thread(new Runnable(){

				@Override
				public void run()
				{
					User user =ConnectServerFacade.getInstance().uploadUserLoginInfo(strings);
					Message msg = Message.obtain();
					msg.obj = user;
					msg.what = LOGIN;
					// QEQUEST_TYPE is written on the worker thread before sendMessage, so the main
					// thread sees it when handling this LOGIN message.
					QEQUEST_TYPE=USER_LOGIN;
					mHandler.sendMessage(msg);
				}
				
			}).start();
		}else{
			showToastDialog(getString(R.string.network_error));
		}
		
	}
	private void userRegister(final String[] strings)
	{
		if(ConnectServerFacade.getInstance().checkNetwork(this)!=null)
		{
			showToastDialogNoSleep(getString(R.string.registering_message));
			new Thread(new Runnable(){

				@Override
				public void run()
				{
					User user =ConnectServerFacade.getInstance().uploadUserRegisterInfo(strings);
					Message msg = Message.obtain();
					msg.obj = user;
					msg.what = LOGIN;
					// Registration also posts LOGIN, so both flows share the same result handling
					// and differ only by QEQUEST_TYPE.
					QEQUEST_TYPE=USER_REGISTER;
					mHandler.sendMessage(msg);
				}
				
			}).start();
		}else{
			showToastDialog(getString(R.string.network_error));
		}
		
	}
	/**
	 * Returns the raw text with no trimming, so leading or trailing spaces count toward the length
	 * checks and pattern matches.
	 */
	private String getEditTextString(EditText editText){
		return editText.getText().toString();
	}
	/**
	 * 显示提示对话框
	 * @param message
	 * 
	 */
	public void showToastDialog(String message)
	{
		// Empty or null messages show nothing and leave the previous mToastDialog reference in
		// place.
		if(!TextUtils.isEmpty(message))
			mToastDialog = MethodUtil.getInstance().showToast(LoginOrRegisterActivity.this, message);
	}
	/**
	 * 消失toast模式
	 */
	public void dismissToastDialog() {
		if(mToastDialog!=null){
			if(mToastDialog.isShowing())
				mToastDialog.dismiss();
		}	
	}
	/**
	 * toast、dialog模式
	 */
	private void dismissDialog() {
		if(mCurrentDialog!=null){
			if(mCurrentDialog.isShowing())
				mCurrentDialog.dismiss();
		}	
	}
	/**
	 * 显示提示对话框(不休眠)
	 * @param message
	 */
	private void showToastDialogNoSleep(String message)
	{
		if(!TextUtils.isEmpty(message))
		{
			// The previous progress dialog is closed first, so mCurrentDialog always refers to the
			// one on screen.
			dismissDialog();
			mCurrentDialog =MethodUtil.getInstance().showToastNoSleep(LoginOrRegisterActivity.this, message);
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean hasfocus)
	{
		switch(view.getId())
		{
		case R.id.et_login_account:
			setDelButtonStatus(hasfocus,getEditTextString(mLoginAccount),mButtonLogDel1);
			break;
		case R.id.et_login_password:
			setDelButtonStatus(hasfocus,getEditTextString(mLoginPassword),mButtonLogDel2);
			break;
		case R.id.et_nick_name:
			setDelButtonStatus(hasfocus,getEditTextString(mEditTextRegisterNickName),mButtonRegDel3);
			break;
		case R.id.et_register_account:
			setDelButtonStatus(hasfocus,getEditTextString(mEditTextRegisterAccount),mButtonRegDel1);
			break;
		case R.id.et_register_password:
			setDelButtonStatus(hasfocus,getEditTextString(mEditTextRegisterPassword),mButtonRegDel2);
			break;
		case R.id.et_register_confirm_password:
			setDelButtonStatus(hasfocus,getEditTextString(mEditTextConfirmPassword),mButtonRegDel4);
			break;
			
		}	
	}
	
	/**
	 * 设置删除按钮是否显示
	 * @param hasfocus
	 * @param string
	 * @param button
	 */
	private void setDelButtonStatus(boolean hasfocus,String string,Button button){
		// The delete button appears only when the field has focus and holds text; losing focus
		// hides it even if text remains.
		if(hasfocus && !TextUtils.isEmpty(string))
		{
			button.setVisibility(View.VISIBLE);
		}else{
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置删除按钮为不可见
	 * @param editText
	 * @param button
	 */
	private void setDelButtonGone(EditText editText,Button button){
		// Clearing the text fires the field's TextWatcher, which also hides the button and drops
		// the field's bit from the mask; hiding it here makes sure it is hidden right away.
		editText.setText("");
		button.setVisibility(View.GONE);
	}
	/**
	 * 获取输入框焦点
	 * @param editText
	 */
	private void getEditFocus(EditText editText)
	{
		editText.requestFocus();
	}
	
	/**
	 * EditText输入提示相关方法
	 */
	class RegisterTextChangedListener implements TextWatcher
	{
		
		private int mType=0;
		
		
		public RegisterTextChangedListener(int type)
		{
			
			mType=type;
		}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
			// TextWatcher calls onTextChanged before afterTextChanged, so this check sees the mask
			// already updated for the current edit.
			if(mRegisterCount == REGISTER_ENABLED)
			{
				mButtonRegister.setEnabled(true);
				mButtonRegister.setAlpha((float) 0.8);
			}
			else
			{
				mButtonRegister.setEnabled(false);
				mButtonRegister.setAlpha((float) 0.4);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count)
		{
			// Each watcher sets or clears only its own bit. For example, with mask 0x0F, emptying
			// the password field takes it to 0x0F-0x02 = 0x0D and disables the button.
			switch(mType)
			{
			case REGISTER_ACCOUNT:
				if(!TextUtils.isEmpty(charSequence))
				{
					mButtonRegDel1.setVisibility(View.VISIBLE);
					mRegisterCount=mRegisterCount|REGISTER_ACCOUNT;	
				}else{
					mButtonRegDel1.setVisibility(View.GONE);
					// The bit is subtracted only after confirming it is set, so this acts as a
					// clear, and a field that empties twice cannot drive the mask wrong.
					if((mRegisterCount & REGISTER_ACCOUNT) == REGISTER_ACCOUNT)
					{
						mRegisterCount=mRegisterCount-REGISTER_ACCOUNT;
					}
				}
				break;
			case REGISTER_PASSWORD:
				if(!TextUtils.isEmpty(charSequence))
				{
					mButtonRegDel2.setVisibility(View.VISIBLE);
					mRegisterCount=mRegisterCount|REGISTER_PASSWORD;	
				}else{
					mButtonRegDel2.setVisibility(View.GONE);
					if((mRegisterCount & REGISTER_PASSWORD) == REGISTER_PASSWORD)
					{
						mRegisterCount=mRegisterCount-REGISTER_PASSWORD;
					}
				}
				break;
			case  REGISTER_CONFIRM_PASSWORD:
				if(!TextUtils.isEmpty(charSequence))
				{
					mButtonRegDel4.setVisibility(View.VISIBLE);
					mRegisterCount=mRegisterCount|REGISTER_CONFIRM_PASSWORD;	
				}else{
					mButtonRegDel4.setVisibility(View.GONE);
					if((mRegisterCount & REGISTER_CONFIRM_PASSWORD) == REGISTER_CONFIRM_PASSWORD)
					{
						mRegisterCount=mRegisterCount-REGISTER_CONFIRM_PASSWORD;
					}
				}
				break;
			case REGISTER_NICKNAME:
				if(!TextUtils.isEmpty(charSequence))
				{
					mButtonRegDel3.setVisibility(View.VISIBLE);
					mRegisterCount=mRegisterCount|REGISTER_NICKNAME;	
				}else{
					mButtonRegDel3.setVisibility(View.GONE);
					if((mRegisterCount & REGISTER_NICKNAME) == REGISTER_NICKNAME)
					{
						mRegisterCount=mRegisterCount-REGISTER_NICKNAME;
					}
				}
				break;
			}
			
		}
		
	}
	
	class LoginTextChangedListener implements TextWatcher
	{
		
		private int mType=0;
		
		
		public LoginTextChangedListener(int type)
		{
			
			mType=type;
		}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
			// Same scheme as the register watcher, with both bits 0x03 needed to enable login.
			if(mLoginCount==LOGIN_ENABLED)
			{
				mButtonLogin.setEnabled(true);
				mButtonLogin.setAlpha((float) 0.8);
			}
			else
			{
				mButtonLogin.setEnabled(false);
				mButtonLogin.setAlpha((float) 0.4);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count)
		{
			switch(mType)
			{
			case LOGIN_ACCOUNT:
				if(!TextUtils.isEmpty(charSequence))
				{
					mButtonLogDel1.setVisibility(View.VISIBLE);
					mLoginCount=mLoginCount|LOGIN_ACCOUNT;	
				}else{
					mButtonLogDel1.setVisibility(View.GONE);
					if((mLoginCount & LOGIN_ACCOUNT) == LOGIN_ACCOUNT)
					{
						mLoginCount=mLoginCount-LOGIN_ACCOUNT;
					}
				}
				break;
			case LOGIN_PASSWORD:
				if(!TextUtils.isEmpty(charSequence))
				{
					mButtonLogDel2.setVisibility(View.VISIBLE);
					mLoginCount=mLoginCount|LOGIN_PASSWORD;	
				}else{
					mButtonLogDel2.setVisibility(View.GONE);
					if((mLoginCount & LOGIN_PASSWORD) == LOGIN_PASSWORD)
					{
						mLoginCount=mLoginCount-LOGIN_PASSWORD;
					}
				}
				break;
			}
			
		}
		
	}
	
	// 显示找回密码的对话框
	private void showPasswordFindDialog()
	{
		dismissDialog();
		// Replaces any open progress dialog with the find-password dialog; showPasswordSendDialog
		// follows the same pattern, taking a message string.
		mCurrentDialog = new PasswordFindDialog(LoginOrRegisterActivity.this);
		mCurrentDialog.show();
	}
	public void showPasswordSendDialog(String message)
	{
		dismissDialog();
		mCurrentDialog = new PasswordSendDialog(LoginOrRegisterActivity.this, message);
		mCurrentDialog.show();
	}
	@Override
	protected void onDestroy()
	{
		dismissDialog();
		dismissToastDialog();
		super.onDestroy();
	}

	@Override
	public void onAccessActivateBookCompleted(ArrayList<BookActivation> listBookActivation) {
		// Activations are saved only when the list is non-empty; success and failure both close
		// the dialogs and finish the activity.
		if(listBookActivation!=null && listBookActivation.size() >0)
		{
			DBActivationManager.getInstance().saveBookActivationList(LoginOrRegisterActivity.this, listBookActivation);
		}
		dismissDialog();
		dismissToastDialog();
		finish();
	}

	@Override
	public void onAccessActivateBookFailed(String errMsg) {
		dismissDialog();
		dismissToastDialog();
		finish();
	}
	
	/**
	 * 第三方授权
	 * @param plat
	 */
	private void authorize(Platform plat) {   
		// An account that is already authorized is removed first, so each tap goes through
		// authorization again. showUser(null) asks for the signed-in user's own profile, and
		// results come back through onComplete, onError or onCancel.
		if (plat.isValid()) {   
			plat.removeAccount();   
		}   
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权  
		plat.SSOSetting(true);
		// 获取用户资料   
		plat.showUser(null);
		
		// The short message shown by the caller is replaced at once by a progress dialog that
		// stays up until a result callback closes it.
		dismissToastDialog();
	       showToastDialogNoSleep(getString(R.string.logining_message));
	}
	
	/** 操作取消*/  
	@Override
	public void onCancel(Platform platform, int action) {
		// Cancelling only closes the progress dialog; no message is shown and no state changes.
		dismissDialog();
	}
	/** 用户资料获取成功*/  
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		PlatformDb platDB = platform.getDb();
		// The profile is sent as user ID, name, gender code and icon URL, then cached in list so
		// that the LINK_TO_DEVICE branch can fill in the name and avatar later.
		if(platform.getName() == QQ.NAME ){
			LoginOtherWay(QQ_LOGIN, new String[]{platDB.getUserId(),platDB.getUserName(),convertIntoInt(platDB.getUserGender())
					,platDB.getUserIcon()});
			// 缓存第三方登录的用户资料
			saveLoginOtherUserInfo(platDB);
		}else if(platform.getName() == SinaWeibo.NAME)
		{
			LoginOtherWay(WB_LOGIN, new String[]{platDB.getUserId(),platDB.getUserName(),convertIntoInt(platDB.getUserGender())
					,platDB.getUserIcon()});
			// 缓存第三方登录的用户资料
			saveLoginOtherUserInfo(platDB);
		}
	}
	
	/**
	 * 缓存第三方登录的用户资料
	 * @param platDB
	 */
	public void saveLoginOtherUserInfo(PlatformDb platDB)
	{
		// Each successful third-party callback adds one map to list; the handler reads entry 0,
		// the first profile cached while this activity has been alive.
		Map<String, String> hashMapUserInfo=new HashMap<String, String>();
		hashMapUserInfo.put("name", platDB.getUserName());
		hashMapUserInfo.put("gender", platDB.getUserGender());
		hashMapUserInfo.put("userIcon", platDB.getUserIcon());
		list.add(hashMapUserInfo);
	}
	private String convertIntoInt(String gender)
	{
		// Gender "m" becomes "1"; any other value, including null or empty, becomes "0".
		if(!TextUtils.isEmpty(gender)&&gender.equals("m"))
			return "1";
		else
			return "0";
	}
	/** 用户资料获取错误*/  
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Profile fetch errors close the progress dialog and show the generic login-failed
		// message.
		dismissDialog();
		showToastDialog(getResources().getString(R.string.login_failed));
	}
	
	/**
	 * 第三方登录
	 * @param loginType
	 * @param strings
	 */
	private void LoginOtherWay(final int loginType,final String[] strings)
	{
		if(ConnectServerFacade.getInstance().checkNetwork(this)!=null)
		{
			
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					// The source code sent to the server is "QQ" unless loginType is WB_LOGIN, in
					// which case it is "WB".
					String loginSource="QQ";
					if(loginType==WB_LOGIN){
						loginSource="WB";
					}
					
					// This reorders the four profile values into the server's order: user ID,
					// source, name, gender code, icon URL.
					User user = ServerUserManager.getInstance().loginOther(new String[]{strings[0],loginSource,strings[1],strings[2],strings[3]});
					Message msg = Message.obtain();
					msg.obj = user;
					msg.what = LOGIN;
					QEQUEST_TYPE=loginType;
					mHandler.sendMessage(msg);
				}
				
			}).start();
		}else{
			showToastDialog(getString(R.string.network_error));
		}
		
	}
	
	/**
	 * viewpage的适配器
	 */
	 class MyPagerAdapter extends PagerAdapter{
	     @Override
	     public int getCount() {
	          // The count is the size of mListViews, so two pages.
	          return mListViews.size();
	     }
	     @Override
	     public boolean isViewFromObject(View view, Object object) {
	          return view == object;
	     }
	     @Override
	     public void destroyItem(ViewGroup container, int position, Object object) {
	          super.destroyItem(container, position, object);
	          // The same view object that instantiateItem added is removed, which keeps it ready
	          // to be added again when the page returns.
	          container.removeView(mListViews.get(position));
	     }
	     @Override
	     public Object instantiateItem(ViewGroup container, int position) {
	          // The view itself is returned as the page key, which isViewFromObject checks by
	          // identity.
	          container.addView(mListViews.get(position));
	          return mListViews.get(position);
	     }

	}	
	 /**
	  * 清空两个界面的文本框内容
	  * @param position
	  */
	 private void clearText(int position)
	 {
		// Position 1 means the user moved to the login page, so the register fields are cleared;
		// position 0 clears the login fields.
		if(position == 1){
			mEditTextConfirmPassword.setText("");
			mEditTextRegisterAccount.setText("");
			mEditTextRegisterNickName.setText("");
			mEditTextRegisterPassword.setText("");
		}else if(position == 0){
			mLoginAccount.setText("");
			mLoginPassword.setText("");
		}
		 
	 }
	 /**
	  * The Handler is created during field setup on the thread that builds the activity, so every
	  * message below, including those from worker threads, is handled on the main thread and may
	  * touch views.
	  */
	 private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				// Results that arrive after finish() are dropped, so a finished screen never saves
				// a user or changes dialogs.
				if(msg!=null && !isFinishing()){// 已离开界面的登录结果不再处理
					switch(msg.what)
					{
						case LINK_TO_DEVICE:
						{
							// 关闭当前对话框
							dismissDialog();
							
							// Fills in what the server reply lacks: login copies the account and
							// password as typed, with "login" as the image path only if none was
							// returned. Register copies the nickname, account and password and
							// always sets "register". Third-party paths take the name and, if
							// missing, the icon URL from the cached profile.
							switch(QEQUEST_TYPE){
							case USER_LOGIN:	
								showToastDialog(getString(R.string.login_succeed_message));
								mUser.setAccount(getEditTextString(mLoginAccount));
								mUser.setPsw(getEditTextString(mLoginPassword));
								if(TextUtils.isEmpty(mUser.getImagePath()))
									mUser.setImagePath("login");
							break;
							case USER_REGISTER:	
								showToastDialog(getString(R.string.register_succeed_message));
								mUser.setName(getEditTextString(mEditTextRegisterNickName));
								mUser.setAccount(getEditTextString(mEditTextRegisterAccount));
								mUser.setPsw(getEditTextString(mEditTextRegisterPassword));
								mUser.setImagePath("register");
								break;
							case QQ_LOGIN:{
									//获取第三方登录的用户name和网络图像url
								HashMap<String, String> hashMapUserInfo=(HashMap<String, String>) list.get(0);
								mUser.setName(hashMapUserInfo.get("name"));
								if(TextUtils.isEmpty(mUser.getImagePath()))
									mUser.setImagePath(hashMapUserInfo.get("userIcon"));
								
								break;
							}
								
							case WB_LOGIN:{
								HashMap<String, String> hashMapUserInfo=(HashMap<String, String>) list.get(0);
								mUser.setName(hashMapUserInfo.get("name"));
								if(TextUtils.isEmpty(mUser.getImagePath()))
									mUser.setImagePath(hashMapUserInfo.get("userIcon"));
								
								break;
							}
							default:
								break;
							}
							
							
							MXRDBManager mxrDBManage=MXRDBManager.getInstance(LoginOrRegisterActivity.this);
							// All earlier local logins are cleared before saving, so the new user
							// becomes the only logged-in account in the local database.
							mxrDBManage.logout();//退出所有之前登录的账号信息(数据库)
							mUser.setLogin(true);//用户已登录
							// 同步热点币
							mUser.setDeltaHotPointCount(DBUserCoinManager.getInstance().getDeltaHotPointCount(LoginOrRegisterActivity.this, mUserID));
							// The coin delta is looked up under mUserID and copied onto the user
							// before it is saved, so it is stored with the new record.
							mxrDBManage.saveUser(mUser);
							// 绑定易课堂账号
							if(mUser !=null && mUser.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT){
								((MainApplication)getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
								((MainApplication)getApplication()).setIsBindEcunAccount(true);
							}else{
								// For accounts that are not the ECNU type, the application's
								// account type depends on whether the local database records this
								// user as authorized with flag 1; if not, it is set to UN_KNOW and
								// the bind flag is left unchanged.
								boolean isAuthorized = MXRDBManager.getInstance(LoginOrRegisterActivity.this).isUserAuthorized(mUser.getUserID(), 1);
								if(isAuthorized){
									((MainApplication)getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
									((MainApplication)getApplication()).setIsBindEcunAccount(true);
								}else{
									((MainApplication)getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
								}
							}
							dismissToastDialog();
							// RESULT_OK tells the calling activity that a user is now logged in;
							// the other ways out finish with no result set.
							setResult(Activity.RESULT_OK);
							finish();
							
							
						break;
					}
						
					case LINK_TO_DEVICE_FAILED:
					{
						// A failed link leaves the activity open with the login-failed message,
						// and nothing is saved.
						dismissDialog();
						showToastDialog(getResources().getString(R.string.login_failed));
						break;
					}
					case LOGIN:{//登录/注册结果
						User user;
						user = (User)msg.obj;
						// A null reply means the server call returned nothing and is shown as a
						// network problem. A positive back code is a server-side failure, shown
						// with the server's error text or, if that is empty, the generic
						// login-failed message.
						if(user!=null){
							mUser=user;
							if(user.getUserBackCode() > 0){
								dismissDialog();
								if(user.getErrorMsg().equals(""))
									showToastDialog(getResources().getString(R.string.login_failed));
								else
									// 登录失败
									showToastDialog(user.getErrorMsg());
							}else{//登录成功！
								// A stored login user ID of "0" means no one is logged in: the
								// locally stored device ID is attached to the new user and linked
								// at once. Otherwise a new device ID is requested from the server,
								// and linking continues in onGetCompleted.
								mUserID = String.valueOf(MXRDBManager.getInstance(LoginOrRegisterActivity.this).getLoginUserID());
								if("0".equals(mUserID)){//未登录的状态
									//从本地获取一个deviceID
									String deviceID = DBUserManager.getInstance().getDeviceId(LoginOrRegisterActivity.this, "0");
									user.setDeviceId(deviceID);//注册/登录成功后，须把设备deviceID存入user中
									// Saving is deferred: the user reaches the database only after
									// LINK_TO_DEVICE confirms the link.
									linkUserToDevice(String.valueOf(user.getUserID()),deviceID);//在linkUserToDevice操作成功后，再存入数据库
								}else{//正在使用的用户没有退出
									// mUserID must hold the new user's ID before the request,
									// because onGetCompleted links with it rather than with the
									// user object.
									mUserID =String.valueOf(user.getUserID());
									//新来的用户，需要更新一下deviceID
									ConnectServerFacade.getInstance().getDeviceID(LoginOrRegisterActivity.this, "2", MethodUtil.getInstance().getDeviceMsg());
								}
							}
						}else{
							//系统错误
							dismissDialog();
							showToastDialog(getResources().getString(R.string.network_ill));
						}
						break;
					}
					}
				}
			}
		};
		
	/**
	 * 把deviceID和用户关联。
	 * @param userID
	 * @param deviceID
	 */
	private void linkUserToDevice(final String userID,final String deviceID){
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				String []strings={userID,deviceID};
				// The blocking network call runs off the main thread, and its boolean outcome
				// returns to the main thread only as an empty message to mHandler.
				boolean linkSuccessful=ConnectServerFacade.getInstance().linkUserToDevice(strings);
				if(linkSuccessful){
					mHandler.sendEmptyMessage(LINK_TO_DEVICE);
				}else{
					mHandler.sendEmptyMessage(LINK_TO_DEVICE_FAILED);
				}
				
			}
			
		}).start();
	}
	@Override
	public void onGetCompleted(String deviceID) {
		// The device ID returned by the server is stored on the pending user before linking, so it
		// is saved with the user once the link succeeds.
		mUser.setDeviceId(deviceID);//登录|注册成功后设置。
		linkUserToDevice(mUserID,deviceID);
	}
	@Override
	public void onGetFailed(String errMsg) {
		// A failed device-ID request only closes the progress dialog and logs the error; the user
		// is not linked or saved, and the activity stays open.
		dismissDialog();
		MXRDebug.print(errMsg);
	}
}
