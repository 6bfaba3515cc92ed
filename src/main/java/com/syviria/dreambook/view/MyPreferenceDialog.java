/*
 * Lets the user pick a gender and an age band, shows what is stored locally, and uploads the
 * choice. onCreate runs initView, setListener and initInfo in that order. Views must exist before
 * listeners attach, and initInfo's performClick calls need those listeners to update the gender
 * images. The seek bar snaps to six fixed stops that map to the age strings held in mAge.
 * submitUserInfo sends them on a worker thread, whose result returns through mHandler to update
 * the local user record and close the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ServerUserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的偏好
 *
 */
public class MyPreferenceDialog extends Dialog implements View.OnClickListener{
	private Context mContext = null ;
	private TextView mTextViewPreferenceMsg = null ;
	private Button mButtonChose = null ;
	private Button mButtonFinish = null ;
	private FrameLayout mFrameLayoutTitle = null ;
	//确定是展示还是修改
	private boolean	mIsShowTitle = true ;  
	
	private ImageView mImageViewBack = null ;
	private TextView mTextViewFinish = null ;
	//男
	private ImageView mImageViewMale = null ;
	//女
	private ImageView mImageViewFemale = null ;
	//年龄段
	private SeekBar mSeekBarAgeLevel = null ;
	//偏好父布局
	private FrameLayout mFrameLayoutPreference = null ;
	//性别
	private MXRConstant.GENDER_TYPE mGenderType = MXRConstant.GENDER_TYPE.MALE ;
	//年龄段
	private String mAge = "0-3" ;
	private ImageView		 mImageViewDot = null;
	/**
	 * Pixel width subtracted from the seek bar width before placing the dot and label; it is read
	 * from a dimension resource in initView.
	 */
	private float			offSet = 0;
	private int				mCurrentProgress = 0 ;
	private TextView		mTvProgress ;
	/** 数据保存 successful */
	private static final int SAVEINFO = 1;
	/**
	 * Written by the upload thread, then read by mHandler after the SAVEINFO message that the same
	 * thread sends.
	 */
	private boolean		mIsSaveSuccessful = false ;
	
