/*
 * Runs the offline reading screen of a book, including its user-added content. onCreateView sets
 * up the user-content manager, the reading-time tracker, photo and bookmark lists and the marker
 * size. After a 100 ms delay it reads the laid-out view sizes, loads images, fits the drag area to
 * the marker's aspect ratio and, when the current page is the last one, shows a recommendation
 * child fragment. A one-shot 5-second timer hides the hint balloons. mContext and mRootView must
 * be set before onCreateView runs. onStop saves user content; onDestroyView calls release, which
 * saves reading time and stops the timer.
 */
package com.syviria.oldapp.dreambook.fragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.BookMarker;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.CustomMarkers;
import com.syviria.oldapp.dreambook.model.IntegerPair;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.ReadTimeUtils;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 离线阅读界面（包括UGC功能）.
 */
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, View.OnLongClickListener, MXRScreenOrientationCtrller.IScreenOrientationListener,
		ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener,
		RecommendFragment.IRecommendFragment {

	/**
	 * Child fragment now shown in the recommendation container; it is hidden before another
	 * fragment is added or shown there.
	 */
	private Fragment currentFragment;
	/**
	 * Made visible only when the recommendation fragment is shown.
	 */
	protected FrameLayout frameLayout;

	protected BaseARActivity mContext = null;

	// bitmaps.
	protected List<CustomBitmap> mPhotos = null;
	/**
	 * Starts empty in onCreateView; after loadImages runs, addBookMarkerList is sized from it.
	 */
	protected List<CustomBitmap> mAddPhotos = null;

	// bookmarkers.
	protected List<BookMarker> bookMarkerList = null;
	/**
	 * One bookmark per added photo, each tagged through setExtStr1 with that photo's page index.
	 */
	protected List<BookMarker> addBookMarkerList = null;
	/**
	 * Source size for drag-area scaling: the DIY cover size or the parsed marker size, with a
	 * 400x400 fallback.
	 */
	private Size mMarkerSize = null;

	/**
	 * Fitted drag-area size computed by resetDragSize; release sets it to null, and resetDragSize
	 * makes a new one.
	 */
	protected Size mMaxDragSize = null;

	// scrollview.
	protected HorizontalScrollView mPhotosHSV = null;

	// container views.
	protected FrameLayout mDefaultParentView = null;
	protected FrameLayout mCustomParentView = null;

	protected CustomViewSwitcher mContentView = null;

	protected View mRubbishView = null;
	protected View mRootView = null;

	private int mDefaultButtonSize = 0;

	protected View mReadThroughView = null;
	// photo的高度.
	private int mPhotoHeight = 0;
	/**
	 * Horizontal scroll offset per page: the offset is this value times the page index, so 120 * 5
	 * gives 600.
	 */
	protected int mPhotosHSVPerWidth = 0;

	/**
	 * When it equals mPhotos.size() - 1, the delayed setup shows the recommendation fragment.
	 */
	protected int mCurrentImageIndex = 0;

	private View mOperationView = null;

	// 分享文字提醒界面.
	protected TextView mShareBalloonView = null;
    protected TextView mAddOpenCloseBalloonView = null;

	protected List<String> mBalloonData = null;
	/**
	 * Holds at most one pending task, because startTimer cancels the old timer before making a new
	 * one.
	 */
	private Timer mBalloonTimer = null;
    protected TextView mBookNameView;
    protected TextView mFeedbackBalloonView;
    private int mCoinNumHeight;
    protected CustomMarkers mCustomMarkers;
    protected String mCustomMarkerPath;
    protected String mConfigJson;
    protected int mLockMarkerIndex;
    protected View mOfflineFooterParentView;
    protected View mOfflineFooterView;
    private View mOpenCloseView;
    protected View mCloseTooltipParentView;
    /**
     * Root view height read in the delayed runnable; it stays 0 until then.
     */
    protected int mScreenHeight;
    /**
     * Set to true only for DIYBookOffLineReadFragment instances and never reset.
     */
    private boolean  isDiyBook;
	private View mUGCRubbishParentView;
    /**
     * Both this flag and mIsReadThroughEnabled are turned off when the recommendation fragment is
     * shown.
     */
    protected boolean  mContinueReadEnabled;
	protected boolean mIsReadThroughEnabled;
	protected UgcManager mUgcManager;

	private ReadTimeUtils mReadTimeUtils;
    /**
     * This position and recommendBookList are passed unchanged to RecommendFragment.newInstance.
     */
    private int recommendCurrentPos;
    private List<StoreBook> recommendBookList;

    private ImageView mContinueRead1View;
    private ImageView mMarkerChangeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is set up and the balloon timer is not started.
		if (container == null) {
			return null;
		}
        if(this instanceof  DIYBookOffLineReadFragment){
            isDiyBook = true;
        }
		// mContext is dereferenced here, so it must be set before the view is created.
		mUgcManager= new UgcManager(mContext.getBookPath());
        mBalloonData = ARUtil.getInstance().getBalloonData(mContext);
		mReadTimeUtils = new ReadTimeUtils(mContext.getBookPath());
		mReadTimeUtils.read();
		initView(mRootView);

		// mPhotos.size() is called right below, so the context must return a non-null list.
		mPhotos = mContext.getPhotos();

		mAddPhotos = new ArrayList<>();

        // Built only when absent: one empty bookmark per photo, stored under the book GUID plus
        // "bookMarker".
        if (bookMarkerList == null) {
            bookMarkerList = new ArrayList<BookMarker>();
            for (int i = 0; i < mPhotos.size(); i++) {
                BookMarker bookMarker = new BookMarker();
                bookMarkerList.add(bookMarker);
            }
            setBookMarkerList(mContext.getGUID() + "bookMarker",
                    bookMarkerList);
		}

        mDefaultButtonSize = (int) mContext.getResources().getDimension(R.dimen.model_3d_normal);

        if (mContext.isDiyBook()) {
            mMarkerSize=mContext.getDiyBookCoverSize();
        }else {
            mMarkerSize = XMLParse.getInstance().getMarkerSize();
        }

        // The fallback keeps resetDragSize from dividing by a missing marker size.
        if (mMarkerSize == null) {
            mMarkerSize = new Size(400, 400);
        }

        mMaxDragSize = new Size(400, 400);
        mCustomMarkerPath = ARUtil.getInstance().getCustomMarkerJsonPath(mContext.getBookPath());
        // The custom-marker folder is created only when a path was returned.
        if(!TextUtils.isEmpty(mCustomMarkerPath)){
            FileOperator.newFolder(mCustomMarkerPath);
        }
        mConfigJson = ARUtil.getInstance().getCustomMarkerConfigPath(mContext.getBookPath());
        // Delayed so the views are laid out first; before layout getWidth and getHeight return 0,
        // and resetDragSize would then compute a zero scale.
        mContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
                mScreenHeight = mRootView.getHeight();
                if( OffLineReadFragment.this instanceof NormalBookOffLineReadFragment){
                    // Custom markers are read from the config JSON only for
                    // NormalBookOffLineReadFragment instances, then pruned and set to index 0.
                    mCustomMarkers = JSONBuild.getInstance().getCustomMarkers(mConfigJson);
                    resetCustomMarkersIfNeeded();//仅对卡牌书使用
                    setCurrentCustomMarker(0);
                }
                mLockMarkerIndex = mContext.getMarkerIndexByLockPageIndex();
                mRootView.setVisibility(View.VISIBLE);
                loadImages();
                // Runs after loadImages so that it sees the added photos; the list is stored under
                // the GUID plus "addBookMarker".
                if (addBookMarkerList == null) {
                    addBookMarkerList = new ArrayList<BookMarker>();
                    for (int i = 0; i < mAddPhotos.size(); i++) {
                        BookMarker bookMarker = new BookMarker();
                        bookMarker.setExtStr1(mAddPhotos.get(i).getPageIndex());
                        addBookMarkerList.add(bookMarker);
                    }
                    setBookMarkerList(
                            mContext.getGUID() + "addBookMarker",
                            addBookMarkerList);
                }
                resetDragSize();
                // Button views are reset only when there are photos and setPageNav reports
                // success.
                if (mPhotos != null && mPhotos.size() > 0) {
                    if (setPageNav()) {
                        resetButtonViews();
                    }
                }
				// 显示新手引导
				if (mContext.isNormalBook() && ARUtil.getInstance().canShowHelp(mContext,MXRConstant.HELP_TYPE.HELP_07)) {
                    intentByView();
					mContext.showHelpDialog(MXRConstant.HELP_TYPE.HELP_07);
				} else {
					mContext.dismissCurrentDialog();
				}

                if(OffLineReadFragment.this instanceof NormalBookOffLineReadFragment){
                    // Posted again so that scrolling happens after the thumbnail strip has been
                    // laid out.
                    mPhotosHSV.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mCurrentImageIndex == mPhotos.size()-1){
                                // The first argument is 0 in landscape and 1 in portrait.
                                RecommendFragment recommendFragment = RecommendFragment.newInstance(mContext.isLandscape() ? 0 : 1,mContext.getGUID(),mContext.getQaId(),mContext.getBookComment(),
                                        mContext.getUserStarNum(),recommendCurrentPos,recommendBookList);
                                recommendFragment.setiRecommendFragmnet(OffLineReadFragment.this);
                                try{
                                    frameLayout.setVisibility(View.VISIBLE);
                                    if(mOpenCloseView != null){
                                        mOpenCloseView.setVisibility(View.GONE);
                                    }
                                    if(mOperationView != null){
                                        mOperationView.setVisibility(View.GONE);
                                    }
                                    mBookNameView.setText("相关推荐");
                                    mContinueReadEnabled = false;
                                    mIsReadThroughEnabled = false;
                                    FragmentTransaction trasaction = getChildFragmentManager().beginTransaction();
                                    // Whichever branch runs, the previous child is hidden first;
                                    // the fragment is added to the container if not yet attached,
                                    // or shown if it is.
                                    if(!recommendFragment.isAdded()){
                                        if(currentFragment != null){
                                            trasaction.hide(currentFragment);
                                        }
                                        trasaction.add(R.id.fl_recommend_container,recommendFragment).commit();
                                    }else{
                                        if(currentFragment != null){
                                            trasaction.hide(currentFragment);
                                        }
                                        trasaction.show(recommendFragment).commit();
                                    }
                                    currentFragment = recommendFragment;
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // For example, with a per-page width of 300 and index 4, the strip
                            // scrolls to x = 1200.
                            mPhotosHSV.scrollTo(mPhotosHSVPerWidth
                                    * mCurrentImageIndex, 0);

                            setTitleBookMarkerIcon(mCurrentImageIndex + "");

                        }
                    });
                }
			}
		}, 100);
		startTimer();

        return mRootView;
	}

    /**
     * Picks a tag for intentTagToActivity from the views that are visible: footer and marker
     * switch give 1, continue-read and read-through give 2, read-through alone gives 3, otherwise
     * 4. The HELP_07 flag is saved for tags 1 to 3 but not for 4. Any exception, such as an unset
     * view, is swallowed, so the help dialog is still shown.
     */
    private void intentByView(){
        try{
            if(mOfflineFooterView.getVisibility() == View.VISIBLE && mMarkerChangeView.getVisibility() == View.VISIBLE){
                mContext.intentTagToActivity(1);
                ARUtil.getInstance().saveSharedPreferences(mContext,MXRConstant.HELP_TYPE.HELP_07);
            }else if(mContinueRead1View.getVisibility() == View.VISIBLE && mReadThroughView.getVisibility() == View.VISIBLE){
                mContext.intentTagToActivity(2);
                ARUtil.getInstance().saveSharedPreferences(mContext,MXRConstant.HELP_TYPE.HELP_07);
            }else if(mReadThroughView.getVisibility() == View.VISIBLE){
                mContext.intentTagToActivity(3);
                ARUtil.getInstance().saveSharedPreferences(mContext,MXRConstant.HELP_TYPE.HELP_07);
            }else{
                mContext.intentTagToActivity(4);
            }
        }catch (Exception e){}
    }

    /**
     * Card books only: removes markers whose page index lies outside the context's min..max range.
     * The loop runs backwards so that removals do not shift entries not yet visited. With range
     * 2..5, markers on pages 1, 3 and 7 leave only page 3. Nothing is removed when min is greater
     * than max.
     */
    private void resetCustomMarkersIfNeeded(){
        if (this instanceof CardOffLineReadFragment) {
            // 移除页码超出范围的Marker
            if(mCustomMarkers != null && mCustomMarkers.size() > 0){
                IntegerPair pair = mContext.getMinMaxValue();
                if( pair != null && pair.getMinValue() <= pair.getMaxValue()){
                    for(int i = mCustomMarkers.size() - 1 ; i >= 0 ;i--){
                        CustomMarker marker = mCustomMarkers.getCustomMarkerByIndex(i);
                        if( marker != null && (marker.getPageIndex() < pair.getMinValue() || (marker.getPageIndex() > pair.getMaxValue()))){
                            mCustomMarkers.remove(marker);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Hides the share, add/close and feedback balloons; each one changes only if it exists and is
	 * visible.
	 */
	public void setBalloonViewVisible() {
		if (mShareBalloonView != null
		&& mShareBalloonView.getVisibility() == View.VISIBLE) {
			mShareBalloonView.setVisibility(View.GONE);
		}
		if (mAddOpenCloseBalloonView != null
		&& mAddOpenCloseBalloonView.getVisibility() == View.VISIBLE) {
            mAddOpenCloseBalloonView.setVisibility(View.GONE);
		}
		if (mFeedbackBalloonView != null
		&& mFeedbackBalloonView.getVisibility() == View.VISIBLE) {
            mFeedbackBalloonView.setVisibility(View.GONE);
		}
	}

	private void stopTimer() {
		if (mBalloonTimer != null) {
			mBalloonTimer.cancel();
			mBalloonTimer = null;
		}
	}

	/**
	 * TimerTask runs on a background thread, so the hide is posted to the UI thread.
	 */
	private void startTimer() {
		stopTimer();
		mBalloonTimer = new Timer();
		mBalloonTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBalloonViewVisible();
					}
				});
			}
		}, 5000);// 5s
	}

	// 重置dragview尺寸.保证位于视图中间
	private void resetDragSize() {

		// Recreated here because release sets it to null.
		if (mMaxDragSize == null) {
			mMaxDragSize = new Size();
		}
		// Picks the smaller of the two scales so the marker fits inside. For 1080x1920 content and
		// a 400x400 marker the scales are 2.7 and 4.8, giving 2.7 and a 1080x1080 area, with the
		// rubbish layout passed -1. For 1920x1080 content the vertical scale 2.7 wins, giving
		// width 1080 and a rubbish margin of (1920-1080)/2 = 420.
		float horinzontalScale = (float) mContentView.getWidth()
				/ mMarkerSize.getWidth();
		float verticalScale = (float) mContentView.getHeight()
				/ mMarkerSize.getHeight();
		if (horinzontalScale < verticalScale) {
			mContext.setScaleFactor(horinzontalScale);
			double height = mMarkerSize.getHeight()
					* horinzontalScale;
			mMaxDragSize.setWidth(mContentView.getWidth());
			// Adding 0.5 before the int cast rounds to the nearest pixel.
			mMaxDragSize.setHeight((int) (height + 0.5));
			setDefaultCustomView(mMaxDragSize);
			setRubbishLayout(-1);
		} else {
			mContext.setScaleFactor(verticalScale);
			double width = mMarkerSize.getWidth() * verticalScale;
			int leftMargin = (int) (width + 0.5);
			mMaxDragSize.setWidth(leftMargin);
			mMaxDragSize.setHeight(mContentView.getHeight());
			setDefaultCustomView(mMaxDragSize);
			setRubbishLayout((mContentView.getWidth() - leftMargin) / 2);
		}

	}

	/**
	 * A non-negative margin aligns the rubbish view, close tooltip and add/close balloon (plus its
	 * dimension offset) with the fitted area and shows the footer. -1 only re-applies the UGC
	 * rubbish parameters after layout. Other negative values do nothing.
	 */
	protected void setRubbishLayout(int leftMargin) {
		if (leftMargin >= 0) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRubbishView
			.getLayoutParams();
			layoutParams.leftMargin = leftMargin;
			mRubbishView.setLayoutParams(layoutParams);

			layoutParams = (FrameLayout.LayoutParams) mCloseTooltipParentView.getLayoutParams();
			layoutParams.rightMargin = leftMargin;
			mCloseTooltipParentView.setLayoutParams(layoutParams);

            int i = (int) getResources().getDimension(R.dimen.tv_add_open_close_balloon_margin_right);

            layoutParams = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView.getLayoutParams();
            layoutParams.rightMargin = leftMargin + i;
            mAddOpenCloseBalloonView.setLayoutParams(layoutParams);

      		mOfflineFooterParentView.setVisibility(View.VISIBLE);

		} else if (leftMargin == -1) {
			mRootView.post( new Runnable(){
				@Override
				public void run() {
					if (mUGCRubbishParentView != null) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mUGCRubbishParentView.getLayoutParams();
                        // Re-setting the same params object triggers a new layout pass; the footer
                        // is shown only when this view exists.
                        mUGCRubbishParentView.setLayoutParams(params);
                        mOfflineFooterParentView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Returns 0 when isOrientation is true. Otherwise the result is half the open/close bottom
	 * margin plus the photo height. If the default parent exists, the candidate is 10% of the
	 * rubbish width plus half the gap between the screen's longer side and the parent height. For
	 * a 1920 side, 1080 parent and 100 rubbish width that gives 10 + 420 = 430. With a 40 margin
	 * and 200 photo height the base is 220, so 430 minus 200 = 230 is returned. A smaller
	 * candidate returns half mCoinNumHeight instead.
	 */
	private int getUGCRubbishBottomHeight() {
		if(mContext.isOrientation()){
            return 0;
        }
		// 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenProportion = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        int bottomHeight = (int) mContext.getResources().getDimension(R.dimen.btn_ugc_open_close_margin_bottom)/2 + mPhotoHeight;
		int rubbishBottom = (int) mContext.getResources().getDimension(R.dimen.btn_rubbish_width);
		if (mDefaultParentView != null) {
            int tmplate=(int) (rubbishBottom*0.1f)+((screenProportion - mDefaultParentView.getHeight())/2);
            bottomHeight = (tmplate >= bottomHeight)?(tmplate-mPhotoHeight):(mCoinNumHeight/2);
		}
		return bottomHeight;
	}

	/**
	 * A single centred params object is shared by the default, custom and face-record parents so
	 * that all three overlap exactly.
	 */
	private void setDefaultCustomView(Size size) {
		if (size == null) {
			return;
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.getWidth(),
				size.getHeight());
		params.gravity = Gravity.CENTER;
		mDefaultParentView.setLayoutParams(params);
		mCustomParentView.setLayoutParams(params);
		setFaceRecordParentView(params);
	}



	/**
	 * Clears the sizes so that a later setup recomputes them, saves reading time and cancels the
	 * balloon timer; mReadTimeUtils must already exist.
	 */
	public void release() {
		mPhotosHSVPerWidth = 0;
		mMaxDragSize = null;
        mReadTimeUtils.save();
		stopTimer();

	}

	/**
	 * Same as release but null-safe, and it also detaches the root view from its parent so the
	 * view can be attached elsewhere.
	 */
	public void releaseForRecommend() {
		mPhotosHSVPerWidth = 0;
		mMaxDragSize = null;
		if (mReadTimeUtils != null) {
			mReadTimeUtils.save();
		}
		stopTimer();
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
	}


    /**
     * User content is saved each time the fragment stops, not only when it is destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
		saveUgcs();
    }

    /**
     * release runs before the superclass tears down the view.
     */
    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

	/**
	 * Delegates to the manager created for this book's path in onCreateView.
	 */
	public void saveUgcs(){
		mUgcManager.saveUgcs();
	}


}
