/*
 * Drives the offline trial-read screen of a book: a strip of page thumbnails in mPhotosLL, the
 * current page image in mContentView, and two overlaid layers of page buttons, the default ones
 * and user-created ones held by mUgcManager. setPageNav is the central step on every page change.
 * It resets per-page state, moves the thumbnail highlight, records reading time and analytics,
 * loads and scales the page image, and then updates the read-through, continue-read and
 * button-layer visibility. Reading-time state (startReadTime, bookLogBeanLast, outPageNo) lives on
 * the host BaseARActivity and is advanced in turn by calReadTime and calReadTimeCallback.
 */
package com.syviria.oldapp.dreambook.fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.R.ViewIds;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant.ACTION_TYPE;
import com.syviria.oldapp.dreambook.constant.MXRConstant.EDIT_TYPE;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import java.util.HashMap;
import java.util.List;

/**
 * 线下试读-内容
 */
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener,
        MXRScreenOrientationCtrller.IScreenOrientationListener, ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener,
        RecommendFragment.IRecommendFragment {

    /**
     * Host activity. It supplies markers, the scale factor and book data, and holds the
     * reading-time fields that calReadTime updates.
     */
    protected BaseARActivity mContext = null;
    /**
     * Per-page thumbnail data. mCurrentImageIndex indexes into it when a card page index is
     * reported to MXRDataCollect, so it must cover that index.
     */
    protected List<CustomBitmap> mPhotos = null;
    /**
     * Pixel size of the current page image file, read by a bounds-only decode in setImageSwitch.
     */
    private Size mMarkerSize = null;

    /**
     * Only UN_EDIT lets mCustomFlag drive the custom button layer and lets the custom operation
     * view appear.
     */
    protected EDIT_TYPE mEditType = EDIT_TYPE.UN_EDIT;

    /** 缩略图列表 */
    protected LinearLayout mPhotosLL = null;
    /** 包含翻阅页和自定义页 */
    protected FrameLayout mDefaultParentView = null;
    /**
     * Layer for user-created buttons. It is cleared together with mGucButtonAnimator in
     * removeButtonViews.
     */
    protected FrameLayout mCustomParentView = null;
    protected CustomViewSwitcher mContentView = null;

    /**
     * Label of the currently highlighted thumbnail. setPageNav greys it before highlighting the
     * next one.
     */
    protected TextView mCurrentPhotoView = null;
    /**
     * Frame of the currently highlighted thumbnail. setPageNav narrows it back before widening the
     * newly selected one.
     */
    protected FrameLayout mCurrentThumbnailView = null;

    /**
     * Drop target for buttons; isViewInTrashBin tests against it.
     */
    protected View mRubbishView = null;
    /**
     * Half of this value offsets a button's screen position in isViewInTrashBin.
     */
    private int mDefaultButtonSize = 0;
    /** 默认的按钮是否显示 */
    protected boolean mDefaultFlag = true;
    /** 自定义按钮是否显示 */
    protected boolean mCustomFlag = true;

    /** 试读 */
    protected View mReadThroughView = null;
    /**
     * Shown and hidden together with mReadThroughView.
     */
    protected LinearLayout ll_read_through;
    /** 续读 */
    private ImageView mContinueReadView;
    /** 右上角的续读按钮 */
    private ImageView mContinueRead1View;
    /** 如果返回null，则表示已经读完 */
    protected String mChangeMarkerURL;

    /**
     * Animates user-created buttons; stopAllUGCAnimator and removeButtonViews act on it.
     */
    public GucButtonAnimator mGucButtonAnimator = null;
    protected UgcManager mUgcManager = null;
    /** 是否可以试读 */
    protected boolean mIsReadThroughEnabled = false;
    /** 是否可以跳转到下一页 */
    protected boolean mContinueReadEnabled = false;
    /**
     * Index of the page on screen. A value of -1 makes calReadTimeCallback do nothing.
     */
    protected int mCurrentImageIndex = 0;
    /**
     * Side length of the square hit area used by isViewInTrashBin.
     */
    private int mRubbishViewWidth = 0;
    /**
     * When true, setPageNav and startCountNormal skip reading-time and analytics reporting.
     */
    private boolean isDiyBook;

    /**
     * When not -1, the next page change starts an analytics read without stopping the previous
     * one, and then this is reset to -1.
     */
    public int mCurrentCardIndex;
    /**
     * Page last reported to MXRDataCollect. A value of -1 means none yet, so only a start is sent.
     */
    public int mLastPageIndex;

    /**
     * Stores the dragged button's new position under the current added page. Audio buttons shown
     * as an ImageView also have their order view refreshed.
     */
    private void editButton3D(Button3D button3D, View buttonView) {
        mUgcManager.updateUgcPosition(getAddedPageIndex(), button3D.getID(), button3D.getPosition());

        if (button3D.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO && (buttonView instanceof ImageView)) {
            this.reorderOrderViewIfNeeded(button3D, (ImageView)buttonView);
        }
    }

    /**
     * Removes a user-created button from mUgcManager and drops its audio order view. For any
     * action type other than website with a non-empty URL, it also deletes the file at that URL.
     */
    private void removeButton3D(final Button3D button3D) {
        mUgcManager.removeUgc(getAddedPageIndex(), button3D);

        if (button3D.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO) { // 如果语音UGC被删除
            this.removeOrderViewIfNeeded(button3D);
        }

        // 如果是图片或者视频则进行删除
        if (button3D.getActionType() != ACTION_TYPE.DE_ACTION_WEBSITE && !TextUtils.isEmpty(button3D.getUrl())) {
            // The file is deleted on a background thread so the UI thread does not wait on file
            // I/O.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    FileOperator.delFile(button3D.getUrl());
                }
            }).start();
        }
    }

    /**
     * Returns false whenever the trash view is null or not visible. Otherwise it compares the
     * button's screen location, offset by half mDefaultButtonSize, against a square of side
     * mRubbishViewWidth placed at the trash view's screen location.
     */
    private boolean isViewInTrashBin(View view) {
        if (this.mRubbishView != null && this.mRubbishView.getVisibility() == View.VISIBLE) {
            int[] viewLocationOnScreen = new int[2];
            this.mRubbishView.getLocationOnScreen(viewLocationOnScreen);
            int[] buttonLocationOnScreen = new int[2];
            view.getLocationOnScreen(buttonLocationOnScreen);
            int buttonCenterPointX = buttonLocationOnScreen[1] + mDefaultButtonSize / 2;
            int buttonCenterPointY = buttonLocationOnScreen[0];
            if (buttonCenterPointY < (viewLocationOnScreen[0] + mRubbishViewWidth) && buttonCenterPointX > viewLocationOnScreen[1] && buttonCenterPointX < viewLocationOnScreen[1]
                    + mRubbishViewWidth) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置序号
     */
    protected void setPageIndex() {
        // Labels the thumbnails. A digits-only page index marks a main page: the first one hides
        // its label and later ones show 1, 2 and so on. Other pages are numbered as sub-pages of
        // the preceding main page, with the count reset at each main page. For example, indexes
        // "0","1","a","b","2" give hidden, "1", "1-1", "1-2", "2". Thumbnails without a
        // CustomBitmap tag are skipped and do not advance the numbering.
        TextView tv_photo_selected = null;
        ViewGroup photoView = null;
        int index = -1;
        CustomBitmap customBitmap = null;
        int count = 0;
        for (int i = 0; i < mPhotosLL.getChildCount(); i ++) {
            photoView = (ViewGroup) mPhotosLL.getChildAt(i);
            tv_photo_selected = (TextView) photoView.findViewById(ViewIds.tv_photo_selected);
            customBitmap = (CustomBitmap) tv_photo_selected.getTag();
            if (customBitmap != null) {
                if (TextUtils.isDigitsOnly(customBitmap.getPageIndex())) {
                    if (++index == 0) {
                        tv_photo_selected.setVisibility(View.GONE);
                    } else {
                        tv_photo_selected.setText(String.valueOf(index));
                    }
                    count = 0;
                } else {
                    tv_photo_selected.setText(index + "-" + (++count));
                }
            }
        }
    }

    protected void stopAllUGCAnimator() {
        // Only acts while the animator runs, and hides the trash view at the same time.
        if (mGucButtonAnimator.isStart()) {
            mGucButtonAnimator.stopAll();
            setRubbishGone();
        }
    }

    /**
     * Clears the change image; setPageNav calls this before each page load so one page's change
     * image is not carried to the next.
     */
    protected void setChangeMarkerURL() {
        mChangeMarkerURL = null;
    }

    /**
     * 设置即时换图
     * @param mChangeMarkerURL
     */
    public void setChangeMarkerURL(String mChangeMarkerURL) {
        this.mChangeMarkerURL = mChangeMarkerURL;
    }

    public String getChangeMarerURL() {
        return this.mChangeMarkerURL;
    }

    /**
     * 默认不显示自定义创作
     */
    protected void setCustomOperationViewVisible() {
        // The custom operation view shows only in UN_EDIT when the current added page has at least
        // one user button. A null or empty map hides it.
        HashMap<String, Button3D> button3Ds = this.mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
        if (mEditType == EDIT_TYPE.UN_EDIT && button3Ds != null && button3Ds.size() > 0) {
            setCustomOperationViewVisible(true);
        } else {
            setCustomOperationViewVisible(false);
        }
    }

    protected void setReadThroughViewIsEnabled(Marker marker) {
        // Returns before ll_read_through is touched, so that view is only used when
        // mReadThroughView exists.
        if (mReadThroughView == null) {
            return;
        }
        // When the activity allows read-through for this marker, the flag is set and both views
        // are shown; otherwise both are hidden.
        if (mContext.canCallReadThrough(marker)) {
            mIsReadThroughEnabled = true;
            mReadThroughView.setBackgroundResource(R.drawable.select_btn_read_through);
            mReadThroughView.setVisibility(View.VISIBLE);
            ll_read_through.setVisibility(View.VISIBLE);
        } else {
            mReadThroughView.setBackgroundResource(R.drawable.btn_read_through_press);
            mReadThroughView.setVisibility(View.GONE);
            ll_read_through.setVisibility(View.GONE);
        }
    }

    protected void setContinueView1IsEnabled() {
        // Acts only when the top-right button exists and is not GONE.
        if (mContinueRead1View != null && mContinueRead1View.getVisibility() != View.GONE) {
            // With default buttons hidden and no audio on the page, the pressed background is
            // shown and mContinueReadEnabled keeps the false value setPageNav set. Otherwise the
            // button is enabled.
            if (!mDefaultFlag && !haveAudio()) {
                mContinueRead1View.setBackgroundResource(R.drawable.continue_read_press);
            } else {
                mContinueReadEnabled = true;
                mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
            }
        }
    }

    protected void setContinueViewIsEnabled() {
        // Same rule as setContinueView1IsEnabled for the other button. setPageNav calls both, so
        // the flag ends true if either one enables it.
        if (mContinueReadView != null && mContinueReadView.getVisibility() != View.GONE) {
            if (!mDefaultFlag && !haveAudio()) {
                mContinueReadView.setBackgroundResource(R.drawable.continue_read_press);
            } else {
                mContinueReadEnabled = true;
                mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
            }
        }
    }

    /**
     * 默认添加的所有父窗体可见性的设置
     */
    protected void setCurrentPageButtonVisible() {
        /* 默认都可见 */
        if (mDefaultFlag) {
            // INVISIBLE rather than GONE keeps the layer's space in the layout.
            mDefaultParentView.setVisibility(View.VISIBLE);
        } else {
            mDefaultParentView.setVisibility(View.INVISIBLE);
        }
        // The trash view is always hidden here; it only belongs to a drag in progress.
        mRubbishView.setVisibility(View.GONE);
        // Custom layer visibility changes only in UN_EDIT; other edit types leave it as it is.
        switch (mEditType) {
        case UN_EDIT: {
            if (mCustomFlag) {
                mCustomParentView.setVisibility(View.VISIBLE);
            } else {
                mCustomParentView.setVisibility(View.INVISIBLE);
            }
            break;
        }
        default:
            break;
        }

    }

    /**
     * 统计阅读时间使用的方法。
     */
    public void calReadTimeCallback(Long invalidTime) {
        try {
            if (mContext != null) {
                // While audio plays, timing is deferred by setting a flag on the activity instead
                // of closing the page record now.
                if (mContext.isPlayingAudio()) {
                    mContext.isCalReadTimeWhenStopPlayAudio = true;
                } else {
                    if (mCurrentImageIndex == -1) {
                        return;
                    }
                    Marker marker = mContext.getMarkerByIndex(mCurrentImageIndex);
                    if (marker != null) {
                        calReadTime(marker, false, invalidTime);
                        // calReadTime just opened a new record with startReadTime set to now.
                        // Resetting it to 0 makes the next calReadTime call open a fresh record
                        // rather than add a duration to this one.
                        mContext.startReadTime = 0L;
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * 计算阅读时间
     * @param marker 当前
     * @param isReset
     */
    private void calReadTime(Marker marker, boolean isReset, Long invalidTime) {
        // Works as a two-state timer on the activity. If startReadTime is 0, it opens a log record
        // for the marker. Otherwise it writes the open record's duration and then either stops
        // timing (isReset) or opens a new record. invalidTime is unboxed, so it must not be null.
        if (mContext == null) {
            return;
        }
        // The exit page number is set to this marker whichever branch runs.
        mContext.outPageNo = marker.getMarkerID();
        Long currentSystemTime = System.currentTimeMillis();
        if (mContext.startReadTime == 0) {
            mContext.startReadTime = currentSystemTime;
            mContext.bookLogBeanLast = new ReadBookLogBean();
            mContext.bookLogBeanLast.setBookGuid(mContext.getBookGuid());
            mContext.bookLogBeanLast.setPageNo(marker.getMarkerID());
            mContext.bookLogBeanLast.setTotalPageNum(mContext.mMarkerCount);
            mContext.addReadBookLogs(mContext.bookLogBeanLast);
        } else {
            if (mContext.bookLogBeanLast != null) {
                // Duration is in whole seconds. For example, a start of 10,000 ms, now at 25,500
                // ms and invalidTime of 3,000 give 12,500 / 1000 = 12.
                mContext.bookLogBeanLast.setReadDuration(((int) (currentSystemTime - mContext.startReadTime - invalidTime.longValue())) / 1000);
                Log.e("outPageNo","offline --> invalidTime = " + invalidTime + "------getReadDuration() = " + mContext.bookLogBeanLast.getReadDuration());
            }
            if (isReset) {
                mContext.startReadTime = 0L;
            } else {
                mContext.startReadTime = currentSystemTime;
                mContext.bookLogBeanLast = new ReadBookLogBean();
                mContext.bookLogBeanLast.setBookGuid(mContext.getBookGuid());
                mContext.bookLogBeanLast.setPageNo(marker.getMarkerID());
                mContext.bookLogBeanLast.setTotalPageNum(mContext.mMarkerCount);
                mContext.addReadBookLogs(mContext.bookLogBeanLast);
            }
        }
    }

    /**
     * true-显示缩略图； false-不显示缩略图
     * 图片没有读完时返回mChangeMarkerURL不为空，读完为空
     */
    protected boolean setPageNav() {
        // Per-page state is cleared first, so values from the previous page cannot enable buttons
        // or show an order view on this one.
        mContinueReadEnabled = false;
        mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
        mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
        this.clearOrderView();
        this.resetDeleteAddedPage(false);
        setChangeMarkerURL();
        setCustomOperationViewVisible();
        ViewGroup photoV = getPhotoView();
        // With no thumbnail at the current index, it returns at once; no image, timing or button
        // update happens.
        if (photoV == null) {
            return true;
        }
        if (mCurrentPhotoView != null) {
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.gray_color_666666));
        }
        if (mCurrentThumbnailView != null) {
            mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2.0F);
            Log.i("mCurrentThumbnailView", "当前的宽 = " + layoutParams.width);
            // Shrinks the previous selection by exactly the width it gained when selected, so
            // repeated selection keeps widths stable.
            layoutParams.width -= padding * 2;
            Log.i("mCurrentThumbnailView", "当前的宽2 = " + layoutParams.width);
            mCurrentThumbnailView.setLayoutParams(layoutParams);
            mCurrentThumbnailView.setPadding(0, padding, 0, padding);
        }
        if (photoV != null && photoV.getChildCount() > 0) {
            // The new selection is widened by two paddings, padded on every side and given the
            // thumb frame.
            mCurrentPhotoView = (TextView) photoV.findViewById(ViewIds.tv_photo_selected);
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));
            mCurrentThumbnailView = (FrameLayout) photoV.findViewById(ViewIds.fl_photo);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2.0F);
            Log.i("mCurrentThumbnailView", "选中的宽 = " + layoutParams.width);
            layoutParams.width += padding * 2;
            Log.i("mCurrentThumbnailView", "选中的宽2 = " + layoutParams.width);
            mCurrentThumbnailView.setLayoutParams(layoutParams);
            mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
            mCurrentThumbnailView.setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));
        }

        Marker marker = mContext.getMarkerByIndex(mCurrentImageIndex);
        if (marker != null) {
            if (!isDiyBook && mPhotos != null && mPhotos.size() > 0) {//自己创作书后续不在计时
                //开始阅读
                calReadTime(marker, false, 0L);

                // The first page shown in a book session only clears the session flag and sends no
                // analytics, and mLastPageIndex is not updated then.
                if (!MethodUtil.getInstance().getFirstInBookSession(mContext)) {
                    // On a real page change, the previous read is stopped and a new one started
                    // unless a card is pending. The card page index must parse as an int.
                    if(mLastPageIndex != mCurrentImageIndex && mLastPageIndex != -1) {
                        if (mCurrentCardIndex==-1) {
                            MXRDataCollect.getInstance().readBookStop(mContext.getBook().getGUID());
                            MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                    .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                        } else {
                            MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                    .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                            mCurrentCardIndex = -1;
                        }
                    } else if (mLastPageIndex == -1) {
                        MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt
                                (mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                    }
                    mLastPageIndex = mCurrentImageIndex;
                } else {
                    MethodUtil.getInstance().setFirstInBookSession(mContext, false);
                }
            }

            // The page image is loaded only when a marker exists; the read-through and
            // continue-read states then follow that marker.
            setImageSwitch(marker.getPath(), true);
            setReadThroughViewIsEnabled(marker);
            this.setContinueViewIsEnabled();
            this.setContinueView1IsEnabled();
        }
        setCurrentPageButtonVisible();
        // Tells the activity which page is now current.
        mContext.setPageNavByMarkerIndex(mCurrentImageIndex);

        return true;
    }

    //开启计时正常情况
    protected void startCountNormal(){
        // Runs the same analytics sequence as setPageNav without touching reading-time logs or
        // views.
        if (!isDiyBook && mPhotos != null && mPhotos.size() > 0){
            if (!MethodUtil.getInstance().getFirstInBookSession(mContext)) {
                if(mLastPageIndex != mCurrentImageIndex && mLastPageIndex != -1) {
                    if (mCurrentCardIndex==-1) {
                        MXRDataCollect.getInstance().readBookStop(mContext.getBook().getGUID());
                        MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                    } else {
                        MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                        mCurrentCardIndex = -1;
                    }
                } else if (mLastPageIndex == -1) {
                    MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt
                            (mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                }
                mLastPageIndex = mCurrentImageIndex;
            } else {
                MethodUtil.getInstance().setFirstInBookSession(mContext, false);
            }
        }
    }

    /**
     * 设置主图片
     * @param s String类型的地址
     */
    protected void setImageSwitch (String s, boolean isNeedRoundCorner) {
        // Does nothing if the path is empty or its bitmap cannot be created. The rounded-corner
        // change image is added only when requested and a change URL is set.
        if (!TextUtils.isEmpty(s)) {
            Bitmap imagePath = ARUtil.getInstance().createChangedImage(s);
            if (imagePath != null) {
                Bitmap bitmap = null;
                if (isNeedRoundCorner && !TextUtils.isEmpty(mChangeMarkerURL)) {
                    bitmap = ARUtil.getInstance().createChangedImage(mChangeMarkerURL);
                    if (bitmap != null) {
                        bitmap = MethodUtil.getInstance().getRoundedCornerBitmap(bitmap, 15.0F);
                    }
                }
                mContentView.setBitmap(imagePath, bitmap);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mContentView.setLayoutParams(layoutParams);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode reads the image dimensions without loading pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(s, options);
                mMarkerSize = new Size(options.outWidth, options.outHeight);
                float wRatio = (float) mContentView.getWidth() / (float) mMarkerSize.getWidth();
                float hRatio = (float) mContentView.getHeight() / (float) mMarkerSize.getHeight();
                // The smaller ratio is chosen so the whole image fits. For example, a 1080x1920
                // view and a 2160x3000 image give 0.5 and 0.64, so 0.5 is used.
                if (wRatio < hRatio)
                    mContext.setScaleFactor(wRatio);
                else
                    mContext.setScaleFactor(hRatio);
            }
        }
    }

    /**
     * 获取封面、目录页和样书页对应缩略图的parentView
     * @return
     */
    protected ViewGroup getPhotoView() {
        // Returns null when the index is past the last thumbnail; setPageNav then stops early.
        int index = getRealImageIndex();

        if (index < mPhotosLL.getChildCount()) {
            return (ViewGroup) mPhotosLL.getChildAt(index);
        } else {
            return null;
        }
    }

    private void setRubbishVisible() {
        if (mRubbishView.getVisibility() == View.GONE)
            mRubbishView.setVisibility(View.GONE);
    }

    private void setRubbishGone() {
        // Hides the trash view only when it is currently visible.
        if (mRubbishView.getVisibility() == View.VISIBLE)
            mRubbishView.setVisibility(View.GONE);
    }

    /**
     * 刷新button
     */
    public void resetButtonViews() {
        // Buttons are always cleared first. On the last offline page of an Ecnu book, none are
        // added back.
        this.removeButtonViews();
        //试读页 下一页按钮不显示
        if (mContext.isEcnuBook() && mCurrentImageIndex == (mContext.getCurrentMaxOfflineLength() - 1)) {
            return;
        }
        if (mContext instanceof BaseARActivity) {
            // The tracked-event response for the page sets the load state before the custom
            // buttons are added.
            this.setLoadViewState(mContext.responseTrackedEventByIndex(mCurrentImageIndex));
            this.addCustomViews();
        }
    }

    /**
     *
     * 移除所有按钮
     */
    protected void removeButtonViews() {
        if (mDefaultParentView != null) {
            mDefaultParentView.removeAllViews();
        }
        if (mCustomParentView != null) {
            mCustomParentView.removeAllViews();
            // The animator is cleared with the custom layer so it does not keep animating views
            // that were removed.
            mGucButtonAnimator.removeAll();
        }
    }
}