	public MyPreferenceDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context ;
	}
	public MyPreferenceDialog(Context context, boolean isShowTitle) {
		super(context, R.style.Model_Dialog_Transparent);
		this.mContext = context ;
		this.mIsShowTitle = isShowTitle ;
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false) ;
		setCanceledOnTouchOutside(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my_preference_layout);
		initView();
		setListener();
		initInfo();
	}
	private void initView(){
		mTvProgress = (TextView) findViewById(R.id.tv_age);
		offSet = mContext.getResources().getDimension(R.dimen.login_register_20);
		mImageViewDot = (ImageView) findViewById(R.id.iv_dot_progress);
		mFrameLayoutPreference = (FrameLayout) findViewById(R.id.fl_preference) ;
		mFrameLayoutTitle = (FrameLayout) findViewById(R.id.fl_title_bar);
		mButtonFinish = (Button) findViewById(R.id.btn_chose_finish) ;
		mImageViewMale = (ImageView) findViewById(R.id.iv_male) ;
		mImageViewFemale = (ImageView) findViewById(R.id.iv_femal) ;
		mSeekBarAgeLevel = (SeekBar) findViewById(R.id.sb_age_level);
		mTextViewPreferenceMsg = (TextView) findViewById(R.id.tv_my_preference_msg) ;
		mButtonChose = (Button) findViewById(R.id.btn_chose) ;
		mImageViewBack = (ImageView) findViewById(R.id.iv_back) ;
		mTextViewFinish = (TextView) findViewById(R.id.tv_finish) ;
		// Characters 8 and 10 of the layout's message text are replaced by the me and love icons,
		// so that text must be at least 11 characters long.
		SpannableString s = new SpannableString(mTextViewPreferenceMsg.getText().toString());
		
		ImageSpan span1 = new ImageSpan(mContext, R.drawable.icon_me);
		s.setSpan(span1, 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		ImageSpan span2 = new ImageSpan(mContext, R.drawable.icon_love);
		s.setSpan(span2, 10, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTextViewPreferenceMsg.setText(s);
		// With isShowTitle false, the title bar goes and the choose, finish and message views
		// stay; with true, those three are hidden and the panel turns white.
		if(!mIsShowTitle){
			mFrameLayoutTitle.setVisibility(View.GONE);
		}else{
			mButtonChose.setVisibility(View.GONE);
			mButtonFinish.setVisibility(View.GONE);
			mTextViewPreferenceMsg.setVisibility(View.GONE);
			mFrameLayoutPreference.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
	}
	
	private void setListener(){
		mButtonFinish.setOnClickListener(this) ;
		mButtonChose.setOnClickListener(this) ;
		mImageViewBack.setOnClickListener(this) ;
		mTextViewFinish.setOnClickListener(this) ;
		mImageViewMale.setOnClickListener(this) ;
		mImageViewFemale.setOnClickListener(this) ;
		//seekbar监听
		mSeekBarAgeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps the released thumb to one of six stops and sets mAge; for example, 45
				// falls in 30 to 49, so the bar jumps to 38 and mAge becomes "6-9". Anything at 90
				// or above goes to 100 and the "18--1" band.
				int progress = seekBar.getProgress();
				if(progress < 10){
					seekBar.setProgress(0) ;
					mAge = "0-3" ;
				}else if(progress >= 10 && progress < 30){
					seekBar.setProgress(16);
					mAge = "3-6" ;
				}else if(progress >= 30 && progress < 50){
					seekBar.setProgress(38);
					mAge = "6-9" ;
				}else if(progress >= 50 && progress < 70){
					seekBar.setProgress(60);
					mAge = "9-12" ;
				}else if(progress >= 70 && progress < 90){
					seekBar.setProgress(80);
					mAge = "12-15" ;
				}else{
					seekBar.setProgress(100);
					mAge = "18--1" ;
				}
				
				// The 18-and-over band is stored as "18--1" but shown as "18+".
				if("18--1".equals(mAge)){
					mTvProgress.setText("18+");
				}else{
					mTvProgress.setText(mAge);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Dot and label follow the thumb across the usable width; for example, width 500,
				// offSet 40 and progress 60 give (460 × 60) / 100 = 276 pixels.
				mImageViewDot.setTranslationX(((seekBar.getWidth() - offSet) * progress) / 100);
				mTvProgress.setTranslationX(((seekBar.getWidth() - offSet) * progress) / 100);
			}
		}) ;
	}
	private void initInfo(){
		User user = MXRDBManager.getInstance(mContext).getUserIfExist();
		// Gender 1 selects male and any other value selects female; performClick runs onClick,
		// which sets both images and mGenderType.
		if(user.getGender() == 1){
			mImageViewMale.performClick() ;
		}else{
			mImageViewFemale.performClick() ;
		}
		if(!TextUtils.isEmpty(user.getAge())){
			mAge = user.getAge() ;
		}
		// Deferred with post so the seek bar has been laid out and getWidth returns its real width
		// for the translations below.
		mTextViewPreferenceMsg.post(new Runnable() {
			
			@Override
			public void run() {
				// An empty stored age leaves the default "0-3", which maps to progress 0.
				mCurrentProgress = getCurrentProgress();
				if("18--1".equals(mAge)){
					mTvProgress.setText("18+");
				}else{
					mTvProgress.setText(mAge);
				}
				mSeekBarAgeLevel.setProgress(mCurrentProgress);
				mImageViewDot.setTranslationX((mSeekBarAgeLevel.getWidth()-offSet) * mCurrentProgress / 100);
				mTvProgress.setTranslationX((mSeekBarAgeLevel.getWidth()-offSet) * mCurrentProgress/100);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v != null){
			switch(v.getId()){
			case R.id.iv_back:
			// Back and choose both close the dialog without saving.
			case R.id.btn_chose:
				dismissDialog();
				break ;
			case R.id.iv_femal:
				mImageViewMale.setImageResource(R.drawable.btn_head_boy) ;
				mImageViewFemale.setImageResource(R.drawable.btn_head_girl_press) ;
				mGenderType = MXRConstant.GENDER_TYPE.FEMALE ;
				break ;
			case R.id.iv_male:
				mImageViewMale.setImageResource(R.drawable.btn_head_boy_press) ;
				mImageViewFemale.setImageResource(R.drawable.btn_head_girl) ;
				mGenderType = MXRConstant.GENDER_TYPE.MALE ;
				break ;
			case R.id.tv_finish:
			case R.id.btn_chose_finish:
				// Either finish control submits; the dialog closes only after the upload answers
				// through mHandler.
				submitUserInfo() ;
				break ;
			}
		}
	}
	/**
	 * Does nothing if the dialog is already hidden, so the flag update inside runs at most once
	 * per showing.
	 */
	private void dismissDialog(){
		if(isShowing()){
			this.dismiss();
			//清除新手标记
			if(ARUtil.getInstance().getIsFirstToBookStore(mContext)){
				ARUtil.getInstance().setFirstToBookStoreFalse(mContext) ;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 // The back key calls dismiss directly and consumes the event, so unlike dismissDialog
			 // it leaves the first-visit flag unchanged.
			 dismiss();
			 return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
	/** 提交数据到server */
	private void uploadMyPreference(final JSONObject editType) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request identity pair is the logged-in user id as text, then the device
				// UUID.
				String[] strings = new String[2];
				strings[0] = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
				strings[1] = MethodUtil.getInstance().getUUID(mContext);
				mIsSaveSuccessful = ServerUserManager.getInstance().uploadMyPreference(strings, editType);
				mHandler.sendEmptyMessage(SAVEINFO);
			}
		}).start();
	}
	/**
	 * 提交用户填写的信息
	 */
	public void submitUserInfo() {
		JSONObject jsonObject = new JSONObject() ;
		try {
			// Bands become pipe-separated, so "3-6" turns into "3|6"; "18--1" is handled
			// separately because a plain replace would give "18||1".
			if(!"18--1".equals(mAge)){
				jsonObject.put("userAgeRange", mAge.replace("-", "|")) ;
			}else{
				jsonObject.put("userAgeRange", "18|-1") ;
			}
			// Male is sent as "1" and female as "0", matching the gender 1 test in initInfo.
			jsonObject.put("userSex", mGenderType == MXRConstant.GENDER_TYPE.MALE ? "1" : "0") ;
			
			uploadMyPreference(jsonObject);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created at construction, so messages are handled on that thread's looper. The local record
	 * is updated only after a successful upload, and the dialog closes either way.
	 */
	private Handler	mHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg != null && mContext != null) {
				switch (msg.what) {
				case SAVEINFO:
					if (mIsSaveSuccessful){
						MethodUtil.getInstance().showCustomToast(mContext, mContext.getResources().getString(R.string.save_success), 1000);
						//本地更新性别与年龄
						MXRDBManager.getInstance(mContext).updateUserGenderAndAge(mGenderType, mAge);
					}else{
						MethodUtil.getInstance().showCustomToast(mContext, mContext.getResources().getString(R.string.save_failed), 1000);
					}
					dismissDialog() ;
					break;
				}
			}
		}
	};
    /**
     * Reverses the snapping in onStopTrackingTouch: each known band returns its stop, and any
     * other string, including "18--1", returns 100. The result is also stored in mCurrentProgress.
     */
    private int getCurrentProgress(){
    	if("0-3".equals(mAge)){
    		mCurrentProgress = 0 ;
    	}else if("3-6".equals(mAge)){
    		mCurrentProgress = 16 ;
    	}else if("6-9".equals(mAge)){
    		mCurrentProgress = 38 ;
    	}else if("9-12".equals(mAge)){
    		mCurrentProgress = 60 ;
    	}else if("12-15".equals(mAge)){
    		mCurrentProgress = 80 ;
    	}else{
    		mCurrentProgress = 100 ;
    	}
    	return mCurrentProgress;
    }
}
