/*
 * Runs the online reading screen of an AR picture book inside the reader activity held in
 * mContext. It inflates and wires the on-screen controls and passes most button actions on to that
 * activity. It downloads the current page's zip through the shared page-load manager and shows its
 * progress. It plays explanation audio and turns a shake of the device into a "close" action. The
 * fragment registers itself as the online listener when it is built and as the download listener
 * when its view is created. It clears the download listener when the view is destroyed and pairs
 * sensor registration with onResume and onPause, so callbacks only arrive while the matching views
 * exist.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Environment;
import com.syviria.dreambook.model.IOnLineListener;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.AudioPlayUtil;
import com.syviria.common.utils.DensityUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.downloader.MxrLoadPageManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.dialog.CommomSureDialog;
import com.syviria.oldapp.dreambook.view.widget.OnlineResourceLayout;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 绘本在线阅读页面
 */
public class NormalBookOnLineReadFragment extends OnLineReadFragment implements IOnLineListener,
        View.OnClickListener, SensorEventListener,
        MxrLoadPageManager.LoadPageListener, AudioPlayUtil.AudioPlayInterface {

    // 横屏控件View
    private View mOnlineLandView;
    // 竖屏控件View
    private FrameLayout mOnlinePortraitView;
    /**
     * Message code for the delayed "loading resource" toast. The same code is used to post the
     * message in loadPageResource and to remove it in loadPageResource and pageLoad.
     */
    private final int HANDLE_TIMEOUT = 0;

    /**
     * Delay in milliseconds (3000) before the loading toast appears. If a page download reports
     * success sooner, the toast is cancelled and never shown.
     */
    private final int DELAY = 3 * 1000;
    private OpeartionGalleryView mOpeartionGalleryView = null;
    private View mBackView;
    private View mOfflineView = null;
    private View mNormalAlbumHelpView;
    private View mNormalFuweiHelpView;
    /**
     * Index of the marker whose page was last requested. pageLoad sends it as a string to the
     * activity once that page's download succeeds.
     */
    private int mMarkerIndex = 0;
    /**
     * Marker being downloaded. It is null until the first loadPageResource call that finds a
     * marker, and pageLoad ignores every report while it is null.
     */
    private Marker mCurrentMarker;
    /**
     * Last reported download percent for each page folder name, keyed without the ".zip" suffix.
     * It keeps the progress bar from jumping back when the same page is opened again or reports a
     * lower value.
     */
    private ArrayMap<String, Float> mPageLoadProgress = new ArrayMap<>();
    private MaterialProgressBar mLoadProgress;
    private Dialog mCurrentDialog = null;

    /**
     * Shake threshold that the scaled speed from onSensorChanged must reach. With the formula used
     * there, a change of 17.5 m/s² across a 50 ms gap gives exactly 35.
     */
    private final static int SPEED_SHRESHOLD = 35;
    /**
     * Minimum gap in milliseconds between two accelerometer samples. Events that arrive sooner are
     * dropped without updating the stored sample.
     */
    private final static int UPTATE_INTERVAL_TIME = 50;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Previous accelerometer reading. It starts at zero, so the first sample's change is measured
     * from zero.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Time of the last accepted sample. Because it starts at 0, the first event sees a very large
     * interval and its speed comes out near zero.
     */
    private long lastUpdateTime;
    private Environment mEnvironment;
    private OnlineResourceLayout orl_resource_menu;

    /**
     * Any message shows the loading toast, whatever its code. The isAdded check avoids using the
     * context after the fragment has left its activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (NormalBookOnLineReadFragment.this.isAdded()) {
                Toast.makeText(mContext, R.string.loading_resource, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Registers this instance as the online listener on the parent class right at construction, so
     * the parent can call back before any view exists.
     */
    public NormalBookOnLineReadFragment() {
        super();
        setIOnLineListener(this);
    }

    /**
     * The operation gallery view gets its detach call only after the fragment has detached. It is
     * null if initOnLineView never ran.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.onDetach();
        }
    }

    /**
     * With no container there is nothing to attach to, so no view is returned and none of the
     * fields below are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        mEnvironment = XMLParse.getInstance().getEnvironment();

        // The root is inflated before super.onCreateView runs and is kept invisible at first.
        mRootView = (ViewGroup) (inflater.inflate(
                R.layout.fragment_online_content_layout, container, false));
        mRootView.setVisibility(View.INVISIBLE);
        super.onCreateView(inflater, container, savedInstanceState);
        // When the book has a 360 scene action, the activity is told it can enter that scene and
        // the AR header and footer are hidden.
        if (mContext != null && mContext.has360SceneAction) {
            mContext.canGo360Scene = true;
            setHeadViewsGone();
        }
        // getDefaultSensor returns null on devices without an accelerometer. registerSensor checks
        // for that, so shake detection is simply off on those devices.
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From here on, download progress for any page is sent to pageLoad. onDestroyView removes
        // the listener again.
        MxrLoadPageManager.getInstance().setLoadPageListener(this);

    }

    /**
     * In 4D click mode the offline button is hidden whatever the argument says. Otherwise the
     * argument decides, and hideArOffLine can still hide the button again for read type 4.
     */
    public void setBackOfflineView(boolean isSetBackOffline) {
        if (!mContext.isClickModel4D()) {
            if (isSetBackOffline) {
                mOfflineView.setVisibility(View.VISIBLE);
            } else {
                mOfflineView.setVisibility(View.GONE);
            }
            hideArOffLine();
        } else {
            mOfflineView.setVisibility(View.GONE);
        }
    }

    public void setHeadViewsGone() {
        mARBottomView.setVisibility(View.GONE);
        mARHeadView.setVisibility(View.GONE);
    }

    public void setHeadViewsShow() {
        mARBottomView.setVisibility(View.VISIBLE);
        mARHeadView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the whole portrait control layer. The layer must already have been inflated
     * by initOnLineView.
     */
    public void setOnlinePortraitView(Boolean isOnLineView) {
        if (isOnLineView) {
            mOnlinePortraitView.setVisibility(View.VISIBLE);
        } else {
            mOnlinePortraitView.setVisibility(View.GONE);
        }

    }

    // 注册传感器
    private void registerSensor() {
        // Uses the game sampling rate. onSensorChanged still drops samples that come less than 50
        // ms apart.
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // 取消传感器
    private void unregisterSensor() {
        // Removes this listener from every sensor. This is safe to call even when registration was
        // skipped because there is no accelerometer.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void initOnLineView() {
        // The portrait layout is inflated only once and then reused. It is added to mRootView on
        // every call, so this method expects to run once per root view.
        if (mOnlinePortraitView == null) {
            mOnlinePortraitView = (FrameLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_normal_book_online_layout, null);
        }
        mRootView.addView(mOnlinePortraitView);
        cl_ar_audio_layout = (ConstraintLayout) mOnlinePortraitView.findViewById(R.id.cl_ar_audio_layout);
        tv_now_time = (TextView) mOnlinePortraitView.findViewById(R.id.tv_now_time);
        tv_all_time = (TextView) mOnlinePortraitView.findViewById(R.id.tv_all_time);
        audio_seek_bar = (SeekBar) mOnlinePortraitView.findViewById(R.id.audio_seek_bar);
        iv_audio_stop = (ImageView) mOnlinePortraitView.findViewById(R.id.iv_audio_stop);
        iv_audio_stop.setOnClickListener(this);
        fl_parent = (FrameLayout) mOnlinePortraitView.findViewById(R.id.fl_parent);
        fl_parent.setOnClickListener(this);
        ll_album_2 = (LinearLayout) mOnlinePortraitView.findViewById(R.id.ll_album_2);
        iv_fuwei_2 = (TextView) mOnlinePortraitView.findViewById(R.id.iv_fuwei_2);
        // The audio bar's start and end margins depend on orientation: 160 dp in landscape and 16
        // dp in portrait. The record control is switched between its portrait and landscape
        // versions at the same time.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cl_ar_audio_layout.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int marginsStart = DensityUtil.dip2px(mContext, 160f);
            params.setMarginStart(marginsStart);
            params.setMarginEnd(marginsStart);
            if (mFlRecord != null) {
                mFlRecord.setVisibility(View.GONE);
            }
            if (ivRecordLand != null) {
                ivRecordLand.setVisibility(View.VISIBLE);
            }
        } else {
            int marginsStart = DensityUtil.dip2px(mContext, 16f);
            params.setMarginStart(marginsStart);
            params.setMarginEnd(marginsStart);
            if (mFlRecord != null) {
                mFlRecord.setVisibility(View.VISIBLE);
            }
            if (ivRecordLand != null) {
                ivRecordLand.setVisibility(View.GONE);
            }
        }
        // The resource menu is looked up on the root view, not on the portrait layer, and starts
        // hidden until showResourceMenu is called.
        orl_resource_menu = (OnlineResourceLayout) mRootView.findViewById(R.id.orl_resource_menu);
        orl_resource_menu.setVisibility(View.GONE);
        mOfflineView = mOnlinePortraitView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(this);
        mNormalAlbumHelpView = mOnlinePortraitView.findViewById(R.id.iv_normal_album_help);
        mNormalAlbumHelpView.setOnClickListener(this);
        mNormalFuweiHelpView = mOnlinePortraitView.findViewById(R.id.iv_normal_fuwei_help);
        mNormalFuweiHelpView.setOnClickListener(this);
        // The offline button is shown only outside 4D click mode. hideArOffLine may hide it again
        // right away for read type 4.
        if (!mContext.isClickModel4D()) {
            mOfflineView.setVisibility(View.VISIBLE);
            hideArOffLine();
        }
        mCameraView = mOnlinePortraitView.findViewById(R.id.iv_camera);
        // Camera and share clicks go to the activity's own click handler, not to this fragment.
        mCameraView.setOnClickListener(mContext);
        mCameraView.setVisibility(View.VISIBLE);

        mBackView = mOnlinePortraitView.findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);

        mShareView = (ImageView) mOnlinePortraitView.findViewById(R.id.iv_share);
        mShareView.setOnClickListener(mContext);

        mFuWeiView = mOnlinePortraitView.findViewById(R.id.iv_fuwei);
        mFuWeiView.setOnClickListener(this);

        mLockView = (TextView) mOnlinePortraitView.findViewById(R.id.iv_model_lock);
        mLockView.setOnClickListener(this);
        mAlbumView = (ImageView) mOnlinePortraitView.findViewById(R.id.iv_album);

        mHasAlbumView = (ImageView) mOnlinePortraitView.findViewById(R.id.iv_has_album);
        mHasAlbumView.setOnClickListener(this);
        // The gallery view is created on the root view with this fragment as its host. onDetach
        // and onDestroyView later call into it.
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, mRootView, this);
        mOpeartionGalleryView.onAttach();
        mLoadProgress = (MaterialProgressBar) mOnlinePortraitView.findViewById(R.id.load_progress);
        mIvGame = (ImageView) mOnlinePortraitView.findViewById(R.id.iv_game);
        mIvGame.setOnClickListener(this);

        // 教学专用
        if (ARUtil.getInstance().getEcunTecherOpenGuid(getActivity())
                .equals(mContext.getGUID())
                && ARUtil.getInstance().getEcunTecherOpen(mContext)) {
            View v = mOnlinePortraitView.findViewById(R.id.btn_teach);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }
        // Loads the latest screenshot from the folder for this book name under the screenshot
        // path.
        getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + mContext.getBookName()));

        hideArOffLine();
    }

    /**
     * Download callback for any page. Only reports whose file name matches the current marker's
     * folder are used. For example, ".../page3.zip" becomes "page3" and is compared with the
     * marker's folder name.
     */
    @Override
    public void pageLoad(String url, float percent, boolean LoadSuccess) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String folderName = FileOperator.getFileNameByPath(url);
        if (folderName.endsWith(".zip")) {
            folderName = folderName.substring(0, folderName.length() - 4);
        }
        if (mCurrentMarker != null && mCurrentMarker.getFolderName().equals(folderName)) {
            Float progress = mPageLoadProgress.get(mCurrentMarker.getFolderName());
            // If the saved percent is higher than the new one, the saved value is shown again. For
            // example, saved 60 and reported 40 still shows 60, so the bar never moves backward.
            if (progress != null && progress > percent) {
                mLoadProgress.setProgress(progress.intValue());
            } else {
                if (LoadSuccess) {
                    // Removing HANDLE_TIMEOUT cancels the pending "loading" toast
                    // once the page has arrived.
                    mHandler.removeMessages(HANDLE_TIMEOUT);
                    // On success the progress bar is hidden and the activity is told to load the
                    // page by its marker index. The saved percent is left in the map.
                    stopLoad();
                    mContext.loadResSuc(String.valueOf(mMarkerIndex)); // 资源下载完成，调用unity去按照个数加载资源
                } else {
                    // Failure or partial progress saves the percent and shows it. For example,
                    // saved 60 and reported 70 saves and shows 70.
                    mPageLoadProgress.put(mCurrentMarker.getFolderName(), percent);
                    mLoadProgress.setProgress((int) percent);
                }
            }
        }
    }

    /**
     * Expects mCurrentMarker to be set. It is only called from loadPageResource after that check.
     * The bar starts from the saved percent so that reopening a page resumes where it was.
     */
    private void startLoad() {
        if (mLoadProgress == null) {
            return;
        }
        Float progress = mPageLoadProgress.get(mCurrentMarker.getFolderName());
        if (progress != null) {
            mLoadProgress.setProgress(progress.intValue());
        } else {
            mLoadProgress.setProgress(0);
        }
        mLoadProgress.setVisibility(View.VISIBLE);
    }

    private void stopLoad() {
        if (mLoadProgress == null) {
            return;
        }
        mLoadProgress.setVisibility(View.GONE);
    }

    /**
     * With no network, a toast is shown and the call returns before the marker index or the
     * current marker change. A page that has a zip but no unpacked folder on disk is downloaded. A
     * page that is already on disk only hides the bar.
     */
    public void loadPageResource(final int markerIndex) {
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showOverallToast(mContext, R.string.network_no_connect);
            return;
        }
        mMarkerIndex = markerIndex;
        mCurrentMarker = mContext.getMarkerByIndex(markerIndex);
        MXRFileListManager flm = new MXRFileListManager();

        if (mCurrentMarker != null && flm.pageHasZip(mContext.getGUID(), mCurrentMarker.getFolderName())) {
            String guid = mContext.getGUID();
            ArrayList<Marker> markers = mContext.getMarkers();

            if (!FileOperator.isFileExist(mContext.getBookPath()
                    + File.separator + mCurrentMarker.getFolderName())) {
                // Removing the message before posting it keeps at most one loading toast pending
                // when pages are requested quickly one after another.
                mHandler.removeMessages(HANDLE_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(HANDLE_TIMEOUT, DELAY);
                // The full marker list is passed along with the requested folder.
                MxrLoadPageManager.getInstance().startLoadPage(guid, mCurrentMarker.getFolderName(),
                        markers);
                startLoad();
            } else {
                stopLoad();
            }

        }
    }

    /**
     * Non-normal books reset their return type before the shared steps of dismissing the current
     * dialog and switching to offline mode.
     */
    public void pressBackBtn() {
        if (mContext.getBookType() != MXRConstant.BOOK_TYPE.NORMAL_BOOK) {
            mContext.resetReturnType();
        }
        mContext.dismissCurrentDialog();
        mContext.responseOfflineClick();
    }

    /**
     * 专辑帮助提示
     */
    public void showAlbumHelpView() {
        fl_parent.setVisibility(View.VISIBLE);
        ll_album_2.setVisibility(View.VISIBLE);
        iv_fuwei_2.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) mNormalAlbumHelpView.getLayoutParams();
            rlp.leftMargin = DensityUtil.dip2px(mContext, 55);
            rlp.bottomMargin = DensityUtil.dip2px(mContext, 40);
        }
        mNormalAlbumHelpView.setVisibility(View.VISIBLE);
    }

    /**
     * The point-read help may show only when its help type is still allowed and the offline button
     * is visible.
     */
    public boolean isCanShowPointReadHelpView() {
        return ARUtil.getInstance()
                .canShowHelp(mContext, MXRConstant.HELP_TYPE.HELP_05)
                && mOfflineView.getVisibility() == View.VISIBLE;
    }

    /**
     * Points the shared view fields at a separate landscape layout that is inflated once. The
     * gallery view is created here with its extra true flag, and the progress bar is still taken
     * from the portrait layer.
     */
    private void initLandLayoutView() {
        if (mOnlineLandView == null) {
            mOnlineLandView = LayoutInflater.from(mContext).inflate(
                    R.layout.new_fragment_normal_book_online_layout, null);
        }
        mRootView.addView(mOnlineLandView);

        mShareView = (ImageView) mOnlineLandView.findViewById(R.id.iv_share);
        mShareView.setOnClickListener(mContext);
        mBackView = mOnlineLandView.findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);
        mOfflineView = mOnlineLandView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(this);

        mAlbumView = (ImageView) mOnlineLandView.findViewById(R.id.iv_album);

        mHasAlbumView = (ImageView) mOnlineLandView.findViewById(R.id.iv_has_album);
        mHasAlbumView.setOnClickListener(this);

        mHasAlbumView.setRotation(0);

        mCameraView = mOnlineLandView.findViewById(R.id.iv_camera);
        mCameraView.setOnClickListener(mContext);
        mCameraView.setVisibility(View.VISIBLE);

        mFuWeiView = mOnlineLandView.findViewById(R.id.iv_fuwei);
        mFuWeiView.setOnClickListener(this);

        mLockView = (TextView) mOnlineLandView.findViewById(R.id.iv_model_lock);
        mLockView.setOnClickListener(this);
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, mRootView, this, true);
        mLoadProgress = (MaterialProgressBar) mOnlinePortraitView.findViewById(R.id.load_progress);
        getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + mContext.getBookName()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Stops page-download callbacks from reaching views that are about to go away. It also
        // clears the teaching flag and its GUID so the teaching button does not carry over to the
        // next open.
        MxrLoadPageManager.getInstance().setLoadPageListener(null);
        ARUtil.getInstance().setEcunTecherOpen(mContext, false, "");

        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.stopVideoDownTimer();
        }
        super.onDestroyView();
    }

    /**
     * The parent class handles the click first, and then this method checks the view id. A null
     * view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_teach) {
            // 教学专用
            Intent ietent = new Intent("com.android.activity.MY_ACTION");
            // NEW_TASK is set on the intent for the teaching action. Afterwards the screen either
            // goes back, if reading started online, or resets the AR scene.
            ietent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(ietent);
            if (mContext.mOriginalReadType == MXRConstant.READ_TYPE.ONLINE) {
                mContext.responseBackClick();
            } else {
                stopRecordVideo();
                mContext.MsgResetParameterWhenBack();
                mContext.removeActionCloseGround();
            }
        } else if (id == R.id.iv_back) {// 返回
            stopKnowledageAudio();
            mContext.clearResource();
            if (orl_resource_menu != null) {
                orl_resource_menu.setVisibility(View.GONE);
            }
            if (mContext.isPlayingAudio()) {
                mContext.stopAudio(true);
                // For textbook books with read type 2 or 4, the model is reset to scan-only mode
                // instead of stopping the Unity animation.
                if (mContext.isJiaocai() && (mContext.getBook().getBookReadType() == 2 || mContext.getBook().getBookReadType() == 4)) {
                    mContext.MsgResetModelWhenOnlyScanMode();
                } else {
                    mContext.MsgStopUnityAnimation();
                }
                return;
            }
            if (mContext.getIsShowModel()) {
                stopRecordVideo();
                if (mContext.isJiaocai() && (mContext.getBook().getBookReadType() == 2 || mContext.getBook().getBookReadType() == 4)) {
                    mContext.MsgResetModelWhenOnlyScanMode();
                } else {
                    // Read time is reported before the scene parameters are reset, so the time
                    // counted is the time spent on this model.
                    calReadTimeCallback(calInvalidTime());
                    mContext.MsgResetParameterWhenBack();
                }
                mContext.removeActionCloseGround();
                mContext.setIsShowModelFalse();
                return;
            }
            // The screen is left only when reading started online and not from the offline 4D
            // click. New-textbook books reset the scene instead of going back.
            if (mContext.mOriginalReadType == MXRConstant.READ_TYPE.ONLINE
                    && !mContext.isOffLine4DClick()) {
                if (mContext.isXinJiaocai()) {
                    mContext.MsgResetParameterWhenBack();
                } else {
                    calReadTimeCallback(calInvalidTime());
                    mContext.responseBackClick();
                }
            } else {
                stopRecordVideo();
                if (mContext != null) {
                    mContext.MsgResetParameterWhenBack();
                    mContext.removeActionCloseGround();

                    // Read type 4 also calls the activity's camera-failure exit.
                    if (mContext.getBook().getBookReadType() == 4) {
                        mContext.exitByCameraFialed();
                    }

                    // 统计阅读时间
                    Long startTime = calInvalidTime();
                    if (startTime > 0 && mContext.mOffLineReadFragment != null) {
                        mContext.mOffLineReadFragment.calReadTimeCallback(startTime);
                        mContext.startReadTime = System.currentTimeMillis();
                    }
                }
            }
        } else if (id == R.id.iv_ar_offline) {// 实景预览模式
            // Spine AR books simply go back. Other books stop recording, reset the landscape scan
            // UI and switch to offline mode. ECNU books also clear their model flag.
            if (mContext.isSpineArBook()) {
                mContext.responseBackClick();
            } else {
                stopRecordVideo();
                mContext.MsgResetLandScapeScanUI();
                mContext.dismissCurrentDialog();
                mContext.responseOfflineClick();
                if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
                    mContext.setHasModel(false);
                }
            }
        } else if (id == R.id.iv_normal_album_help) {
            fl_parent.setVisibility(View.GONE);
            mNormalAlbumHelpView.setVisibility(View.GONE);
            // After the album hint is closed, the reset hint follows only if its pending flag is
            // set. The flag is cleared first so that the hint shows just once.
            if (ARUtil.getInstance().isFuwei(mContext)) {
                ARUtil.getInstance().saveHasFuwei(mContext, false);
                setFuweiHelpPosition();
                mNormalFuweiHelpView.setVisibility(View.VISIBLE);
                fl_parent.setVisibility(View.VISIBLE);
                ll_album_2.setVisibility(View.GONE);
                iv_fuwei_2.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.iv_normal_fuwei_help) {
            mNormalFuweiHelpView.setVisibility(View.GONE);
            fl_parent.setVisibility(View.GONE);
            // The preference is saved before the dialog is shown, so HELP_05 will not be offered
            // again.
            if (isCanShowPointReadHelpView()) {
                ARUtil.getInstance().saveSharedPreferences(mContext,
                        MXRConstant.HELP_TYPE.HELP_05);
                mContext.showHelpDialog(MXRConstant.HELP_TYPE.HELP_05);
            }
        } else if (id == R.id.iv_audio_stop) {
            stopKnowledageAudio();
        } else if (id == R.id.fl_parent) {
            if (mNormalAlbumHelpView != null && mNormalAlbumHelpView.getVisibility() == View.VISIBLE) {
                mNormalAlbumHelpView.setVisibility(View.GONE);
                fl_parent.setVisibility(View.GONE);
                if (ARUtil.getInstance().isFuwei(mContext)) {
                    ARUtil.getInstance().saveHasFuwei(mContext, false);
                    setFuweiHelpPosition();
                    mNormalFuweiHelpView.setVisibility(View.VISIBLE);
                    fl_parent.setVisibility(View.VISIBLE);
                    iv_fuwei_2.setVisibility(View.VISIBLE);
                    ll_album_2.setVisibility(View.GONE);
                }
            } else if (mNormalFuweiHelpView != null && mNormalFuweiHelpView.getVisibility() == View.VISIBLE) {
                mNormalFuweiHelpView.setVisibility(View.GONE);
                fl_parent.setVisibility(View.GONE);
                if (isCanShowPointReadHelpView()) {
                    ARUtil.getInstance().saveSharedPreferences(mContext,
                            MXRConstant.HELP_TYPE.HELP_05);
                    mContext.showHelpDialog(MXRConstant.HELP_TYPE.HELP_05);
                }
            }
        }
    }

    /**
     * Only landscape moves the reset hint, to 60 dp from the right and 40 dp from the bottom.
     * Portrait keeps the layout's own position.
     */
    private void setFuweiHelpPosition() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) mNormalFuweiHelpView.getLayoutParams();
            rlp.rightMargin = DensityUtil.dip2px(mContext, 60);
            rlp.bottomMargin = DensityUtil.dip2px(mContext, 40);
        }
    }

    /**
     * Only read type 4 changes anything here. It hides and disables the offline button and still
     * sets its background for the current orientation.
     */
    public void hideArOffLine() {
        if (mContext.getBook().getBookReadType() == 4) {
            mOfflineView.setVisibility(View.GONE);
            mOfflineView.setEnabled(false);
            if (mContext.isOrientation())
                mOfflineView.setBackgroundResource(R.drawable.btn_offline_land);
            else
                mOfflineView.setBackgroundResource(R.drawable.btn_offline_dark);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor is registered only while the fragment is resumed and is removed again in
        // onPause.
        registerSensor();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterSensor();
    }

    @Override
    public void loadImages() {
    }

    /**
     * Goes back when the book is unlocked and the lock page index is valid and has been reached.
     * For example, lockIndex 2 and page 5 cause a back click, while lockIndex -1 never does.
     */
    @Override
    public void setPageNav(int page, ArrayList<Integer> lockPageList) {
        if (mContext != null) {
            int lockIndex = mContext.getMarkerIndexByLockPageIndex();
            if (!mContext.getIsLocked() && lockIndex >= 0 && lockIndex <= page) {
                mBackView.performClick();
                return;
            }
        }
        if (lockPageList != null && lockPageList.size() == 0) {
            return;
        }
    }

    @Override
    public void stopOnLineTimer() {
        // Uses the timer stop from the parent class.
        stopTimer();
    }

    @Override
    public void setOnLineViewEnable(boolean enable) {
        // The enable argument is not used. Every call just resets the operation gallery view.
        resetOpeartionGalleryView();
    }

    @Override
    public void setOnLineTrackState(boolean isTracking) {
    }

    @Override
    public void setOnlineHeadVisibility(boolean isVisible, boolean isReading) {
        super.setOnlineHeadVisibility(isVisible, isReading);
    }

    @Override
    public void startOnLineTimer() {
        startNavgationTimer();
    }

    /**
     * Cancels any running navigation timer through the parent class before creating a new one
     * scheduled 4000 ms later.
     */
    public void startNavgationTimer() {
        super.stopTimer();
        mNavTimer = new Timer();
        mNavTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 4 * 1000);
    }

    @Override
    public void stopRecordVideo() {
        // Stops recording only when one is in progress, passing false to stopRecord.
        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) {
            mOpeartionGalleryView.stopRecord(false);
        }

    }

    @Override
    public void onPerformBack() {
        // Runs the full back logic in onClick by simulating a tap on the back view.
        mBackView.performClick();
    }

    /**
     * True makes the offline button visible and false hides it. Nothing happens before the view
     * has been found.
     */
    @Override
    public void onHideOfflineBtn(boolean isHide) {
        if (mOfflineView != null) {
            if (isHide) {
                mOfflineView.setVisibility(View.VISIBLE);
            } else {
                mOfflineView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setARHeadView() {
    }

    private void resetOpeartionGalleryView() {
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.resetOpeartionGalleryView();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Speed is the size of the change between two samples, divided by the milliseconds between
     * them, times 100. For example, a change of (12, 9, 8), which has length 17, over 50 ms gives
     * 34 and does not trigger. A change of length 20 gives 40 and does.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currUpdateTime = System.currentTimeMillis();
        long timeInterval = currUpdateTime - lastUpdateTime;
        if (timeInterval < UPTATE_INTERVAL_TIME)
            return;
        lastUpdateTime = currUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // The previous sample is updated before the threshold check, so each change is measured
        // only from the last accepted sample.
        lastX = x;
        lastY = y;
        lastZ = z;
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / timeInterval * 100;

        if (speed >= SPEED_SHRESHOLD) {

            // The activity can block shake actions. Then even a strong shake only updates the
            // stored sample.
            if (!mContext.canShakeActionInvoke()) {
                return;
            }

            // The first shake only saves the tip flag and shows a confirmation dialog that closes
            // itself. Later shakes act. For template "12" with track mode "5", the action depends
            // on the current state: audio, a model on screen, or neither.
            if (MethodUtil.getInstance().getFirstTip(mContext)) {
                mContext.dismissCurrentDialog();
                // 模拟教室
                if (mEnvironment.getTemplateID().equals("12") && mEnvironment.getTrackMode().equals("5")) {
                    stopRecordVideo();
                    if (mContext.isPlayingAudio()) {
                        mContext.stopAudio(true);
                        mContext.MsgResetModelWhenOnlyScanMode();
                    } else if (mContext.getIsShowModel()) {
                        // When a model is shown, press ID "1" switches to offline mode. Other
                        // press IDs stop the audio and reset to scan-only mode.
                        if (mContext.mBook != null && "1".equals(mContext.mBook.getPressID())) {
                            mContext.MsgResetLandScapeScanUI();
                            mContext.dismissCurrentDialog();
                            mContext.responseOfflineClick();
                        } else {
                            mContext.stopAudio(false);
                            mContext.MsgResetModelWhenOnlyScanMode();
                        }
                    } else {
                        mContext.MsgResetLandScapeScanUI();
                        mContext.dismissCurrentDialog();
                        mContext.responseOfflineClick();
                    }

                } else if (mEnvironment.getTemplateID().equals("30") && mEnvironment.getTrackMode().equals("5")) {
                    mContext.closeMultimedia(true);
                } else {
                    mContext.closeMultimedia();
                }
            } else {
                MethodUtil.getInstance().setFirstTip(mContext, true);
                mContext.commomSureDialog = new CommomSureDialog(mContext, R.style.dialog, null, null, null,
                        new CommomSureDialog.OnCloseListener() {

                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                dialog.dismiss();
                            }
                        });
                mContext.commomSureDialog.show();
            }
        }
    }

    /**
     * Shows the menu only if initOnLineView has already found it. The current activity is passed
     * to the menu as a BaseARActivity.
     */
    @Override
    public void showResourceMenu(List<BaseAction> mActions, List<BaseEvent> mEvents,
                                 HashMap<String, String> mObjectNameMap) {
        if (orl_resource_menu != null) {
            orl_resource_menu.setVisibility(View.VISIBLE);
            orl_resource_menu.showResourceMenu((BaseARActivity) getActivity(), mActions, mEvents, mObjectNameMap);
        }
    }

    @Override
    public void stopKnowledageAudio() {
        // Unlike in playKnowledageAudio, the callback interface stays attached here, so the
        // player's stop callbacks can hide the audio bar.
        if (audioPlayUtil != null) {
            audioPlayUtil.stopAudio();
        }
    }


    /**
     * The current explanation-audio player. It stays null until the first play, and each later
     * play replaces it.
     */
    private AudioPlayUtil audioPlayUtil = null;

    /**
     * Each call stops the previous player, without its stop callbacks (the audio bar stays), then
     * creates a new player for the given path.
     */
    @Override
    public void playKnowledageAudio(String audioPath) {
        if (audioPlayUtil != null) {
            audioPlayUtil.setAudioPlayInterface(null);
            audioPlayUtil.stopAudio();
        }
        // The new player drives the shared seek bar and time labels at speed 1.0. This fragment
        // receives its playback events.
        audioPlayUtil = new AudioPlayUtil(mContext, audioPath, audio_seek_bar, tv_now_time, tv_all_time, 1.0f);
        audioPlayUtil.setAudioPlayInterface(this);
        audioPlayUtil.playAudio();
    }

    @Override
    public void onPlayPause() {

    }

    /**
     * Normal and interrupted endings do the same work: they hide the audio bar and stop the
     * activity's interaction sound. Only the null check on mContext guards them.
     */
    @Override
    public void onPlayStop() {
        arAudioLayoutShow(false);
        if (mContext != null) {
            mContext.stopInteractionSound();
        }
    }

    @Override
    public void onPlayStopInterrupt() {
        arAudioLayoutShow(false);
        if (mContext != null) {
            mContext.stopInteractionSound();
        }
    }

    @Override
    public void onPlayRestart() {

    }
}
