/*
 * Shows the pages of an offline book as a full-screen image switcher with a strip of page
 * thumbnails, and lays the page's buttons over a drag area sized to the marker's aspect ratio.
 * Pages change through the thumbnails, horizontal flings and public jump methods; all of them end
 * in setPageNavByMarkerIndex, then resetButtonViews rebuilds the overlays. User-added buttons are
 * written to a JSON file for each page through JSONBuild and read back through JSONParse, and in
 * edit mode they can be dragged or dropped on a rubbish view to delete them. onAttach must run
 * first, because every path reads the activity held in mContext.
 */
package com.syviria.dreambook.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.constant.MXRConstant.ACTION_TYPE;
import com.syviria.dreambook.constant.MXRConstant.BOOK_TYPE;
import com.syviria.dreambook.constant.MXRConstant.EDIT_TYPE;
import com.syviria.dreambook.constant.MXRConstant.HELP_TYPE;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.IUGCListener;
import com.syviria.oldapp.dreambook.model.JSONMarker;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.Vector2D;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.JSONParse;
import com.syviria.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.dreambook.util.MXRScreenOrientationCtrller.IScreenOrientationListener;
import com.syviria.dreambook.util.XMLParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OffLineReadFragment extends Fragment implements
        OnClickListener, OnTouchListener, IScreenOrientationListener, ViewFactory{
	/**
	 * Delay in milliseconds before images load, so a layout pass has run and resetDragSize reads
	 * real content-view sizes.
	 */
	private static final int LOADING_DURATION = 100;
	protected MXRARActivity mContext = null;
	private GestureDetector mGestureDetector=null;//手势检测
	
	/**
	 * Pages from the activity; a position in this list is the "offline index", and each entry also
	 * carries its own marker index.
	 */
	private List<CustomBitmap> mPhotos = null;
	
	private Size mMarkerSize=null;//marker大小
    protected EDIT_TYPE mEditType = EDIT_TYPE.UN_EDIT;//是否处于编辑界面
    /**
     * Marker index of the page last shown; it selects the JSON file that new custom buttons are
     * written to.
     */
    protected int mOffLineMarkerIndex = 0;//当前marker图的索引
    private String mCurrentMarkerID = null;
    /**
     * Last raw touch point, updated on every move so each drag step adds only the delta since the
     * previous event.
     */
    private int mLastX=0,mLastY=0;//上一点X坐标 上一点Y坐标
    /**
     * Raw point at ACTION_DOWN, kept to measure total movement and tell a tap from a drag on
     * release.
     */
    private int mTempLastX=0,mTempLastY=0;
    /**
     * Pixel size of the marker fitted into the content view; button positions map into it and
     * drags are clamped to it.
     */
    protected Size mMaxDragSize = null;
    
    //照片部分
    private HorizontalScrollView mPhotosHSV = null;
    private LinearLayout mPhotosLL = null;
    
	//内容部分 	
    protected FrameLayout mDefaultParentView = null;
	protected FrameLayout mCustomParentView = null;
    protected ImageSwitcher mContentView = null;
	
    private View mOfflineFooterView = null;//页脚部分
    private View mOfflineFooterParentView = null;//页脚部分
    private TextView mCurrentPhotoView = null;
    
    //编辑部分 
	protected View mRubbishView = null;//垃圾桶	
	
	protected View mRootView=null;//根节点
	
    /**
     * Action type of the newest custom button while it still shows its "new" background; back to
     * UN_KNOW once restored.
     */
    protected ACTION_TYPE mCustomCapture = ACTION_TYPE.UN_KNOW;
    private int mDefaultButtonSize=0;//默认UGC按钮大小
    
    /**
     * Applied to the default and custom button parents each time a page is shown.
     */
    protected boolean mDefaultFlag = true;
    protected boolean mCustomFlag = true;
    
    //伴读朗读按钮
    private View mReadThroughView = null;
	
	/**
	 * Shared click debounce: onClick and custom-button clicks within 400 ms of the last accepted
	 * click are dropped.
	 */
	protected long mClickTime = 0;//点击时间

	private int mPhotoHeight = 0;
	/**
	 * Width of the first thumbnail; scrolling the strip to index i moves it by i times this value.
	 */
	private int mPhotosHSVPerWidth = 0;
	/**
	 * Position of the current page in mPhotos; the scroll paths set it from a page's marker index.
	 */
	private int mCurrentImageIndex = 0;
	/**
	 * Set when a touch lands on the content view, and read and cleared by the single-tap callback
	 * so only taps on the page toggle the header and footer.
	 */
	private boolean mIsMarkerClick = false;
	/**
	 * True while the header and footer are shown; each confirmed tap on the page flips it.
	 */
	private boolean mIsScale = true;
	/**
	 * Return value of onTouch for button views; true consumes the event so no click fires after a
	 * drag.
	 */
	private boolean mIsCustomViewMoving = false;
	/**
	 * True while a page-flip animation runs; onTouch and onFling ignore input until it clears.
	 */
	private boolean mIsContentMoving = false;
	
	/**
	 * Slot for the next new custom button in getProperVector3D: 0 is the centre, 1 to 6 a ring
	 * around it.
	 */
	private int mCurrentUGCIndex = 0;
	private int MAX_UGC_COUNT = 7;

	protected JSONMarker mCurrentJSONMarker = null;

	private int mRubbishViewWidth = 0;
	private View mHeadView = null;

	protected List<OrderView> mOrderViews = null;
	
	protected TextView mShareBalloonView = null;
	protected List<String> mBalloonData = null;
	private Timer mBalloonTimer = null;
	/**
	 * The share balloon is hidden through the listener this many milliseconds after the view is
	 * created.
	 */
	private final int BALLOON_DURATION = 5000;
	
	private MXRScreenOrientationCtrller mScreenOrientationCtrl = null;
	
	/**
	 * Rotation angles in degrees for overlay buttons; mAngle holds the one in effect and addView
	 * applies it to new buttons.
	 */
	private int mPortrait = 0;
	private int mReversePortrait = 180;
	private int mLandScapeRight = -90;
	private int mLandScapeLeft = 90;
	
	private int mAngle = mPortrait;
	
	private IUGCListener mIUGCListener = null;
	
	protected View mExploreView = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (MXRARActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is built and none of the setup below runs.
		if(container==null)
			return null;
		mPhotoHeight = (int)mContext.getResources().getDimension(R.dimen.hsv_photos_height);
		mRubbishViewWidth = (int)mContext.getResources().getDimension(R.dimen.btn_rubbish_width);
		
		// Orientation changes come back through onScreenOrientationListener to rotate the overlay
		// buttons.
		mScreenOrientationCtrl = MXRScreenOrientationCtrller.getInstance();
		mScreenOrientationCtrl.initSensor(mContext);
		mScreenOrientationCtrl.registerScreenOrientationListener(this);
		
		mBalloonData = ARUtil.getInstance().getBalloonData(mContext);
		
		// mRootView is never assigned in this class, so it must already hold the inflated layout
		// before this runs.
		initView(mRootView);
		mShareBalloonView.setVisibility(View.VISIBLE);
		// 初始化界面变量
		mPhotos = mContext.getPhotos();
			
		mDefaultButtonSize = (int)mContext.getResources().getDimension(R.dimen.model_3d_normal);
		
		// Falls back to a 400 by 400 marker when the parser has no size.
		mMarkerSize = XMLParse.getInstance().getMarkerSize();
		if (mMarkerSize == null) {
			mMarkerSize = new Size(400, 400);
		}
		// Placeholder only; resetDragSize replaces it with the fitted size once the content view
		// has been laid out.
		mMaxDragSize = new Size(400,400);
		// 延时加载图片并调整大小
		mContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRootView.setVisibility(View.VISIBLE);
				loadImages();
				resetDragSize();
				if(mPhotos != null && mPhotos.size() > 0){
					mCurrentImageIndex = 0;
					setPageNavByMarkerIndex(mCurrentImageIndex);
					resetButtonViews();
				}
				
				// The second help dialog is shown once for normal books; the saved preference
				// stops it showing again.
				if (mContext.isNormalBook()
						&& ARUtil.getInstance().canShowHelp(mContext,HELP_TYPE.HELP_02)) {
					ARUtil.getInstance().saveSharedPreferences(mContext,HELP_TYPE.HELP_02);
					mContext.showHelpDialog(HELP_TYPE.HELP_02);
				}else{
					mContext.dismissCurrentDialog();
				}
			}
		}, LOADING_DURATION);
		// Starts the one-shot timer that hides the balloon after BALLOON_DURATION.
		startTimer();
		return mRootView;
	}
	
	protected void setIUGCListener(IUGCListener iUGCListener){
		mIUGCListener = iUGCListener;
	}
	
	/**
	 * Hides the balloon if it is showing and does nothing otherwise.
	 */
	public void setBalloonViewVisible(){
		if(mShareBalloonView.getVisibility()==View.VISIBLE){
			mShareBalloonView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancelling and clearing lets startTimer always begin from a single timer and stops a pending
	 * hide after the view is gone.
	 */
	private void stopTimer(){
		if(mBalloonTimer!=null){
			mBalloonTimer.cancel();
			mBalloonTimer=null;
		}
	}
	
	private void startTimer(){
		stopTimer();
		mBalloonTimer=new Timer();
		// The task runs on the timer thread, so the listener call is posted to the UI thread
		// before it touches views.
		mBalloonTimer.schedule(new TimerTask() {			
			@Override
			public void run() {
				mContext.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(mIUGCListener!=null){
							mIUGCListener.setBalloonViewVisible();
						}	
					}
				});
			}
		}, BALLOON_DURATION);
	}
	
	/**
	 * Fits the marker into the content view keeping its aspect ratio, passes the scale to the
	 * activity, and sizes the button parents; e.g. content 1080x1500 with a 400x400 marker gives
	 * 2.7 < 3.75, so the area is 1080x1080 and the rubbish layout gets MATCH_PARENT; content
	 * 1920x1000 gives 2.5, an area of 1000x1000 and a side gap of (1920-1000)/2 = 460.
	 */
	private void resetDragSize() {
		if (mMaxDragSize == null) {
			mMaxDragSize = new Size();
		}		
		int maxWidth = mContentView.getWidth();
		int maxHeight = mContentView.getHeight();

		float fWidth = (float) maxWidth / (float) mMarkerSize.getWidth();
		float fHeight = (float) maxHeight / (float) mMarkerSize.getHeight();
		
		if(fWidth<fHeight){
			mContext.setScaleFactor(fWidth);	
			int dragModeHeight = (int) (mMarkerSize.getHeight() * fWidth + 0.5);
			mMaxDragSize.setWidth(mContentView.getWidth());
			mMaxDragSize.setHeight(dragModeHeight);
			setDefaultCustomView(mMaxDragSize);
			if(mIUGCListener!=null){
				mIUGCListener.setRubbishLayout(LayoutParams.MATCH_PARENT);
			}
		}
		else{	
			mContext.setScaleFactor(fHeight);
			int dragModeWidth = (int) (mMarkerSize.getWidth()*fHeight + 0.5);
			mMaxDragSize.setWidth(dragModeWidth);
			mMaxDragSize.setHeight(mContentView.getHeight());
			setDefaultCustomView(mMaxDragSize);
			if(mIUGCListener!=null){
				mIUGCListener.setRubbishLayout((mContentView.getWidth()-dragModeWidth)/2);
			}
		}	
	}	
	
	/**
	 * Bottom offset for the rubbish view, 0 when the activity's isOrientation is true; e.g. a 1920
	 * long side, parent height 1080, rubbish 100, photo strip 150 and margin 60 give 840/2+10 =
	 * 430, which reaches 30+150 = 180, so the result is 430-150 = 280.
	 */
	public int getUGCRubbishBottomHeight(){
		int result = 0;
		if (mContext.isOrientation()){
			return result;
		}
			
		int screenHeight = 0;
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);	
		// Takes the longer screen side as height whichever way the device is held.
		if(dm.widthPixels<dm.heightPixels)
			screenHeight = dm.heightPixels;
		else
			screenHeight = dm.widthPixels;
		
		result = (int)mContext.getResources().getDimension(R.dimen.btn_ugc_open_close_margin_bottom)/2+mPhotoHeight;
		int rubbishHeight = (int)mContext.getResources().getDimension(R.dimen.btn_rubbish_width);
		if(mDefaultParentView!=null){
			int ugcValue = (screenHeight-mDefaultParentView.getHeight())/2+(int)(rubbishHeight*0.1f);
			if(ugcValue>=result){
				result = ugcValue-mPhotoHeight;
			}
			else{
				// When the gap is smaller than the strip plus half the margin, no extra offset is
				// used.
				result = 0;
			}
		}
	
		return result;
	}
	
	private void setDefaultCustomView(Size dragSize) {
		if(dragSize!=null){
			// One centred LayoutParams is shared by both button parents and the face record parent
			// so they overlap exactly.
			FrameLayout.LayoutParams defaultParentParams = new FrameLayout.LayoutParams(
					dragSize.getWidth(), dragSize.getHeight());
			defaultParentParams.gravity = Gravity.CENTER;
			mDefaultParentView.setLayoutParams(defaultParentParams);		
			mCustomParentView.setLayoutParams(defaultParentParams);
			
			if(mIUGCListener!=null){
				mIUGCListener.setFaceRecordParentView(defaultParentParams);
			}
		}		
    }
	
	@Override
	public void onDestroyView() {
		// Zeroing the thumbnail width makes createImageView measure it again when the view is
		// rebuilt.
		mPhotosHSVPerWidth = 0;
		mMaxDragSize = null;
		stopTimer();
		super.onDestroyView();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
    
	private void initView(View rootView) {
		mContentView = (ImageSwitcher) rootView
				.findViewById(R.id.iv_content);
		
		mReadThroughView = rootView.findViewById(R.id.iv_read_through);
		mReadThroughView.setOnClickListener(this);
		
		mPhotosHSV = (HorizontalScrollView) rootView
				.findViewById(R.id.hsv_photos);
		mPhotosLL = (LinearLayout) rootView
				.findViewById(R.id.ll_photos);
		mOfflineFooterView = rootView
				.findViewById(R.id.ll_offline_footer);
		
		// Colour-egg books keep the footer invisible rather than gone, so it still takes up its
		// space.
		if(mContext.getBookType()==BOOK_TYPE.COLOR_EGG_BOOK){
			mOfflineFooterView.setVisibility(View.INVISIBLE);
		}else{
			mOfflineFooterView.setVisibility(View.VISIBLE);
		}
		
		mOfflineFooterParentView = rootView.findViewById(R.id.ll_footer_parent);
		mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
		// Touches on the page go through onTouch, which records a page tap for the single-tap
		// callback.
		mContentView.setOnTouchListener(this);
		mReadThroughView.setOnClickListener(this);
		//默认Parent
		mDefaultParentView = (FrameLayout) rootView
				.findViewById(R.id.fl_default_parent);
		mCustomParentView = (FrameLayout) rootView
				.findViewById(R.id.fl_custom_parent);
		
		mHeadView = rootView.findViewById(R.id.ll_head);
		mHeadView.setVisibility(View.VISIBLE);
		
		TextView bookNameView = (TextView) rootView.findViewById(R.id.tv_book_name);
		bookNameView.setText(mContext.getBookName());
		
		View shareView = rootView.findViewById(R.id.iv_share);
		shareView.setOnClickListener(mContext);
		mShareBalloonView = (TextView) rootView.findViewById(R.id.tv_share_balloon);
		mShareBalloonView.setVisibility(View.GONE);
	}
	
	public void setStarState(int starFlickNum){
		
	}
    
	/**
	 * Jumps back to the first page and rebuilds its buttons.
	 */
	public void setImageIndex4Inactive(){
		mCurrentImageIndex = 0;
    	mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);			
		setPageNavByMarkerIndex(mCurrentImageIndex);
		resetButtonViews();      
   }       
    
	/**
	 * Swaps the current list position for that page's marker index and shows that page again.
	 */
	public void setImageIndex4Active(){
		if(mPhotos!= null && mPhotos.size()>mCurrentImageIndex){
        	CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex);
        	mCurrentImageIndex = customBitmap.getMarkerIndex();
        	
        	mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);			
			setPageNavByMarkerIndex(mCurrentImageIndex);
			resetButtonViews();      
    	}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with a non-empty "name" path adds a button; request 1 adds type 5 and
		// request 2 type 1; any other result code clears the pending capture type.
		if (resultCode == 1 && data!=null) {
			String imagePath = data.getStringExtra("name");
			if(!TextUtils.isEmpty(imagePath)){
				switch (requestCode) {
					case 1:
						addCustomButton(imagePath, 5);
						break;
					case 2:
						addCustomButton(imagePath, 1);
						break;
				}
			}
		}else{
			mCustomCapture=ACTION_TYPE.UN_KNOW;
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// Debounce against the shared click time, so a second tap within 400 ms is dropped.
			if (System.currentTimeMillis() - mClickTime < 400) {
				return;
			}
			mClickTime = System.currentTimeMillis();
			switch (v.getId()) {
				case R.id.iv_read_through:
					// Restores the newest custom button's normal look and restarts slot placement
					// before read-through begins.
					resetCustomButton();
					resetUGCIndex();
					mContext.responseReadThroughClick();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Toggles the header and footer; hiding them for non-colour-egg books waits for the footer
	 * animation to end or be cancelled, while showing them reveals the footer and explore view as
	 * the animation starts.
	 */
	private void responseContentViewClick() {
		if (mIsScale) {
			mIsScale = false;

			// Colour-egg books have no visible footer, so only the header is hidden.
			if (mContext.getBookType() == BOOK_TYPE.COLOR_EGG_BOOK) {
				mHeadView.setVisibility(View.GONE);			
			} else {
				ObjectAnimator footerBottomInAni = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.anim.offline_footer_bottom_in_animator);
				footerBottomInAni.addListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {}
	
					@Override
					public void onAnimationRepeat(Animator animation) {}
	
					@Override
					public void onAnimationEnd(Animator animation) {
						mOfflineFooterView.setVisibility(View.INVISIBLE);
						mHeadView.setVisibility(View.GONE);
						
						if(mExploreView!=null){
							mExploreView.setVisibility(View.GONE);
						}
					}
	
					@Override
					public void onAnimationCancel(Animator animation) {
						mOfflineFooterView.setVisibility(View.INVISIBLE);
						mHeadView.setVisibility(View.GONE);
						if(mExploreView!=null){
							mExploreView.setVisibility(View.GONE);
						}
					}
				});

				footerBottomInAni.setTarget(mOfflineFooterParentView);
				footerBottomInAni.start();
			}
		} else {
			mIsScale = true;
			
			mHeadView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_top_in);
			mHeadView.startAnimation(animation);

			if (mContext.getBookType() != BOOK_TYPE.COLOR_EGG_BOOK) {
				ObjectAnimator footerBottomOutAni = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.anim.offline_footer_bottom_out_animator);
				footerBottomOutAni.addListener(new AnimatorListener() {
	
					@Override
					public void onAnimationStart(Animator animation) {
						mOfflineFooterView.setVisibility(View.VISIBLE);
						if(mExploreView!=null){
							mExploreView.setVisibility(View.VISIBLE);
						}
					}
	
					@Override
					public void onAnimationRepeat(Animator animation) {}
	
					@Override
					public void onAnimationEnd(Animator animation) {}
	
					@Override
					public void onAnimationCancel(Animator animation) {}
	
				});
	
				footerBottomOutAni.setTarget(mOfflineFooterParentView);
				footerBottomOutAni.start();
			}
		}
	}

	
	/**
	 * Outside edit mode new buttons keep their "new" look.
	 */
	public void resetCustomButtonIfNeeded() {
		if (mEditType == EDIT_TYPE.EDIT) {
			resetCustomButton();
		}
	}
	/**
	 * 恢复自定义Button的状态。
	 * */
	protected void resetCustomButton() {
		// Checks only the last child, which is the button added most recently; getChildAt returns
		// null when the parent is empty, so nothing happens then.
		View customButton = mCustomParentView
				.getChildAt(mCustomParentView.getChildCount() - 1);
		if (customButton != null) {
			if (customButton.getTag() != null) {
				Button3D tempButton3D=null;
				
				if ((customButton.getTag()) instanceof Button3D) {
					tempButton3D = (Button3D) customButton.getTag();					
					// A button that is no longer new is left as it is and mCustomCapture is kept.
					if (!tempButton3D.isNewUGC())
						return;
				}				
				switch (mCustomCapture) {
					case DE_ACTION_WEBSITE:
						customButton.setBackgroundResource(R.drawable.select_btn_custom_link);
						break;
					case DE_ACTION_AUDIO:
						customButton.setBackgroundResource(R.drawable.select_btn_custom_audio);
						break;
					case DE_ACTION_2D_VIDEO:
						customButton.setBackgroundResource(R.drawable.select_btn_custom_video);
						break;
					case DE_ACTION_2D_IMAGE:
						customButton.setBackgroundResource(R.drawable.select_btn_custom_image);
						break;
					case DE_ACTION_FACE_RECORD:
						customButton.setBackgroundResource(R.drawable.select_btn_custom_face_record);
						break;
					default:
						break;
				}
				
				if(tempButton3D!=null){
					tempButton3D.setIsNewUGC(false);
				}
				
				// Cleared even when the tag is not a Button3D, so the next reset does nothing
				// until another button is added.
				mCustomCapture = ACTION_TYPE.UN_KNOW;
			}
		}
	}
	/**
	 * 增加自定义按钮
	 * @param imagePath 需要显示的资源的路径地址
	 * @param actionType 按钮代表的Action Type
	 * */
	@SuppressLint("InflateParams")
	public void addCustomButton(String imagePath, int actionType) {
		if (!TextUtils.isEmpty(imagePath)) {
			// Restores the previous new button first, so only the newest one keeps the "new"
			// background.
			resetCustomButton();
			Button3D button3D = new Button3D();
			// The current time in milliseconds is the button's ID, which removal and ordering
			// later match on.
			button3D.setID(String.valueOf(System.currentTimeMillis()));
			button3D.setActionType(actionType);
			button3D.setPosition(getProperVector3D());
			button3D.setUrl(imagePath);
			button3D.setIsNewUGC(true);
			button3D.setIsCustom(true);
			mCustomCapture = button3D.getActionType();
				
			// No JSON marker for this page yet: the file is created with this button and read back
			// into mCurrentJSONMarker; if that parse fails the button is not drawn.
			if (mCurrentJSONMarker == null) {
				String jsonPath = mContext.getJSONPath(mOffLineMarkerIndex);
				String resourcePath = mContext.getBookPath();
				if (!TextUtils.isEmpty(jsonPath)
						&& !TextUtils.isEmpty(resourcePath)) {
					JSONBuild.getInstance().createJSONFile(jsonPath,mOffLineMarkerIndex);
					JSONBuild.getInstance().addButton3D(jsonPath, resourcePath, button3D);
					
					mCurrentJSONMarker = JSONParse.getInstance().parseJSON(jsonPath, resourcePath);
					if (mCurrentJSONMarker == null) {
						return;
					}
				}
			}
			else{				
				JSONBuild.getInstance().addButton3D(mCurrentJSONMarker.getJSONPath(),
						mCurrentJSONMarker.getResourcePath(), button3D);
			}

			ImageView customButton = new ImageView(mContext);			
			// Each known type gets its "new" background and logs a statistics event with the book
			// GUID, page number and user ID.
			switch (mCustomCapture) {
				case DE_ACTION_WEBSITE:
					customButton.setBackgroundResource(R.drawable.select_btn_custom_link_new);
					DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
							String.valueOf(mContext.getMarkerPageByIndex(mOffLineMarkerIndex)),
							"website", mContext.getUserID());
					break;
				case DE_ACTION_AUDIO:
					customButton.setBackgroundResource(R.drawable.select_btn_custom_audio_new);
					DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
							String.valueOf(mContext.getMarkerPageByIndex(mOffLineMarkerIndex)),
							"audio", mContext.getUserID());
					break;
				case DE_ACTION_2D_VIDEO:
					customButton.setBackgroundResource(R.drawable.select_btn_custom_video_new);
					DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
							String.valueOf(mContext.getMarkerPageByIndex(mOffLineMarkerIndex)),
							"video", mContext.getUserID());
					break;
				case DE_ACTION_2D_IMAGE:
					customButton.setBackgroundResource(R.drawable.select_btn_custom_image_new);
					DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
							String.valueOf(mContext.getMarkerPageByIndex(mOffLineMarkerIndex)),
							"image", mContext.getUserID());
					break;
				case DE_ACTION_FACE_RECORD:
					customButton.setBackgroundResource(R.drawable.select_btn_custom_face_record_new);
					DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
							String.valueOf(mContext.getMarkerPageByIndex(mOffLineMarkerIndex)),
							"faceRecord", mContext.getUserID());
					break;
				default:
					break;
			}
			
			customButton.setTag(button3D);
	
			customButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same 400 ms debounce as onClick, using the shared click time.
					if (System.currentTimeMillis() - mClickTime < 400) {
						return;
					}
					mClickTime = System.currentTimeMillis();
					
					mContext.stopContinueReadIfNeeded();
					mContext.clickCustomButton3D(button3D, v);
				}
			});

			addView(button3D, customButton,
					new Size(mDefaultButtonSize, mDefaultButtonSize));
		}
	}
	
	//加载图片
	private void loadImages() {
		if (mPhotos != null && mPhotos.size() > 0) {
			mContentView.setFactory(this);
			for(CustomBitmap customBitmap: mPhotos){
				mPhotosLL.addView(createImageView(customBitmap));
			}
		}
	}
	
	/**
	 * Builds one thumbnail scaled to the strip height; e.g. height 150 and an 800x600 bitmap give
	 * a scale of 0.25 and a width of 200.
	 */
	@SuppressLint("InflateParams")
	private View createImageView(CustomBitmap customBitmap) {		
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.offline_photo_item, null);
		
		ImageView contentView = (ImageView) rootView.findViewById(R.id.iv_photo_content);
		
		TextView textView =(TextView) rootView.findViewById(R.id.tv_photo_selected);
    	textView.setText(customBitmap.getName());
				
		Bitmap bitmap = customBitmap.getBitmap();
		float scaleFactor = (float)mPhotoHeight/(float)bitmap.getHeight();
		int width = (int) (bitmap.getWidth() * scaleFactor);
		if (mPhotosHSVPerWidth == 0) {
			mPhotosHSVPerWidth = width;
		}
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);
		
		contentView.setImageBitmap(customBitmap.getBitmap());
		// The marker index is stored as the tag and matched back to a list position when tapped.
		contentView.setTag(customBitmap.getMarkerIndex());
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strMarkerIndex = view.getTag().toString();				
				// Looks up the list position for the tapped marker index; no match leaves
				// offlineIndex equal to the list size, and that tap, like one on the current page,
				// is ignored.
				if(TextUtils.isDigitsOnly(strMarkerIndex) && mPhotos!=null && mPhotos.size()>0){
					int markerIndex =  Integer.parseInt(strMarkerIndex);
					int offlineIndex = 0;
					for(CustomBitmap bitmap: mPhotos){
						if(bitmap.getMarkerIndex()==markerIndex)
							break;
						offlineIndex++;
					}
					if(offlineIndex<mPhotos.size()&&mCurrentImageIndex!=offlineIndex){
						mContext.resetState();
						mContext.stopContinueReadIfNeeded();
						
						// Clearing the animations makes thumbnail jumps switch the page with no
						// slide.
						mContentView.setInAnimation(null);
						mContentView.setOutAnimation(null);
						
						resetCustomButtonIfNeeded();
												
						mCurrentImageIndex = offlineIndex;
						//更新Footer						
						if(setPageNavByMarkerIndex(markerIndex))
							resetButtonViews();
					}
				}				
			}
		});
		return rootView;
	}
	
	/**
	 * 向parentView内增加一个view
	 * */
	public void addView(Button3D button3D, View childView, Size size) {
		if ((button3D != null) && (childView != null) && (size != null)) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					size.getWidth(), size.getHeight()); // 设定宽、高

			Vector3D position = button3D.getPosition();
			Vector2D originPos = new Vector2D(position.getX(),
					position.getZ());
			
			Vector2D destPos = ARUtil.getInstance().getDesPosition(
					mMaxDragSize, mMarkerSize, originPos);
			int x = (int) (destPos.getX() + 0.5) - size.getWidth() / 2;
			int y = (int) (destPos.getY() + 0.5) - size.getHeight() / 2;

			if (x < 0) {
				x = 0;
			} else if (x > mMaxDragSize.getWidth() - size.getWidth()) {
				x = mMaxDragSize.getWidth() - size.getWidth();
			}

			if (y < 0) {
				y = 0;
			} else if (y > mMaxDragSize.getHeight() - size.getHeight()) {
				y = mMaxDragSize.getHeight() - size.getHeight();
			}

			params.setMargins(x, y, 0, 0); 
			
			// Custom buttons get this fragment as touch listener so they can be dragged in edit
			// mode; others go on the default parent.
			if(button3D.isCustom()){
				childView.setOnTouchListener(this);
				if (mCustomParentView != null) {
					mCustomParentView.addView(childView, params);
				}
			}
			else{
				if (mDefaultParentView != null) {
					mDefaultParentView.addView(childView, params);
				}
			}
			
			// Buttons added after a rotation start at the current angle instead of upright.
			if(mAngle!=mPortrait)
				ObjectAnimator.ofFloat(childView, "rotation", new float[]{mAngle}).start();
			
			// In normal and ECNU books image buttons may also join the ordered list built by
			// addOrderView.
			if((mContext.getBookType()==BOOK_TYPE.NORMAL_BOOK || mContext.getBookType()==BOOK_TYPE.ECNU_BOOK)
					&&childView instanceof ImageView){
				addOrderView(button3D, (ImageView)childView);
			}
		}
	}
	
	/**
	 * Creates the detector on first use if initView has not made one.
	 */
	public GestureDetector getGestureDetector() {
		if (null == mGestureDetector) {
			mGestureDetector = new GestureDetector(mContext,new CustomGestureListener());
		}
		return mGestureDetector;
	}
	
	private class CustomGestureListener extends SimpleOnGestureListener {
		/**
		 * 单击确认事件。
		 * */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Toggles the header and footer only when the tap started on the page itself; the flag
			// is cleared either way.
			if (mIsMarkerClick)  
				responseContentViewClick();
			
			 mIsMarkerClick = false;	 			
			 return false;  
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 手势检测
			if(!mIsContentMoving){
				// A horizontal move over 120 px changes page: dragging right goes back, dragging
				// left goes forward; flings during a page flip are ignored.
				if (e2.getX() - e1.getX() > 120) { // 往右边
					mContext.stopContinueReadIfNeeded();
					resetCustomButtonIfNeeded();
					toLeftScroll();
				} else if (e2.getX() - e1.getX() < -120) { // 往左边
					mContext.stopContinueReadIfNeeded();
					resetCustomButtonIfNeeded();
					toRightScroll();
				}
			}			
			return true;
		}
	}
	
	/**
	 * Goes to the previous page with a sliding animation; the in-animation listener hides buttons
	 * and blocks input during the slide, then rebuilds buttons and scrolls the strip at the end.
	 */
	private void toLeftScroll() {
		mContext.resetState();
		
		if (mCurrentImageIndex != 0) {
			Animation rInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
			
			mContentView.setInAnimation(rInAnim);
			mContentView.setOutAnimation(rOutAnim);
			rInAnim.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					mContext.playAudio(R.raw.pageflip);
					mIsContentMoving = true;
					removeButtonViews();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					resetButtonViews();
					mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
					mIsContentMoving = false;
				}
			});
			// The new index is taken from the previous entry's marker index.
			CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex-1);
			mCurrentImageIndex = customBitmap.getMarkerIndex();
			
			boolean bRet = setPageNavByMarkerIndex(mCurrentImageIndex);
			// Navigation was refused (an inactive book goes to activation), so the prepared slide
			// is cleared instead of played.
			if(bRet==false){
				mContentView.setInAnimation(null);
				mContentView.setOutAnimation(null);
				mContentView.clearAnimation();
			}
		}
	}

	/**
	 * Goes to the next page, or on the last page only stops continuous reading.
	 */
	protected void toRightScroll() {
		mContext.resetState();
		
		if (mCurrentImageIndex == (mPhotos.size() - 1)) {
			mContext.stopContinueReadIfNeeded();
		} else {
			Animation lInAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.push_left_out);

			mContentView.setInAnimation(lInAnim);
			mContentView.setOutAnimation(lOutAnim);
			lInAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mContext.playAudio(R.raw.pageflip);
					mIsContentMoving = true;
					removeButtonViews();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					resetButtonViews();
					mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex,0);
					// During continuous reading, input stays blocked for another 150 ms and then
					// the next page's reading starts.
					if(mContext.isContinueReading()){
						mRootView.postDelayed(new Runnable() {					
							@Override
							public void run() {
								mIsContentMoving = false;
								mContext.playNextPageContinueRead();						
							}
						}, 150);
					}
					else{
						mIsContentMoving = false;
					}
				}						
			});

			CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex+1);
			mCurrentImageIndex = customBitmap.getMarkerIndex();
			boolean bRet = setPageNavByMarkerIndex(mCurrentImageIndex);
			if(bRet==false){
				mContentView.setInAnimation(null);
				mContentView.setOutAnimation(null);
				mContentView.clearAnimation();
			}
		}
	}
	
	/**
	 * Jumps to the page with the given marker index without animation; an index not in mPhotos
	 * does nothing.
	 */
	public void setShowContent(int markerIndex) {
		if (mPhotos != null && mPhotos.size() > 0) {
			int offlineIndex = 0;
			for (CustomBitmap bitmap : mPhotos) {
				if (bitmap.getMarkerIndex() == markerIndex)
					break;
				offlineIndex++;
			}

			if (offlineIndex < mPhotos.size()) {
				mContentView.setInAnimation(null);
				mContentView.setOutAnimation(null);
				mCurrentImageIndex = offlineIndex;
				mPhotosHSV.scrollTo(mPhotosHSVPerWidth * offlineIndex, 0);
				setPageNavByMarkerIndex(markerIndex);
				resetButtonViews();
			}
		}
	}
	
	public void playFaceRecordVideo(float xPos, float yPos, String faceRecordVideoUrl){
		
	}

	/**
	 * Handles touches on the page and on custom buttons. During a page flip every touch is
	 * consumed; outside edit mode nothing is handled here; in edit mode custom buttons are
	 * dragged, dropped in the rubbish to delete them, or released to save their new position.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mIsContentMoving) {
			return true;
		}
		
		if (v.getId() == R.id.iv_content) {
			mIsMarkerClick = true;
			// In edit mode a page touch is still marked as a tap but is not consumed.
			if (mEditType == EDIT_TYPE.EDIT)
				return false;
		}

		if (mEditType == EDIT_TYPE.UN_EDIT)
			return false;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsCustomViewMoving = false;
				mLastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
				mLastY = (int) event.getRawY();
				mTempLastX = mLastX;
				mTempLastY = mLastY;
				break;
			case MotionEvent.ACTION_MOVE:			
				resetUGCIndex();
				mIsCustomViewMoving = true;
				// Moves the view by the change since the last event and clamps it to the drag area
				// using the default button size.
				int dx = (int) event.getRawX() - mLastX;
				int dy = (int) event.getRawY() - mLastY;
				
				int left = v.getLeft() + dx;
				int top = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;	
				
				if (left < 0) {
					left = 0;
					right = left + mDefaultButtonSize;
				}
				
				if (right > mMaxDragSize.getWidth()) {
					right = mMaxDragSize.getWidth();
					left = right - mDefaultButtonSize;
				}

				if (top < 0) {
					top = 0;
					bottom = top +mDefaultButtonSize;
				}

				if (bottom > mMaxDragSize.getHeight()) {
					bottom = mMaxDragSize.getHeight();
					top = bottom - mDefaultButtonSize;
				}

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mDefaultButtonSize,mDefaultButtonSize);
				layoutParams.setMargins(left, top, 0, 0);
				v.setLayoutParams(layoutParams);

				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();
				
				if(isViewInTrashBin(v)){
					mRubbishView.setBackgroundResource(R.drawable.btn_rubbish_press);
				}else{
					mRubbishView.setBackgroundResource(R.drawable.btn_rubbish);
				}
				break;
		
			case MotionEvent.ACTION_UP:
			{
				FrameLayout.LayoutParams customLayoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();

				// A drop on the rubbish stops the button's audio if it is playing, deletes its
				// record and file, and removes the view.
				if (isViewInTrashBin(v)) {
					mRubbishView.setBackgroundResource(R.drawable.btn_rubbish);

					if (v.getTag() instanceof Button3D) {
						if (v == mContext.getCurrentAudioView()) {
							mContext.stopAudio(true);
						}

						removeButton3D((Button3D) v.getTag());
					}

					// If the removed view was the newest button, the pending capture type is
					// cleared.
					if (v == mCustomParentView.getChildAt(mCustomParentView.getChildCount() - 1)) {
						mCustomCapture = ACTION_TYPE.UN_KNOW;
					}
					mCustomParentView.removeView(v);
				} else {
					if (v.getTag() instanceof Button3D) {
						Button3D button3D = (Button3D) v.getTag();
						// Converts the button centre to the range -1 to 1; e.g. a left margin of
						// 490, size 100 and width 1080 give 2*540/1080-1 = 0. Y and Z both get the
						// vertical value, and Z is what addView reads back.
						float x = (2 * (customLayoutParams.leftMargin + (mDefaultButtonSize / 2)) / (float) mMaxDragSize.getWidth())- 1.0f;
						float y = (2 * (customLayoutParams.topMargin + (mDefaultButtonSize / 2)) / (float) mMaxDragSize.getHeight()) - 1.0f;
						button3D.getPosition().setX(x);
						button3D.getPosition().setY(y);
						button3D.getPosition().setZ(y);

						editButton3D(button3D, v);
					}
				}

				int movedX = (int) event.getRawX() - mTempLastX;
				int movedY = (int) event.getRawY() - mTempLastY;

				// More than 3 px of total travel counts as a drag and clears the pressed state;
				// less leaves the return false so the click still fires.
				if ((Math.abs(movedX) > 3) || (Math.abs(movedY) > 3)) {
					v.setPressed(false);
				} else {
					mIsCustomViewMoving = false;
				}
			}
				break;
			default:
				break;
		}
		
		return mIsCustomViewMoving;
	}
	
	/**
	 * Saves the button's new position to the page JSON; audio buttons are re-sorted because order
	 * follows position.
	 */
	private void editButton3D(Button3D button3D, View childView){
		if(button3D!=null&&mCurrentJSONMarker!=null){			
			JSONBuild.getInstance().editButton3D(mCurrentJSONMarker.getJSONPath(), button3D);
			
			if(button3D.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO && childView instanceof ImageView){
				reorderOrderViewIfNeeded(button3D, (ImageView)childView);
			}
		}
	}
	
	/**
	 * Removes the button from the in-memory marker, the JSON file and the order list, then deletes
	 * its file on a background thread; website buttons and empty urls are not passed to delFile.
	 */
	private void removeButton3D(Button3D button3D) {
		if (button3D != null && mCurrentJSONMarker != null) {
			mCurrentJSONMarker.popButton3D(button3D.getID());
			JSONBuild.getInstance().removeButton3D(mCurrentJSONMarker.getJSONPath(), button3D);
			
			if (button3D.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO) {
				removeOrderViewIfNeeded(button3D);
			}
			
			if (button3D.getActionType() != ACTION_TYPE.DE_ACTION_WEBSITE
					&& !TextUtils.isEmpty(button3D.getUrl())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileOperator.delFile(button3D.getUrl());
					}
				}).start();
			}
		}
	}
	
	/**
	 * True when the button's left edge is left of the rubbish view's right edge and its vertical
	 * centre lies within the rubbish view, whose height is taken as mRubbishViewWidth; false when
	 * there is no rubbish view.
	 */
	private boolean isViewInTrashBin(View childView) {
		boolean result = true;
		if (mRubbishView != null) {
			int[] locationViewGarbage=new int[2];
			mRubbishView.getLocationOnScreen(locationViewGarbage);
			
			int[] locationViewUGC=new int[2];
			childView.getLocationOnScreen(locationViewUGC);
			
			int temp=locationViewUGC[1] + (mDefaultButtonSize / 2);
		    
			result = (result)&&(locationViewUGC[0] < (locationViewGarbage[0] + mRubbishViewWidth));
			result = (result)&&(temp > locationViewGarbage[1]);
			result = (result)&&(temp < (locationViewGarbage[1] + mRubbishViewWidth));
		}else{
			result = false;
		}
	
		return result;	
	}
	
	/**
	 * Switches page state to the given marker index and returns true when shown. An inactive book
	 * refuses any index above 0 and opens activation. Otherwise it reloads the JSON marker,
	 * highlights the thumbnail, sets the page image, read-through state and parent visibility, and
	 * informs the activity.
	 */
	private boolean setPageNavByMarkerIndex(int index) {	
		
		boolean bRet = false;
		
		// The order list is rebuilt for each page, so entries from the previous page are dropped
		// first.
		clearOrderView();
		
		if (mContext.isBookInactive() && index > 0) {		
			mContext.goActivationActivity();
		} else {
			mOffLineMarkerIndex = index;
			resetUGCIndex();
		
			String destFilePath = mContext.getJSONPath(index);
			String resPath = mContext.getBookPath();

			// Cleared before parsing so a page without a JSON file has no custom buttons.
			mCurrentJSONMarker = null;
			if (FileOperator.isFileExist(destFilePath)
					&& !TextUtils.isEmpty(resPath)) {
				mCurrentJSONMarker = JSONParse.getInstance().parseJSON(destFilePath,resPath);
			}
			
			// The custom operation view is shown only outside edit mode on a page that already has
			// custom buttons.
			if(mEditType == EDIT_TYPE.UN_EDIT && mCurrentJSONMarker!=null
					&& mCurrentJSONMarker.getButton3DsLength()>0){
				if(mIUGCListener!=null){
					mIUGCListener.setCustomOperationViewVisible(true);
				}
			}
			else{
				if(mIUGCListener!=null){
					mIUGCListener.setCustomOperationViewVisible(false);
				}
			}

			// The index is also used as the child position in the thumbnail strip.
			ViewGroup viewGroup = (ViewGroup) mPhotosLL
					.getChildAt(index);
			if (mCurrentPhotoView != null) {
				mCurrentPhotoView
						.setBackgroundResource(R.drawable.icon_pagenumber);
			}
			if (viewGroup != null
					&& viewGroup.getChildCount() > 0) {
				mCurrentPhotoView = (TextView) viewGroup.findViewById(R.id.tv_photo_selected);
				mCurrentPhotoView
						.setBackgroundResource(R.drawable.icon_pagenumber_selected);
			}
		
			boolean bLook = false;
			if(mIUGCListener!=null){
				bLook = mIUGCListener.isNeedShowLookView(index);
				// When the listener shows its look view, true is returned at once, skipping the
				// page image, button state and the activity's navigation call.
				if(bLook==true)
					return true;
				else
					mIUGCListener.resetLookView();
			}	

			Marker marker = mContext.getMarkerByIndex(index);
			if(marker !=null)
			{
				mCurrentMarkerID = marker.getMarkerID();
				
				String markerPath = marker.getPath();	
				if(!TextUtils.isEmpty(markerPath)){
					Bitmap bitmap = ARUtil.getInstance().createChangedImage(markerPath,false);
					
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					if (bd != null) {
						mContentView.setImageDrawable(bd);					
						LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);			
						mContentView.setLayoutParams(params);
					}
				}
			}		
			
			boolean isReadThrough = mContext.canCallReadThrough(marker);
			if(!isReadThrough){
				// The enabled check means alpha and background change only when the state flips.
				if(mReadThroughView.isEnabled()){
					mReadThroughView.setEnabled(false);
					mReadThroughView.setAlpha(0.3f);
				}
			}
			else {
				if(!mReadThroughView.isEnabled()){
					mReadThroughView.setEnabled(true);
					mReadThroughView.setAlpha(1);
					mReadThroughView.setBackgroundResource(R.drawable.select_btn_read_through);
				}
			}
			
			if (mDefaultFlag)
				mDefaultParentView
						.setVisibility(View.VISIBLE);
			else
				mDefaultParentView
						.setVisibility(View.INVISIBLE);

			switch (mEditType) {
				case EDIT:
					mRubbishView.setVisibility(View.VISIBLE);
					break;
	
				case UN_EDIT:
					mRubbishView.setVisibility(View.GONE);
					if (mCustomFlag)
						mCustomParentView.setVisibility(View.VISIBLE);
					else
						mCustomParentView.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
			
			bRet = true;
			mContext.setPageNavByMarkerIndex(index);
		}
		
		return bRet;
	}

	public int getOffLineMarkerIndex() {
		return mOffLineMarkerIndex;
	}

	public void setOffLineMarkerIndex(int mOffLineMarkerIndex) {
		this.mOffLineMarkerIndex = mOffLineMarkerIndex;
	}

	public String getCurrentMarkerID() {
		return mCurrentMarkerID;
	}
	
	/**
	 * Clears all overlay buttons and, except on an ECNU book's last page, asks the activity to
	 * handle the page and re-adds the page's custom buttons.
	 */
	public void resetButtonViews(){
		removeButtonViews();
	
		if((mContext.isEcnuBook()&&mCurrentImageIndex==mContext.getCurrentMaxOfflineLength()-1))
				return;

		if( mContext instanceof MXRARActivity)
		{
			mContext.responseTrackedEventByIndex(mCurrentImageIndex);
			addCustomViews();
		}
	}
	private void removeButtonViews(){
		if (mDefaultParentView != null) {
			mDefaultParentView.removeAllViews();
		}
		if (mCustomParentView != null) {
			mCustomParentView.removeAllViews();
		}	
	}
	
    /**
     * Returns the position for the next new button: slot 0 is the centre and slots 1 to 6 lie on a
     * circle of radius 0.25 at 60 degree steps, 0.2165 being 0.25 times sin 60. After slot 6 the
     * counter is 7, so the next call returns the centre and sets it to 1, and the call after that
     * gives slot 1.
     */
    private Vector3D getProperVector3D() {
    	Vector3D tempVector3D = new Vector3D(0f, 0f, 0f);
    	
	    if(mCurrentUGCIndex < MAX_UGC_COUNT){
	    	switch(mCurrentUGCIndex){
	    		case 1:
	    			tempVector3D.setX(-0.25f);
	    			break;
	    		case 2:
	    			tempVector3D.setX(-0.125f);
	    			tempVector3D.setY(-0.2165f);
	    			tempVector3D.setZ(-0.2165f);
	    			break;
	    		case 3:
	    			tempVector3D.setX(0.125f);
	    			tempVector3D.setY(-0.2165f);
	    			tempVector3D.setZ(-0.2165f);
	    			break;
	    		case 4:
	    			tempVector3D.setX(0.25f);
	    			break;
	    		case 5:
	    			tempVector3D.setX(0.125f);
	    			tempVector3D.setY(0.2165f);
	    			tempVector3D.setZ(0.2165f);
	    			break;
	    		case 6:
	    			tempVector3D.setX(-0.125f);
	    			tempVector3D.setY(0.2165f);
	    			tempVector3D.setZ(0.2165f);
	    			break;
	    	}
	    	
	    	mCurrentUGCIndex++;
	    }
	    else{
	    	mCurrentUGCIndex = 1;
	    }
	    
		return tempVector3D;
	}
    
    protected void resetUGCIndex(){
    	mCurrentUGCIndex = 0;
	}
    
    /**
     * Hands every button stored in the page's JSON marker to the activity's addView.
     */
    private void addCustomViews(){
    	if(mCurrentJSONMarker!=null){
        	HashMap<String, Button3D> map = mCurrentJSONMarker.getButton3Ds();
    		if(map != null&& map.size()>0){
    			Iterator<Map.Entry<String, Button3D>> iter = map.entrySet().iterator();
    			if(iter!=null){
    				while(iter.hasNext()){
    					Map.Entry<String, Button3D> entry = iter.next();  
    				    Object vlObject = entry.getValue();
    				    if(vlObject instanceof Button3D)
    				    	mContext.addView(entry.getValue());
    				}
    			} 			
    		}
    	}
    }
    
    public FrameLayout getDefaultParentView(){
    	return mDefaultParentView;
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onScreenOrientationListener(int orientation) {
		// Codes 1 to 4 select portrait, reverse portrait, landscape left and landscape right;
		// other codes leave the angle unchanged.
		switch (orientation) {
		case 1:
			mAngle = mPortrait;
			rotateView();
			break;
		case 2:
			// From -90 the reverse angle is -180 and from 90 it is 180, so the rotation from there
			// is 90 degrees rather than 270; from portrait the last value is kept.
			if (mAngle == -90) {
				mReversePortrait = -180;
			} else if (mAngle == 90) {
				mReversePortrait = 180;
			}
			mAngle = mReversePortrait;
			rotateView();
			break;
		case 3:
			mAngle = mLandScapeLeft;
			rotateView();
			break;
		case 4:
			mAngle = mLandScapeRight;
			rotateView();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Animates every overlay button in both parents to mAngle, first taking 90 degrees off when
	 * the activity's isOrientation is true.
	 */
	private void rotateView() {
		if (mContext.isOrientation()) {
			mAngle = mAngle - 90;
		}

		if (mDefaultParentView != null) {
			for (int i = 0; i < mDefaultParentView.getChildCount(); i++) {
				View childView = mDefaultParentView.getChildAt(i);
				ObjectAnimator.ofFloat(childView, "rotation", new float[]{mAngle}).start();
			}
		}

		if (mCustomParentView != null) {
			for (int i = 0; i < mCustomParentView.getChildCount(); i++) {
				View childView = mCustomParentView.getChildAt(i);
				ObjectAnimator.ofFloat(childView, "rotation", new float[]{mAngle}).start();
			}
		}
	}

    public int getCurrentImageIndex(){
    	return mCurrentImageIndex;
    }
    
	@Override
	public View makeView() {
		ImageView contentView = new ImageView(mContext);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);			
		layoutParams.gravity = Gravity.CENTER;
		contentView.setLayoutParams(layoutParams);
		contentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return contentView;
	}
	
	/**
	 * Adds audio buttons, and 3D buttons the activity reports as single-audio actions, to the
	 * ordered list.
	 */
	private void addOrderView(Button3D button3D, ImageView imageView){
		if(button3D==null||imageView==null)
			return;
		
		if(mOrderViews == null){
			mOrderViews = new ArrayList<OrderView>();
		}
		
		OrderView orderView = null;
		
		switch(button3D.getActionType()){
			case DE_ACTION_AUDIO:
				orderView = new OrderView(button3D, imageView);
				break;
			case DE_ACTION_3D_BUTTON:
				if(mContext.isSingleAudioAction(button3D))
					orderView = new OrderView(button3D, imageView);
				break;
		}
		
		if(orderView!=null){
			 addOrderViewByPosition(orderView);
		}
	}
	
	private void removeOrderViewIfNeeded(Button3D button3D){
		if(button3D==null||TextUtils.isEmpty(button3D.getID()))
			return;
		
		if((mContext.getBookType() == BOOK_TYPE.NORMAL_BOOK || 
		   mContext.getBookType() == BOOK_TYPE.ECNU_BOOK) && 
		   mOrderViews!=null && mOrderViews.size()>0){
			// Walks backwards so removing an entry does not shift the ones still to check.
			for(int i=mOrderViews.size()-1; i>=0; i--){
				OrderView orderView = mOrderViews.get(i);
				if(orderView!=null && orderView.mButton3D!=null && 
						button3D.getID().equals(orderView.mButton3D.getID())){
					mOrderViews.remove(i);	
				}
			}
		}
	}
	
	/**
	 * Moving a button can change its rank, so its entry is removed and inserted again at the new
	 * position.
	 */
	private void reorderOrderViewIfNeeded(Button3D button3D, ImageView imageView){
		if(mContext.getBookType() == BOOK_TYPE.NORMAL_BOOK || 
		   mContext.getBookType() == BOOK_TYPE.ECNU_BOOK){
			removeOrderViewIfNeeded(button3D);
			addOrderView(button3D, imageView);
		}
		
	}
	
	private void clearOrderView(){
		if(mOrderViews!=null)
			mOrderViews.clear();
	}
	
	/**
	 * Inserts before the first entry that comparePosition ranks after the new one, keeping
	 * ascending Z then X; e.g. for Zs -0.2, 0, 0.2 and a new Z of 0 with greater X, it goes in at
	 * index 2, and equal positions go after existing ones.
	 */
	private void addOrderViewByPosition(OrderView orderView){
		if(orderView==null||mOrderViews==null)
			return;
		
		if(mOrderViews.size()>0){
			int index = 0;
			 while(index<mOrderViews.size()){
				 OrderView tempOrderView = mOrderViews.get(index);
				 if(tempOrderView!=null && tempOrderView.mButton3D!=null && 
						 comparePosition(tempOrderView.mButton3D.getPosition(),orderView.mButton3D.getPosition())){
					 break;
				 }			 
				 index++;
			 }
			 
			 mOrderViews.add(index, orderView);
		}
		else{
			mOrderViews.add(orderView);
		}
	}

	/**
	 * Pairs a button's data with its view for the ordered list.
	 */
	protected class OrderView{
		protected Button3D mButton3D = null;
		protected ImageView mImageView = null;
		
		public OrderView(Button3D button3D, ImageView imageView){
			mButton3D = button3D;
			mImageView = imageView;
		}
	}

	/**
	 * The continuous-reading and face record methods below do nothing in this class.
	 */
	public boolean isContinueReading() {
		return false;
	}

	public void playContinueReadAudio() {
	}

	public void resetContinueRead() {
	}

	public void playNextContinueReadAudio() {
	}

	public void playNextPageContinueRead() {

	}
	public void stopFaceRecrodVideoIfNeeded(boolean isUGC){
	}
	
	/**
	 * True when the old position comes after the new one: greater Z, or equal Z and greater X;
	 * identical positions give false.
	 */
	private boolean comparePosition(Vector3D oldVecter3D, Vector3D newVector3D){
		  if(oldVecter3D.getZ()>newVector3D.getZ()){
					return true;
				}
			  else if(oldVecter3D.getZ()<newVector3D.getZ()){
				 return false;
			  }
			  else
			  {
				  if(oldVecter3D.getX()>newVector3D.getX()){
					  return true;
				  }
				  else if(oldVecter3D.getX()<newVector3D.getX()){
					  return false;
				  }  
			  }
		  return  false;
	}
}
