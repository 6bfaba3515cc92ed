/*
 * Runs the photo and video capture controls of an AR reading screen. A gallery chooses between
 * photo mode (item 0) and video mode (item 1, added only on ARMv7 CPUs). The record button either
 * takes a photo or starts and stops a RecNow recording. A successful start switches the UI at
 * once, and RecNow's start callback then creates a 9 s VideoDownTimer whose finish stops and saves
 * the clip. RecNow's stop callback moves or deletes the file and reports back through
 * mRecordHandler. mUnityRecordType, mStartRecordVideo, mVideoDownTimer and mIsNeedSave are shared
 * by these paths, and EventBus events arrive only between onAttach and onDetach.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.aipai.recnow.RecNow;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.ShareVedioActivity;
import com.syviria.oldapp.dreambook.adapter.OperationGalleryAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.syviria.dreambook.view.OpearationGallery;

public class OpeartionGalleryView implements OnTouchListener, OnClickListener {
    // 用户最小滑动距离
    private static final int FLING_DISTANCE = 70;
    private OpearationGallery mOperaGallery = null;
    /**
     * Its fling handler consumes every fling without acting. It is handed to the gallery in
     * initView and fed by onTouch.
     */
    @Deprecated
    private GestureDetector mGestureDetector = null;
    private List<String> mOperaItems = null;
    private OnLineReadFragment mOnLineReadFragment = null;
    private View mRootView = null;
    /**
     * clickRecordView switches on this mode. selectItem sets RECORD_VIDEO for any nonzero index,
     * and so do the long-press listeners. stopRecord puts it back to TAKE_PHOTO.
     */
    private MXRConstant.UNITY_RECORD_TYPE mUnityRecordType = MXRConstant.UNITY_RECORD_TYPE.TAKE_PHOTO;
    private Context mContext = null;
    /**
     * Counts chronometer ticks through VIDEO_TIME messages. It is reset to 0 in stopRecord and
     * after a clip is saved.
     */
    private int videoTime = 0; // 当前录制的时间
    private Chronometer mChronometerView = null; // 记录录制视频的计时器
    private ImageView mRecordView = null; // 录制按钮
    private FrameLayout mFlRecord; // 录制按钮父布局
    private ImageView mCameraView = null; // 拍照按钮
    private ImageView mBackView = null; // 返回按钮
    private ImageView mShareView = null; // 分享按钮
    private ImageView mAlbumView = null; // 相册按钮
    private ImageView ivRecordLand; // 横屏录制按钮
    private static final int VIDEO_CREATING = 1; // 视频合成中
    private static final int VIDEO_STOP = 2; // 停止视频合成
    private static final int VIDEO_TIME = 3; // 录像计时
    private static final int VIDEO_FAILED = 4; // 视频合成失败
    /**
     * clickRecordView toggles this before it calls startRecord or stopRecord. startRecord clears
     * it when RecNow refuses to start.
     */
    private boolean mStartRecordVideo = false; // 正在录制视频
    /**
     * Only the four-argument constructor sets this, and it stays fixed afterwards. It decides the
     * gallery rotation, chronometer lookup and animation branch. Most other checks read the live
     * Configuration orientation instead.
     */
    private boolean isLandScape = false; // 是否为横屏状态
    /**
     * Created by RecNow's start callback. stopVideoDownTimer clears it only while it is still
     * counting, so after a natural finish it stays set with counting false.
     */
    private VideoDownTimer mVideoDownTimer = null;
    /**
     * Read by RecNow's stop callback to choose between moving the clip to DCIM and deleting it,
     * then reset to false there.
     */
    private boolean mIsNeedSave = false;

    /**
     * 构造方法
     *
     * @param context
     *            上下文
     * @param view
     *            各个handler所持有的view，用于通过findViewById找到对应的控件
     */
    public OpeartionGalleryView(Context context, View view, OnLineReadFragment onLineReadFragment) {
        mContext = context;
        mOnLineReadFragment = onLineReadFragment;
        mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
        // initOperaItems must run before initView, because initView builds the adapter from
        // mOperaItems and ends by selecting item 0.
        initOperaItems();
        initView(view);
        initRecNowListener();
    }

    /**
     * 构造方法
     *
     * @param context
     *            上下文
     * @param view
     *            各个handler所持有的view，用于通过findViewById找到对应的控件
     */
    public OpeartionGalleryView(Context context, View view, OnLineReadFragment onLineReadFragment, boolean isLandScape) {
        mContext = context;
        mOnLineReadFragment = onLineReadFragment;
        // This must be set before initView, which reads it to rotate and resize the gallery.
        this.isLandScape = isLandScape;
        mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
        initOperaItems();
        initView(view);
        initRecNowListener();
    }

    public void onAttach() {
        // Subscribes the @Subscribe methods below. Pair it with onDetach so the bus stops holding
        // this object.
        EventBus.getDefault().register(this);
    }

    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 延时3秒后隐藏拍照/录像切换提示
     *
     * @param event
     *            提示事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTip(ShowTip event) {
        // Which tip gets hidden depends on the orientation when the 3000 ms delay ends, not when
        // the event arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (null != mPhotoVideoTipLand) {
                        mPhotoVideoTipLand.setVisibility(View.GONE);
                    }
                } else {
                    if (null != mPhotoVideoTip) {
                        mPhotoVideoTip.setVisibility(View.GONE);
                    }
                }
            }
        }, 3 * 1000);
    }

    /**
     * 根据事件切换分享按钮的图标
     *
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRightBtnChange(RightBtn event) {
        // The subscription is sticky, so the last posted RightBtn is delivered as soon as onAttach
        // registers. The icon then matches even if the event was posted earlier.
        if (event.isShare) {
            mShareView.setImageResource(R.drawable.icon_share_model_share);
        } else {
            mShareView.setImageResource(R.drawable.share_model);
        }
    }

    /**
     * 刷新相册图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAlbum(RefreshAlbum event) {
        if (mOnLineReadFragment != null) {
            // The book name is appended directly to SCREEN_SHOT_PATH, with no separator added
            // here.
            mOnLineReadFragment.getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH+mOnLineReadFragment.getBookName()));
        }
    }

    /**
     * 显示ShareVedioActivity
     */
    public void showShareVedioActivity() {
        // The last entry of the search result is shared. For example, with [a, b, c] the extra
        // image_url is c. With an empty result no activity starts.
        ArrayList<String> list = UiUtils.searchPicture(MXRConstant.SCREEN_SHOT_PATH
                + ((BaseARActivity) mContext).getBookName());
        if (list.size() <= 0)
            return;
        Intent intent = new Intent(mContext, ShareVedioActivity.class);
        intent.putExtra("image_url", list.get(list.size() - 1));
        intent.putExtra("book", ((BaseARActivity) mContext).getBook());
        mContext.startActivity(intent);
    }

    /**
     * 初始化拍照/录像操作项
     */
    private void initOperaItems() {
        mOperaItems = new ArrayList<String>();
        // Item 0 is always photo, so the list holds one or two entries. toRight and toUp are
        // bounded by its size.
        mOperaItems.add(mContext.getString(R.string.photo_message));
        if (mContext instanceof BaseARActivity) {
            if (((BaseARActivity) mContext).isARMv7CPU()) {
                mOperaItems.add(mContext.getString(R.string.video_message));
            }
        }
    }

    /**
     * 重置显示的view
     */
    public void resetOpeartionGalleryView() {
        // Does nothing while a recording timer is counting, because selectItem returns early then.
        selectItem(0);
    }

    /**
     * 横竖屏切换，重新初始化
     *
     * @param view
     */
    public void resetView(View view) {
        // Rebinds every view field to the new hierarchy and ends with selectItem(0). isLandScape
        // keeps its constructor value.
        initView(view);
    }

    private ViewGroup mGalleryLayout;
    private TextView mPhotoVideoTip = null;
    private TextView mPhotoVideoTipLand;
    /**
     * Looked up only in landscape. The landscape branches of setParentViewAnimation animate it.
     */
    private View mDownView; // 横屏状态往下翻隐藏视图

    /**
     * 初始化视图
     *
     * @param view
     */
    private void initView(View view) {
        mRootView = view;
        mGalleryLayout = (ViewGroup) view.findViewById(R.id.fl_gallery_view);
        mOperaGallery = (OpearationGallery) view.findViewById(R.id.gallery);
        // 设置触摸监听器
        mOperaGallery.setGestureDetector(mGestureDetector);
        adapter = new OperationGalleryAdapter(mContext, mOperaItems, this);
        // Position 0 marks the photo item as current before the gallery selection is applied.
        adapter.setPosition(0);
        mOperaGallery.setAdapter(adapter);
        mPhotoVideoTip = (TextView) view.findViewById(R.id.tv_photo_check_video_tip);
        mPhotoVideoTipLand = (TextView) view.findViewById(R.id.tv_photo_check_video_tip_land);
        mCameraView = (ImageView) view.findViewById(R.id.iv_camera);
        mBackView = (ImageView) view.findViewById(R.id.iv_back);
        mShareView = (ImageView) view.findViewById(R.id.iv_share);
        mAlbumView = (ImageView) view.findViewById(R.id.iv_album);
        mParentView = view.findViewById(R.id.footer_view);
        // mRlFootView and mLlFooterView are looked up only for these three fragment types, and the
        // portrait animations and showFooterView need them.
        boolean modelSence = mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment // 涂色绘本
                || mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment // 造型卡4D绘本
                || mOnLineReadFragment instanceof CurriculumScheduleReadFragment;// 导学报场景绘本
        if (mOnLineReadFragment != null && modelSence) {
            mRlFootView = (RelativeLayout) view.findViewById(R.id.rl_footer_view);
            mLlFooterView = view.findViewById(R.id.ll_footer_view);
        }
        mFlRecord = (FrameLayout) view.findViewById(R.id.fl_record);
        ivRecordLand = (ImageView) view.findViewById(R.id.iv_record_land);
        // The landscape record button may be absent from the layout, which is why every use of
        // ivRecordLand is null-checked.
        if (null != ivRecordLand) {
            ivRecordLand.setOnClickListener(this);
        }
        mRecordView = (ImageView) view.findViewById(R.id.iv_record);
        mRecordView.setOnClickListener(this);
        Log.i("isARMv7CPU", "((BaseARActivity) mContext).isARMv7CPU()  = " + ((BaseARActivity) mContext).isARMv7CPU());
        // Long-press recording is wired only on ARMv7. Otherwise the photo/video tip for the
        // current orientation is hidden at once, since only photo mode exists.
        if (((BaseARActivity) mContext).isARMv7CPU()) {
            mRecordView.setOnLongClickListener(recordListener);
            if (null != ivRecordLand) {
                ivRecordLand.setOnLongClickListener(recordListenerLand);
            }
        } else {
            // 不支持视频录制时隐藏操作提示
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (null != mPhotoVideoTipLand) {
                    mPhotoVideoTipLand.setVisibility(View.GONE);
                }
            } else {
                if (null != mPhotoVideoTip) {
                    mPhotoVideoTip.setVisibility(View.GONE);
                }
            }
        }
        // 录制的计时器
        if (isLandScape) {
            // The gallery is rotated -90 degrees so it runs vertically. Its size is set inside
            // post() so the layout params come from the parent after layout, with width and height
            // taken from the two dimension resources.
            mOperaGallery.setRotation(-90);
            mOperaGallery.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams layoutParams = (LayoutParams) mOperaGallery.getLayoutParams();
                    float heigth = mContext.getResources().getDimension(R.dimen.login_register_25);
                    float width = mContext.getResources().getDimension(R.dimen.login_register_200);
                    layoutParams.width = (int) width;
                    layoutParams.height = (int) heigth;
                    mGalleryLayout.updateViewLayout(mOperaGallery, layoutParams);
                }
            });
            mDownView = view.findViewById(R.id.fl_down);
        } else {
            // In landscape the chronometer is not looked up, which setRecordTimeUI checks for.
            mChronometerView = (Chronometer) view.findViewById(R.id.ar_chronometer);
        }
        selectItem(0);
    }

    /**
     * 当前选中的操作项目
     *
     * @param index
     */
    public void selectItem(int index) {

        if (mOperaGallery != null) {
            // Selection is frozen while VideoDownTimer is counting, so the mode cannot change
            // partway through a clip.
            if (isVideoRecording())
                return;
            // If the gallery already shows index and the mode already matches it, nothing else
            // runs. That includes stopOnLineTimer, the button background and the adapter position.
            if (mOperaGallery.getSelectedItemPosition()==index
                    && (index == 0) != (mUnityRecordType == MXRConstant.UNITY_RECORD_TYPE.RECORD_VIDEO))return;
            // Every selection change that gets this far also stops the activity's online timer and
            // updates the button background and adapter position.
            mOperaGallery.setSelection(index, true);
            if(mContext instanceof BaseARActivity){
                ((BaseARActivity)mContext).stopOnLineTimer();
            }
            // Index 0 means photo and any other index means video. For example, with two items,
            // toRight(0) selects 1, sets RECORD_VIDEO and paints the record button video_red.
            if (index == 0) {
                // 拍照
                mUnityRecordType = MXRConstant.UNITY_RECORD_TYPE.TAKE_PHOTO;
                // Only the button for the current orientation gets the new background. In
                // landscape a missing ivRecordLand leaves no button changed.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (null != ivRecordLand) {
                        ivRecordLand.setBackgroundResource(R.drawable.select_btn_online_photo);
                    }
                } else {
                    mRecordView.setBackgroundResource(R.drawable.select_btn_online_photo);
                }
                adapter.setPosition(index);
            } else {
                // 录影
                mUnityRecordType = MXRConstant.UNITY_RECORD_TYPE.RECORD_VIDEO;
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (null != ivRecordLand) {
                        ivRecordLand.setBackgroundResource(R.drawable.video_red);
                    }
                } else {
                    mRecordView.setBackgroundResource(R.drawable.video_red);
                }
                adapter.setPosition(index);
            }
        }
    }

    /**
     * 左移
     */
    public void toLeft(int index) {
        // index is the caller's current position, and the move is one step. For example, toLeft(0)
        // does nothing and toLeft(1) selects 0.
        if (0 < index) {
            selectItem(index - 1);
        }
    }

    /**
     * 右移
     */
    public void toRight(int index) {
        // Upper bound is the last item. With one item (non-ARMv7) size - 1 is 0, so toRight(0)
        // does nothing.
        if (index < mOperaItems.size() - 1) {
            selectItem(index + 1);
        }
    }

    /**
     * 下移
     */
    public void toDown(int index) {
        // Same step as toLeft: down means toward item 0.
        if (index > 0) {
            selectItem(index - 1);
        }
    }

    /**
     * 上移
     */
    public void toUp(int index) {

        // Same step as toRight: up means toward the last item.
        if (index < mOperaItems.size() - 1) {
            selectItem(index + 1);
        }

    }

    /**
     * 手势监听器
     */
    private class CustomGestureListener extends SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returns true without reading the velocities, so flings count as handled but change
            // no selection here.
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, consuming every touch event on any view this listener is set on.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private OperationGalleryAdapter adapter;

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before anything else. Both the portrait and landscape
        // record buttons then go to clickRecordView.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_record || id == R.id.iv_record_land) {// 照片/视频按钮
            clickRecordView();
        }
    }

    /**
     * 处理录制按钮
     */
    private void clickRecordView() {
        switch (mUnityRecordType) {
            case TAKE_PHOTO:
                // 拍照
                if (mContext instanceof BaseARActivity) {
                    ((BaseARActivity) mContext).playAudio(R.raw.ka);
                    ((BaseARActivity) mContext).responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE.TAKE_PHOTO);
                }
                mStartRecordVideo = false;
                DataStatistics.getInstance(mContext).pressContinueTakePhoto();
                break;
            case TAKE_PHOTO_SHARE:
                // 拍照后分享状态
                if (mContext instanceof BaseARActivity) {
                    ((BaseARActivity) mContext).playAudio(R.raw.ka);
                    ((BaseARActivity) mContext).responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE.SHOW_PHOTO);
                }
                mStartRecordVideo = false;
                DataStatistics.getInstance(mContext).pressTakePhotoShare();
                break;
            case RECORD_VIDEO:
                // Taps in roughly the first 2 s of a clip are ignored so clips cannot be shorter
                // than MIN_TIMER. Before the start callback creates a timer, this check passes.
                if (isVideoRecordingInMinTimer())
                    return;
                if (mContext instanceof BaseARActivity) {
                    BaseARActivity mBaseARActivity = ((BaseARActivity) mContext);
                    // 竖版录影拍照
                    if (mBaseARActivity.isLandscape()) {
                        // In landscape the tap returns here, before the sound, the dialog and the
                        // statistics call.
                        return;
                    }
                    BaseARActivity act = (BaseARActivity) mContext;
                    act.playAudio(R.raw.ding);
                    // The loading dialog is closed by VideoDownTimer's constructor and the start
                    // callback on success, by VIDEO_FAILED on failure, and by VIDEO_STOP after a
                    // saved stop.
                    act.showModelLoadingDialog();
                    // The flag is flipped before the call, and startRecord flips it back if RecNow
                    // returns a failure code.
                    if (mStartRecordVideo) { // 正在录制时，停止录制
                        mStartRecordVideo = false;
                        stopRecord(true);
                    } else { // 当没有录制时，开始录制
                        mStartRecordVideo = true;
                        startRecord();
                    }
                }
                DataStatistics.getInstance(mContext).pressRecordVideo();
                break;
        }
    }

    /**
     * 是否录制时间小于最小值了
     *
     * @return
     */
    private boolean isVideoRecordingInMinTimer() {
        // True only while a timer exists and has not yet run for 2000 ms. That
        // is roughly the first 2 s of a 9 s recording. It is false before the RecNow start
        // callback has created a timer.
        return null != mVideoDownTimer && mVideoDownTimer.getFirstOverMinTimer() ? true : false;
    }

    /**
     * 判断当前是否正在录制视频，如果正在录制，为了避免录制时间过短，不能直接滑动到其他按钮
     *
     * @return
     */
    public boolean isVideoRecording() {
        // True from RecNow's start callback until the timer is cancelled or finishes. selectItem
        // uses it to lock the mode.
        return mVideoDownTimer != null && mVideoDownTimer.isCounting();
    }

    /**
     * 停止录制
     *
     * @param isNeedSave
     *            录制的视频是否需要保存
     */
    public void stopRecord(boolean isNeedSave) {
        // The flag must be stored before stopRecord, because RecNow's stop callback reads it to
        // decide whether to keep the file.
        mIsNeedSave = isNeedSave;
        stopRecord();
    }

    /**
     * 停止录制时间
     */
    public void stopVideoDownTimer() {
        // Cancelling prevents onFinish from running. When onFinish has already cleared counting,
        // nothing is cancelled and the reference stays.
        if (null != mVideoDownTimer && mVideoDownTimer.isCounting()) {
            mVideoDownTimer.setCounting(false);
            mVideoDownTimer.cancel();
            mVideoDownTimer = null;
        }
    }

    /**
     * A 9000 ms countdown ticking every 50 ms. It paints the recording background and closes the
     * dialog when constructed, tracks the 2000 ms minimum through mFirstOverMinTimer, and stops
     * with saving when it runs out.
     */
    private class VideoDownTimer extends CountDownTimer {

        private static final long MIN_TIMER = 2 * 1000;
        private static final long INTERVAL = 50;
        private static final long MAX_TIMER = 9 * 1000;
        /**
         * True from construction, even before start() is called.
         */
        private boolean mIsCounting = true;
        private boolean mFirstOverMinTimer = true;

        public VideoDownTimer() {
            this(MAX_TIMER, INTERVAL);
        }

        /**
         * The UI side effects happen when the timer is constructed, not when start() is called.
         */
        public VideoDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 切换背景,开始录像
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (null != ivRecordLand) {
                    ivRecordLand.setBackgroundResource(R.drawable.video_ing);
                }
            } else {
                mRecordView.setBackgroundResource(R.drawable.video_ing);
            }
            ((BaseARActivity) mContext).dismissCurrentDialog();
        }

        @Override
        public void onFinish() {
            // Counting is cleared first, so stopVideoDownTimer inside stopRecord does not cancel
            // this timer again. stopRecord(true) then stops RecNow and keeps the clip.
            if (mIsCounting) {
                mIsCounting = false;
            }
            stopRecord(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With a 9000 ms run and MIN_TIMER at 2000, this first holds when about 2000 ms have
            // passed. Until then mFirstOverMinTimer stays true, and clickRecordView
            // ignores taps on the video button.
            if (mIsCounting && MAX_TIMER - millisUntilFinished >= MIN_TIMER && mFirstOverMinTimer) {
                mFirstOverMinTimer = false;
                // 切换背景,正常录像
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (null != ivRecordLand) {
                        ivRecordLand.setBackgroundResource(R.drawable.video_ing);
                    }
                } else {
                    mRecordView.setBackgroundResource(R.drawable.video_ing);
                }
            }
        }

        /**
         * 是否还未达到最短录制时间
         *
         * @return
         */
        public boolean getFirstOverMinTimer() {
            return mFirstOverMinTimer;
        }

        public boolean isCounting() {
            return mIsCounting;
        }

        public void setCounting(boolean isCounting) {
            mIsCounting = isCounting;
        }
    }

    /**
     * 录制视频的监听器
     */
    private OnLongClickListener recordListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // A long press forces video mode whatever the gallery shows and vibrates for 500 ms.
            // It then clicks the button, so onClick's double-click guard and clickRecordView still
            // apply.
            mUnityRecordType = MXRConstant.UNITY_RECORD_TYPE.RECORD_VIDEO;
            Vibrator vibrator1 = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator1.vibrate(500);
            mRecordView.performClick();
            // Returning false leaves the long press unconsumed, so releasing the finger can still
            // deliver an ordinary click to onClick.
            return false;
        }
    };
    /**
     * 横屏录制视频的监听器
     */
    private OnLongClickListener recordListenerLand = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Same as the portrait listener, acting on the landscape button when it exists.
            mUnityRecordType = MXRConstant.UNITY_RECORD_TYPE.RECORD_VIDEO;
            Vibrator vibrator1 = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator1.vibrate(500);
            if (null != ivRecordLand) {
                ivRecordLand.performClick();
            }
            return false;
        }
    };

    private void initRecNowListener() {
        RecNow.setOnStartListener(new RecNow.OnStartListener() {
            @Override
            public void onStart(int result, int resultCode, String errMsg) {
                // Any timer still counting is cancelled before a fresh 9 s timer replaces it, so
                // only one countdown drives stopRecord.
                stopVideoDownTimer();
                if (mContext instanceof BaseARActivity) {
                    ((BaseARActivity) mContext).MsgHideWaterMark();
                }
                mVideoDownTimer = new VideoDownTimer();
                mVideoDownTimer.start();
                ((BaseARActivity) mContext).dismissCurrentDialog();
            }
        });

        RecNow.setOnStopListener(new RecNow.OnStopListener() {
            @Override
            public void onStop(int result, int resultCode, final String videoPath) {
                if (null != mGalleryNameView) {
                    mGalleryNameView.setVisibility(View.VISIBLE);
                }
                if (mContext instanceof BaseARActivity) {
                    ((BaseARActivity) mContext).MsgHideWaterMark();
                }
                // When the clip is kept, a worker thread posts VIDEO_CREATING, moves the file
                // through ARUtil, then posts VIDEO_STOP. The handler carries the UI work to its
                // own thread. When the clip is not kept, it is deleted.
                if (mIsNeedSave) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecordHandler != null) {
                                mRecordHandler.sendEmptyMessage(VIDEO_CREATING);
                            }

                            ARUtil.getInstance().moveFileToDCIM(mContext, videoPath);

                            if (mRecordHandler != null) {
                                mRecordHandler.sendEmptyMessage(VIDEO_STOP);
                            }
                        }
                    }).start();
                } else {
                    FileOperator.delFile(videoPath);
                }
                // After every stop, the next one discards the clip unless stopRecord(true) sets
                // this flag again.
                mIsNeedSave = false;
            }
        });

        RecNow.setOnPauseListener(new RecNow.OnPauseListener() {
            @Override
            public void onPause() {
                // Pausing stops without saving, so the stop callback deletes the clip.
                stopRecord(false);
            }
        });
    }

    private FrameLayout mLlHeaderView;
    private TextView mGalleryNameView;
    private View mNormalOperationView;
    private View mParentView;
    private RelativeLayout mRlFootView;
    private View mLlFooterView;
    /**
     * One shared set is cancelled before each new animation, so only one show or hide runs at a
     * time.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * 设置视图显示或隐藏时的动画效果
     */
    public void setParentViewAnimation(final boolean isShow) {
        // isShow describes mDownView in landscape and mRlFootView in portrait. Those slide off
        // screen when false and back when true, while the gallery or footer fades the opposite way
        // over 400 ms.
        if (!isShow) {
            if (isLandScape) {
                // cancel() also delivers the old set's onAnimationEnd, so the visibility calls
                // below must come after it to override what that handler set.
                if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                    mAnimatorSet.cancel();
                }
                mGalleryLayout.setVisibility(View.VISIBLE);
                mDownView.setVisibility(View.VISIBLE);
                mAnimatorSet = new AnimatorSet();
                // For example, with a 1920 px screen height, mDownView moves from translationY 0
                // to 1920 over 400 ms while the gallery fades in.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mDownView, "translationY", 0f,
                        DensityUtil.getScreenHeight(mContext));
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mGalleryLayout, "alpha", 0f, 1f);
                mAnimatorSet.play(oa1).with(oa2);
                mAnimatorSet.setDuration(400);
                mAnimatorSet.start();

                mAnimatorSet.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mGalleryLayout.setVisibility(View.VISIBLE);
                        mDownView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mGalleryLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                    mAnimatorSet.cancel();
                }
                // The portrait branches need mRlFootView and mLlFooterView, which initView finds
                // only for the three model-scene fragment types.
                mRlFootView.setVisibility(View.VISIBLE);
                showFooterView();
                mAnimatorSet = new AnimatorSet();
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mRlFootView, "translationX", 0f,
                        -DensityUtil.getScreenWidth(mContext));
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mLlFooterView, "alpha", 0f, 1f);
                mAnimatorSet.play(oa1).with(oa2);
                mAnimatorSet.setDuration(400);
                mAnimatorSet.start();

                mAnimatorSet.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end the slid-out footer is hidden and disabled, and the other
                        // footer takes input.
                        mRlFootView.setVisibility(View.GONE);
                        showFooterView();
                        mRlFootView.setEnabled(false);
                        mLlFooterView.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }
                });
            }
        } else {
            if (isLandScape) {
                if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                    mAnimatorSet.cancel();
                }
                mGalleryLayout.setVisibility(View.VISIBLE);
                mDownView.setVisibility(View.VISIBLE);
                mAnimatorSet = new AnimatorSet();
                // This reverses the hide: mDownView returns from screen height to 0 while the
                // gallery fades out, and the gallery ends GONE.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mDownView, "translationY",
                        DensityUtil.getScreenHeight(mContext), 0f);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mGalleryLayout, "alpha", 1f, 0f);
                mAnimatorSet.play(oa1).with(oa2);
                mAnimatorSet.setDuration(400);
                mAnimatorSet.start();

                mAnimatorSet.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mGalleryLayout.setVisibility(View.GONE);
                        mDownView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {}
                });
            } else {
                if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                    mAnimatorSet.cancel();
                }
                mRlFootView.setVisibility(View.VISIBLE);
                showFooterView();
                mAnimatorSet = new AnimatorSet();
                // mRlFootView slides in from minus the screen width to 0. When it ends it is
                // enabled and brought to front over the faded-out footer.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mRlFootView, "translationX",
                        -DensityUtil.getScreenWidth(mContext), 0f);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mLlFooterView, "alpha", 1f, 0f);
                mAnimatorSet.play(oa1).with(oa2);
                mAnimatorSet.setDuration(400);
                mAnimatorSet.start();

                mAnimatorSet.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRlFootView.setEnabled(true);
                        mLlFooterView.setEnabled(false);
                        mRlFootView.bringToFront();
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }
                });
            }
        }
    }

    /**
     * 手动点击模型按钮，如果模型是显示的，就把封面和拍照录影按钮显示出来
     */
    public void showFooterView() {
        // Only shows views and never hides them. When no model is showing it does nothing. The
        // record control it reveals depends on the current orientation.
        if (mOnLineReadFragment.isModelShowing) {
            mLlFooterView.setVisibility(View.VISIBLE);
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (null != ivRecordLand) {
                    ivRecordLand.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != mFlRecord) {
                    mFlRecord.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 录制的是否可用
     *
     * @return
     */
    public boolean isEnable() {
        // On other CPUs this returns false without asking RecNow.
        if (!((BaseARActivity) mContext).isARMv7CPU()) {
            return false;
        }
        return RecNow.isEnabled();
    }

    /**
     * 切换到录像中的界面
     */
    public void setRecordTimeUI() {
        // 切换背景,开始录像
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (null != ivRecordLand) {
                ivRecordLand.setBackgroundResource(R.drawable.video_ing);
            }
        } else {
            mRecordView.setBackgroundResource(R.drawable.video_ing);
        }

        // 横屏时未初始化，可能为空
        if (mChronometerView != null) {
            mChronometerView.setVisibility(View.VISIBLE);

            mCameraView.setVisibility(View.GONE);
            mBackView.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);
            mAlbumView.setVisibility(View.VISIBLE);

            mChronometerView.start();
            mChronometerView.setOnChronometerTickListener(new OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    mRecordHandler.sendEmptyMessage(VIDEO_TIME);
                }
            });
        }

        if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
            // For the normal book fragment the operation row is hidden while recording.
            mNormalOperationView = mRootView.findViewById(R.id.rl_operation);
            if (mNormalOperationView != null) {
                mNormalOperationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created at field initialisation with no looper argument, so it runs on the looper of the
     * thread that constructs this object. Worker threads in startRecord and the stop callback post
     * here.
     */
    private Handler mRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null)
                return;
            if (msg == null)
                return;
            switch (msg.what) {
                case VIDEO_CREATING:
                    // 显示视频正在合成的提示
                    if (mContext instanceof BaseARActivity) {
                        ((BaseARActivity) mContext).showVideoCreatingDialog();
                    }
                    break;
                case VIDEO_STOP:
                    // 关闭视频合成的提示
                    if (mContext instanceof BaseARActivity) {
                        ((BaseARActivity) mContext).dismissCurrentDialog();
                    }
                    ((BaseARActivity) mContext).updateAlbumView();
                    MethodUtil
                            .getInstance()
                            .showCustomToast(
                                    mContext,
                                    mContext.getString(R.string.save_photo_sdcard_succeed_message),
                                    50);
                    videoTime = 0;
                    showShareVedioActivity();
                    break;
                case VIDEO_FAILED:
                    if (mContext instanceof BaseARActivity) {
                        ((BaseARActivity) mContext).dismissCurrentDialog();
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.record_video_not_support),
                            Toast.LENGTH_SHORT).show();
                    break;
                case VIDEO_TIME:
                    // One increment per chronometer tick. For example, after 5 ticks,
                    // formatVideoTime receives 5.
                    videoTime++;
                    mChronometerView.setText(MethodUtil.getInstance().formatVideoTime(videoTime));
                    break;
            }
        }
    };

    /**
     * 开始录制视频
     */
    private void startRecord() {
        if (!((BaseARActivity) mContext).isARMv7CPU()) {
            return;
        }
        // A non-zero result means RecNow refused to start. The flag is cleared and VIDEO_FAILED is
        // posted, which closes the dialog and shows the not-supported toast.
        int result = RecNow.startRecord();
        if (result != 0 && mContext instanceof BaseARActivity) {
            mStartRecordVideo = false;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (mRecordHandler != null) {
                        mRecordHandler.sendEmptyMessage(VIDEO_FAILED);
                    }

                }
            }).start();
            return;
        }
        setRecordTimeUI();
    }

    /**
     * 停止录制视频
     */
    private void stopRecord() {
        if (!((BaseARActivity) mContext).isARMv7CPU()) {
            return;
        }
        // Cancelling the timer first keeps onFinish from calling stopRecord a second time for the
        // same clip.
        stopVideoDownTimer();
        mUnityRecordType = MXRConstant.UNITY_RECORD_TYPE.TAKE_PHOTO;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (null != ivRecordLand) {
                ivRecordLand.setBackgroundResource(R.drawable.select_btn_online_photo);
            }
        } else {
            mRecordView.setBackgroundResource(R.drawable.select_btn_online_photo);
        }

        // RecNow later calls the stop listener, which reads mIsNeedSave to keep or delete the
        // file.
        RecNow.stopRecord();

        mCameraView.setVisibility(View.VISIBLE);
        mBackView.setVisibility(View.VISIBLE);
        mShareView.setVisibility(View.VISIBLE);
        mAlbumView.setVisibility(View.VISIBLE);
        mStartRecordVideo = false;
        // 停止录制时间的相关显示
        mChronometerView.setBase(SystemClock.elapsedRealtime());
        mChronometerView.setVisibility(View.GONE);
        mChronometerView.stop();
        videoTime = 0;
    }

    /**
     * Posted as a sticky event, and isShare picks the share icon.
     */
    public static class RightBtn {
        boolean isShare;

        public RightBtn(boolean isShare) {
            this.isShare = isShare;
        }
    }

    /**
     * Empty event that hides the photo/video tip after 3 s.
     */
    public static class ShowTip {}

    /**
     * Empty event that reloads the newest screenshot for the current book.
     */
    public static class RefreshAlbum {}

}
