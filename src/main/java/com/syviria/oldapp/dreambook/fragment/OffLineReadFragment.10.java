/*
 * Abstract base fragment for reading a book offline inside a BaseARActivity. Audio player
 * callbacks (IAudioListener) drive a seek bar and its time labels, and the bar's own drag
 * callbacks seek the player in return. It also rotates overlay views when the screen orientation
 * changes and keeps the audio buttons of a page in a list sorted by position. A gesture listener
 * turns taps and horizontal swipes into UGC-button and page-turn actions, and bookmarks are saved
 * per user and book as JSON in SharedPreferences. Most methods dereference mContext, so setContext
 * must run first; the seek views and preferences must also be set before the callbacks that use
 * them arrive.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.BookMarker;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        View.OnLongClickListener, MXRScreenOrientationCtrller.IScreenOrientationListener,
        ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener,
        RecommendFragment.IRecommendFragment {

    /**
     * 几个方向不同的角度
     */
    private int mPortrait;
    /**
     * Angles used for rotation, one per orientation; onScreenOrientationListener copies one of
     * them into mAngle.
     */
    private int mReversePortrait;
    private int mLandScapeRight;
    private int mLandScapeLeft;

    /**
     * Player reported by the audio callbacks; onStopTrackingTouch seeks it and does nothing while
     * it is null.
     */
    private ExoMediaPlayer currentMediaPlay;
    private View mSeekLayout;
    private SeekBar seekBar;
    private TextView tvSpeed;
    private TextView tvTimeStart;
    private TextView tvTimeTotal;
    /**
     * 是否选中UGC增删查改按钮
     */
    private boolean mIsMarkerClick = false;

    protected boolean mIsContentMoving = false;
    /**
     * Slot of the next UGC button, from 0 to MAX_UGC_COUNT - 1; getProperVector3D turns it into an
     * offset.
     */
    private int mCurrentUGCIndex = 0;//记录ugc位置
    /**
     * Matches the seven slots handled in getProperVector3D (cases 0 to 6).
     */
    private int MAX_UGC_COUNT = 7;//UGC最大个数
    private PermissionListener mPermissionListener;

    /**
     * Maps the slot index to an offset: slot 0 is the origin, and slots 1 to 6 lie 0.25 from it,
     * 60 degrees apart in x/y (0.125 = 0.25 × cos 60°, 0.2165 ≈ 0.25 × sin 60°), with z set equal
     * to y. An index of 7 or more returns the origin through the early exit; a negative index
     * matches no case and also returns the origin.
     */
    private Vector3D getProperVector3D() {
        Vector3D vec3D = new Vector3D(0.0f, 0.0f, 0.0f);
        if (mCurrentUGCIndex >= MAX_UGC_COUNT) {
            return vec3D;
        }
        switch (mCurrentUGCIndex) {
            case 0:
                vec3D.setX(0.0f);
                vec3D.setY(0.0f);
                vec3D.setZ(0.0f);
                break;
            case 1:
                vec3D.setX(-0.250f);
                vec3D.setY(0.00f);
                vec3D.setZ(0.00f);
                break;
            case 2:
                vec3D.setX(-0.125f);
                vec3D.setY(-0.2165f);
                vec3D.setZ(-0.2165f);
                break;
            case 3:
                vec3D.setX(0.125f);
                vec3D.setY(-0.2165f);
                vec3D.setZ(-0.2165f);
                break;
            case 4:
                vec3D.setX(0.250f);
                vec3D.setY(0.0f);
                vec3D.setZ(0.0f);
                break;
            case 5:
                vec3D.setX(0.125f);
                vec3D.setY(0.2165f);
                vec3D.setZ(0.2165f);
                break;
            case 6:
                vec3D.setX(-0.125f);
                vec3D.setY(0.2165f);
                vec3D.setZ(0.2165f);
                break;
        }
        return vec3D;
    }

    boolean isClick;
    /***
     * 是否有声音
     */
    protected boolean haveAudio() {
        // Audio is present only when at least one OrderView has been collected; a null list and an
        // empty list both give false.
        if (mOrderViews != null && mOrderViews.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * hide方法的回调
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Sets the bar range and the total-time label from the duration, but stores the player only
     * when none is held yet, so an existing player is not replaced.
     */
    public void setSeekinfo(ExoMediaPlayer currentMediaPlay, int duration) {
        seekBar.setMax(duration);
        tvTimeTotal.setText(DateUtil.calculate(duration));
        if (this.currentMediaPlay == null) {
            this.currentMediaPlay = currentMediaPlay;
        }
    }

    /***
     * 是否点击过倍速
     * @param isClick
     */
    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    /**
     * Until setClick(true) has been called the label shows the fixed text; after that it shows the
     * rate, e.g. 1.5f gives "1.5X".
     */
    public void setSpeed(float speed) {
        if (!isClick) {

            tvSpeed.setText("倍速");
        } else {
            String s2 = speed + "X";
            tvSpeed.setText(s2);
        }
    }


    /**
     * Static, so its value is shared by every instance of this fragment and is overwritten by
     * whichever one last received getCurrentMediaPlayer.
     */
    private static boolean isSingleMediaSource;
    /**
     * Start of the played window in seconds; progress values are shifted by this × 1000 ms when a
     * window is in use.
     */
    float lastStartTimeSeconds;
    @Override
    public void getCurrentMediaPlayer(ExoMediaPlayer mediaPlayer, float startTimeSeconds, float endTimeSeconds) {
        // When an end time is given, the bar covers only the window between start and end instead
        // of the whole media. For example, start 2.0 s and end 5.5 s give (5.5 − 2.0) × 1000 =
        // 3500 ms. A computed duration of 0 or less leaves the bar and the total label unchanged.
        this.currentMediaPlay = mediaPlayer;
        lastStartTimeSeconds = startTimeSeconds;
        int duration = (int) mediaPlayer.getDuration();
        Log.i("onPlayStateChanged", "duration = " + duration);
        //有结束时间时自己计算时长
        if (endTimeSeconds > 0) {
            duration = (int) ((endTimeSeconds - startTimeSeconds) * 1000);
            isSingleMediaSource = true;
        } else {
            isSingleMediaSource = false;
        }
        Log.d("onPlayStateChanged", "offline-=-> getCurrentMediaPlayer--duration =" + duration);
        if (duration > 0) {
            seekBar.setMax(duration);
            refreshTV(tvTimeTotal, DateUtil.calculate(duration));
        }
    }

    /**
     * Storage for bookmarks; getBookMarkerList reads it and setBookMarkerList writes through
     * editor, so both must be assigned before those calls.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    @Override
    public void onMediaStart() {
        seekLayoutGone(false);
    }

    @Override
    public void onMediaPause() {
        seekLayoutGone(true);
    }

    /**
     * Posts the visibility change to the main looper, so player callbacks arriving on another
     * thread can call it.
     */
    private void seekLayoutGone(final boolean isG) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSeekLayout.setVisibility(isG ? View.GONE : View.VISIBLE);
            }
        });

    }

    @Override
    public void onMediaStop() {
        seekLayoutGone(true);
        // Stopping also closes the playback-speed popup, which has no player left to act on.
        mContext.dismissSpeedPopupWindow();
    }

    @Override
    public void onMediaProgress(final int progress) {
        // While the user drags the thumb, player updates are ignored so the bar does not jump back
        // under the finger.
        if (progressIsFling) {
            return;
        }
        // In window mode the absolute position is turned into a position within the window. For
        // example, progress 4000 ms with a 2.0 s start gives 4000 − 2000 = 2000 on the bar.
        int time = progress;
        Log.d("OffLineReadFragment", "onMediaProgress: " + isSingleMediaSource);
        if (isSingleMediaSource) {
            time -= (lastStartTimeSeconds * 1000.0f);
        }
        seekBar.setProgress(time);
        refreshTV(tvTimeStart, DateUtil.calculate(time));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Fires both for user drags and for setProgress in onMediaProgress, so the start label
        // follows the thumb in both cases.
        refreshTV(tvTimeStart, DateUtil.calculate(i));
    }

    /**
     * Set by onStartTrackingTouch and cleared by onStopTrackingTouch.
     */
    private boolean progressIsFling;//拖动进度条时不随播放更新进度
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressIsFling = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before the player check, so progress updates resume even when no
        // player is held.
        progressIsFling = false;
        if (currentMediaPlay == null) return;
        int progress = seekBar.getProgress();
        try {
            // This reverses the shift in onMediaProgress: bar value 2000 with a 2.0 s start seeks
            // to 2000 + 2000 = 4000 ms in the media.
            if (isSingleMediaSource) {
                progress += (lastStartTimeSeconds * 1000.0f);
            }
            // An IllegalStateException thrown by the player during the seek is caught and only
            // printed, so the drag ends without crashing.
            currentMediaPlay.seekTo(progress);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like seekLayoutGone, this posts to the main looper so text can be updated from player
     * threads.
     */
    private void refreshTV(final TextView textView, final String s) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(s);
            }
        });
    }

    @Override
    public void onScreenOrientationListener(int angle) {
        switch (angle) {
            case 1:
                mAngle = mPortrait;
                rotateView();
                break;
            case 2:
                // Reverse portrait gets −180 when coming from right landscape and 180 when coming
                // from left landscape. If the previous angle is neither, the last stored value is
                // kept.
                if (mAngle == mLandScapeRight)
                    mReversePortrait = -180;
                else if (mAngle == mLandScapeLeft)
                    mReversePortrait = 180;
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
        }
    }

    /**
     * Target rotation for the overlay views. Callers set it before rotateView, because rotateView
     * may lower it by 90 in place.
     */
    protected int mAngle;

    /***
     * 改变布局旋转角度
     */
    protected void rotateView() {
        // Only MXRARActivity hosts are rotated. When the activity reports isOrientation, 90
        // degrees are taken off, e.g. left landscape at 90 becomes 0. Every child of both parent
        // layouts is then animated to that absolute rotation.
        if (mContext instanceof MXRARActivity) {
            if (mContext.isOrientation()) {
                mAngle -= 90;
            }
            if (mDefaultParentView != null) {
                for (int i = 0; i < mDefaultParentView.getChildCount(); i++) {
                    ObjectAnimator.ofFloat(mDefaultParentView.getChildAt(i), "rotation", mAngle).start();
                }
            }
            if (mCustomParentView != null) {
                for (int i = 0; i < mCustomParentView.getChildCount(); i++) {
                    ObjectAnimator.ofFloat(mCustomParentView.getChildAt(i), "rotation", mAngle).start();
                }
            }
        }
    }

    /**
     * Host activity set through setContext; the media, gesture and bookmark code all call into it.
     */
    protected BaseARActivity mContext = null;
    protected FrameLayout mDefaultParentView = null;
    protected FrameLayout mCustomParentView = null;

    public abstract void addPage(final String pageIndex);

    /**
     * 将当前页的所有UGC按钮加入界面
     */
    protected void addCustomViews() {
        // animButton is reset before the page's UGC buttons are added again.
        animButton = 0;
        try {
            // Each Button3D stored for the current added page is handed to the activity to be
            // shown. Any exception ends the loop quietly, and buttons added before it stay in
            // place.
            HashMap<String, Button3D> allUgcByPageIndex = mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
            if (allUgcByPageIndex != null && allUgcByPageIndex.size() > 0) {
                Iterator<Map.Entry<String, Button3D>> iterator = allUgcByPageIndex.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Button3D> entry = iterator.next();
                    if (entry != null && entry.getValue() instanceof Button3D) {
                        mContext.addView(entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    protected abstract void resetDeleteAddedPage(boolean isReplay);

    public abstract void setCustomOperationViewVisible(boolean isVisible);

    /***
     * 当前屏显图片的索引
     */
    protected int mCurrentImageIndex = 0;

    public int getCurrentImageIndex() {
        return mCurrentImageIndex;
    }

    public void setCurrentImageIndex(int currentImageIndex) {
        this.mCurrentImageIndex = currentImageIndex;
    }

    /***
     * 获取最小top值
     */
    protected int getMinTop() {
        // Returns 0 in this class.
        int minTopY = 0;
        return minTopY;
    }

    /**
     * Audio buttons of the page, kept sorted by position through addOrderViewByPosition; null
     * until the first one is added.
     */
    protected List<OrderView> mOrderViews = null;
    private int mCoinNumWidth;//金币个数的图片

    private int mCoinNumHeight;//金币个数的图片

    protected void clearOrderView() {
        if (mOrderViews != null) {
            mOrderViews.clear();
        }
    }

    protected void clickCustomView() {

    }

    /**
     * Links a page's position among the loaded pages (mPageIndex) with its page number in the book
     * (mAddedPageIndex).
     */
    protected class Pair {
        protected int mPageIndex = 0;//当前页数对应的下标
        protected int mAddedPageIndex = 0;//对应绘本的页码数
    }

    protected void clickAddPageImage(Pair pair) {

    }

    @Override
    public void onScale(float scale) {
        // Zooming in past 1 stops every UGC animation; at every scale the open UGC button is
        // closed.
        if (scale > 1) {
            stopAllUGCAnimator();
        }
        closeUGCButton();
    }


    /**
     * 添加按钮及其对应的imageview
     */
    private void addOrderView(Button3D button3D, ImageView image) {
        if (button3D == null || image == null) {
            return;
        }
        // The list is created on first use, so callers that read mOrderViews must allow for null.
        if (mOrderViews == null) {
            mOrderViews = new ArrayList<>();
        }
        OrderView orderView = null;
        // Audio actions are always kept. 3D-button actions are kept only when the activity says
        // the button plays one audio clip. Other action types are dropped.
        switch (button3D.getActionType()) {
            case DE_ACTION_AUDIO:
                orderView = new OrderView(button3D, image);
                break;
            case DE_ACTION_3D_BUTTON:
                if (mContext != null && mContext.isSingleAudioAction(button3D)) {
                    orderView = new OrderView(button3D, image);
                }
                break;
        }
        if (orderView != null) {
            addOrderViewByPosition(orderView);
        }
    }

    /**
     * 移除同一按钮已有的音频项
     *
     * @param button3D
     */
    private void removeOrderViewIfNeeded(Button3D button3D) {
        if (button3D == null) {
            return;
        }
        String id = button3D.getID();
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Only normal and ECNU books have stale entries removed; for other book types the list is
        // left as it is.
        if (mContext.getBookType() != MXRConstant.BOOK_TYPE.NORMAL_BOOK
                && mContext.getBookType() != MXRConstant.BOOK_TYPE.ECNU_BOOK) {
            return;
        }

        if (mOrderViews == null || mOrderViews.size() <= 0) {
            return;
        }

        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked, and every entry with the same ID is removed.
        for (int index = mOrderViews.size() - 1; index >= 0; index--) {
            OrderView orderView = mOrderViews.get(index);
            if (orderView == null || orderView.mButton3D == null) {
                continue;
            }

            String orderViewId = orderView.mButton3D.getID();
            if (id.equals(orderViewId)) {
                mOrderViews.remove(index);
            }
        }
    }

    /**
     * 对于百科卡片，重建该按钮的音频数据
     */
    private void reorderOrderViewIfNeeded(Button3D button3D, ImageView image) {
        // Only a card fragment in a FlashCardsActivity showing encyclopedia (BAIKE) cards rebuilds
        // the entry. Removing first and then adding keeps the button in the list once, in its
        // sorted place.
        if (!(this instanceof CardOffLineReadFragment)) {
            return;
        }
        if (!(mContext instanceof FlashCardsActivity)) {
            return;
        }
        if (((FlashCardsActivity) mContext).getCardType() != MXRConstant.CARD_TYPE.BAIKE) {
            return;
        }
        removeOrderViewIfNeeded(button3D);
        addOrderView(button3D, image);
    }

    /**
     * 将该项按位置排序放入mOrderViews
     *
     * @param orderView
     */
    private void addOrderViewByPosition(OrderView orderView) {
        if (orderView == null) {
            return;
        }
        if (mOrderViews == null) {
            return;
        }
        // Insertion sort by position: the new entry goes before the first existing one that
        // comparePosition ranks after it, or at the end. For example, with z values [1, 3] and a
        // new z of 2, index 0 fails (1 > 2 is false) and index 1 matches (3 > 2), so the list
        // becomes [1, 2, 3].
        if (mOrderViews.size() <= 0) {
            mOrderViews.add(orderView);
        } else {
            int i = 0;
            for (; i < mOrderViews.size(); i++) {
                OrderView oV = mOrderViews.get(i);
                // Entries without a button are skipped when searching, but they keep their place
                // in the list.
                if (oV == null || oV.mButton3D == null) {
                    continue;
                }

                if (comparePosition(oV.mButton3D.getPosition(), orderView.mButton3D.getPosition())) {
                    break;
                }
            }
            mOrderViews.add(i, orderView);
        }
    }

    /**
     * 比较位置，先比较z如果一样再根据x进行判断
     *
     * @param p1 已经添加的音频位置信息
     * @param p2 将要添加的音频位置信息
     */
    private boolean comparePosition(Vector3D p1, Vector3D p2) {
        // True when the existing entry comes after the new one: a larger z, or an equal z with a
        // larger x. Entries with equal positions keep the order in which they were added, because
        // the new one goes after them.
        if (p1.getZ() > p2.getZ()) return true;
        if (p1.getZ() < p2.getZ()) return false;
        return p1.getX() > p2.getX();
    }

    /***
     * 生成显示单个数字的图片
     */
    protected ImageView showNumber(int num) {

        ImageView imageView = new ImageView(mContext);
        // Each digit image gets the coin-number width and height.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(mCoinNumWidth, mCoinNumHeight);

        imageView.setLayoutParams(imageParams);
        // Only the digits 0 to 9 have a drawable; any other value returns an ImageView with no
        // background.
        switch (num) {
            case 0:
                imageView.setBackgroundResource(R.drawable.no_0);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.no_1);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.no_2);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.no_3);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.no_4);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.no_5);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.no_6);
                break;
            case 7:
                imageView.setBackgroundResource(R.drawable.no_7);
                break;
            case 8:
                imageView.setBackgroundResource(R.drawable.no_8);
                break;
            case 9:
                imageView.setBackgroundResource(R.drawable.no_9);
                break;
        }
        return imageView;
    }

    public void setContext(Context context) {
        // The cast throws ClassCastException if the context is not a BaseARActivity.
        mContext = (BaseARActivity) context;
    }

    private ZoomableViewGroup mZoomableViewGroup;
    protected class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap after a marker press first stops running UGC animations and hides the delete
            // area. In that branch it returns before clearing mIsMarkerClick, so the flag stays
            // set. When nothing is animating, the tap closes the speed popup if it is showing, and
            // otherwise passes to the content.
            if (mIsMarkerClick) {
                if (mGucButtonAnimator.isStart()) {
                    mGucButtonAnimator.stopAll();
                    setRubbishGone();
                    return false;
                } else {
                    if (mContext.isShowingSpeedPop()) {
                        mContext.dismissSpeedPopupWindow();
                    } else {
                        responseContentViewClick();
                    }
                }
            } else {
                mGucButtonAnimator.stopAll();
                setRubbishGone();
            }
            mIsMarkerClick = false;
            return false;
        }

        /***
         * 左右滑翻页
         * @param e1
         * @param e2
         * @param velocityX
         * @param velocityY
         * @return
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Only single-finger swipes count, and only when the view is zoomed out to its
                // minimum scale and the content is not being moved.
                if (e1 == null || e2 == null || e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
                    return false;
                }
                if (!mZoomableViewGroup.isMinScale()) return false;
                if (mIsContentMoving) return false;
                if (e1 == null || e2 == null) {
                    if (velocityX > 100) {
                        mContext.has360SceneAction = false;
                        mContext.stopContinueReadIfNeeded();
                        toLeftScroll();
                    } else if (velocityX < -100) {
                        mContext.has360SceneAction = false;
                        mContext.stopContinueReadIfNeeded();
                        toRightScroll();
                    }
                    return true;
                }
                // Swipes are judged by distance, not speed: a rightward move of more than 120 px
                // scrolls left (e.g. x from 300 to 500 gives 200), and a leftward move of more
                // than 120 px scrolls right. Both stop continuous reading first.
                if ((e2.getX() - e1.getX()) > 120) {
                    mContext.has360SceneAction = false;
                    mContext.stopContinueReadIfNeeded();
                    toLeftScroll();
                } else if ((e2.getX() - e1.getX()) < -120) {
                    mContext.has360SceneAction = false;
                    mContext.stopContinueReadIfNeeded();
                    toRightScroll();
                }
                // Runs after every accepted swipe, even one too short to turn the page, so the
                // bookmark icon matches the current page.
                setTitleBookMarkerIcon(getAddedPageIndex());
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }
    /**
     * Reset to 0 each time addCustomViews runs.
     */
    private int animButton;
    public abstract void playFaceRecordVideo(float mTranslationX, float mTranslationY, String imageName);

    public GucButtonAnimator mGucButtonAnimator;
    protected UgcManager mUgcManager;

    /**
     * Pairs an audio-bearing Button3D with the image that represents it on the page.
     */
    protected class OrderView {

        public OrderView(Button3D button3D, ImageView imageView) {
            mButton3D = button3D;
            mImageView = imageView;
        }

        protected Button3D mButton3D;
        protected ImageView mImageView;
    }

    /**
     * 连续阅读翻页
     */
    public void playNextPageContinueRead() {

    }

    /**
     * These continue-read hooks do nothing in this class, and isContinueReading reports false.
     */
    public void playNextContinueReadAudio() {

    }

    public void playContinueReadAudio() {

    }

    public void resetContinueRead() {

    }

    public boolean isContinueReading() {
        return false;
    }

    public void responseDeleteAddPage() {

    }

    public abstract void setFaceRecordParentView(FrameLayout.LayoutParams params);

    public abstract void stopFaceRecrodVideoIfNeeded(boolean isResum);

    protected void setCurrentCustomMarker(int currentCustomMarker) {

    }

    protected void removeCurrentCustomMarker() {

    }

    protected void setLoadViewState(int reload) {

    }

    public void setStarState(int state) {

    }

    public void setTitleBookMarkerIcon(String index) {

    }

    protected void setCustomOperationViewEnable(boolean isEnable) {

    }

    public List<BookMarker> getBookMarkerList(String bookId) {
      // The key is the user ID joined directly to the book ID, so bookmarks are kept apart per
      // user and per book. With no saved value the result is null, not an empty list.
      String tmp = sharedPreferences.getString(mContext.getUserID()+bookId, null);
        if (tmp == null) {
            return null;
        }

        // Gson needs the TypeToken to rebuild the generic List<BookMarker> from the stored JSON
        // array.
        return  new Gson().fromJson(tmp, new TypeToken<List<BookMarker>>() {}.getType());
    }

    public void setBookMarkerList(String bookid,List<BookMarker> bookMarkerList) {


        // A null list leaves the stored bookmarks unchanged; an empty one is written, so the
        // last bookmark removed stays removed.
        if ( bookMarkerList == null) {
            return;
        }
        String tmp = new Gson().toJson(bookMarkerList);
        editor.putString(mContext.getUserID()+bookid,tmp);
        // commit writes synchronously, so a getBookMarkerList call made right after this one sees
        // the new list.
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to AndPermission, which reports grant or denial through
        // mPermissionListener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults,
                mPermissionListener);
    }
}
