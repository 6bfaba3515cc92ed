/*
 * Base activity for AR book reading. It keeps the reading mode (online or offline), the book's
 * markers and events, and the dialogs shown over the camera view. Dialogs share one slot,
 * mCurrentDialog, and every show method except showLoadingDialog dismisses the previous dialog
 * first; the model LoadingDialog is a separate fragment that dismissCurrentDialog also closes.
 * onResume registers the accelerometer listener and onPause unregisters it, so both depend on the
 * sensor manager that onResume fetches. Event IDs started through responseEvent are recorded so
 * they can be stopped later one by one or all together, and tracked events are left out when
 * popping. Switching modes sets mReadType and then calls setTabSelection.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.IntegerPair;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.ReadResLogBean;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.AudioCaptureSupportDragDialog;
import com.syviria.oldapp.dreambook.view.dialog.FaceRecordDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.TrainLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoCreatingDialog;
import com.syviria.oldapp.dreambook.view.widget.GoldShowView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract; subclasses supply the members called but not defined here, such as setTabSelection,
 * the Msg* calls, addCurrentEvent and addReadResLogs.
 */
public abstract class BaseARActivity extends AppCompatActivity implements
        OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface,
        SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    private LoadingDialog                    loadingDialog;
    private ProgressBar                      mProgressBarLoading;
    public ReadResLogBean                    resLogBeanLast;          // 最后一条数据，绑定ARActivtyt中，为了保持该集合中页码对应Aciton的关联的4d模型打开关闭相应时间记录
    /**
     * 是否是在线点读
     */
    protected MXRConstant.READ_TYPE          mReadType                             = MXRConstant.READ_TYPE.OFFLINE;
    public String outPageNo                                                        = "0";
    public Long                              startReadTime;                                           // 点读开始
    /**
     * Set by both resReadLog overloads: the current time when the action opens a 4D model,
     * otherwise 0.
     */
    public Long                              res4DModelClickTime;                                     // 4D模型资源开始点击时间
    /** 在线点读界面 */
    public OnLineReadFragment                mOnLineReadFragment;
    /** 离线点读界面 */
    public OffLineReadFragment               mOffLineReadFragment;
    /**
     * 当前事件ID集合
     */
    private ArrayList<String>                mCurrentEventIDs;
    /**
     * 动态Bitmap对象集合
     */
    protected List<CustomBitmap>             mPhotos;
    /**
     * Ordered page markers; getMinMaxValue treats the first and last entries as the lowest and
     * highest page index.
     */
    public ArrayList<Marker>                 mMarkers;
    /**
     * Book对象
     */
    public Book                              mBook;
    /**
     * Event table, keyed by event ID, that ARUtil looks up when events are started or stopped.
     */
    public HashMap<String, BaseEvent>        mEvents;
    /**
     * Copied as the total into every read-log bean that resReadLog creates.
     */
    public int                               mResourceCount;
    private ExoMediaPlayer                   mMediaPlayer;
    private MediaPlayer                      mResourceMediaPlayer;
    /**
     * Single dialog slot shared by the show methods; it is null after dismissCurrentDialog.
     */
    private Dialog                           mCurrentDialog;
    /**
     * 视频
     */
    private View                             mScreenBlack;
    private View                             mParentVideoView;
    private View                             mVideoLocalView;
    private View                             mVideoActualView;
    private View                             mVideoCancelView;
    /**
     * 图片
     */
    private View                             mParentImageView;
    private Button                           mImageLocalView;
    private Button                           mImageActualView;
    private Button                           mImageCancelView;
    /**
     * 根布局
     */
    protected View                           mRootView;
    /**
     * 加载中的rootview
     */
    private View                             mView;
    private boolean                          mIsStop;
    /**
     * 书籍类型
     */
    protected MXRConstant.BOOK_TYPE          mBookType;
    private MXRFileListManager               mMxrFileListManager;
    private SensorManager                    mSensorManager;
    /* 闪光点 */
    private GoldShowView                     mGoldShowView;
    /**
     * 动态bitmap集合
     */
    protected List<CustomBitmap>             mCardPhotos;
    /** 解锁状态下页码 */
    protected int                            mLockedPageIndex;
    /**
     * When true, showLoadingDialog rotates its content by 90 degrees for a 360-degree scene.
     */
    public boolean                           has360SceneAction;
    private List<PageMarker>                 mPageMarkers;
    private Handler                          mHandler;
    /**
     * Latest z-axis acceleration, starting at 2 until the first sensor event arrives; it is
     * updated only while the listener is registered, between onResume and onPause.
     */
    private double                           mZvertical = 2;
    final SensorEventListener                myAccelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // values[2] is the z-axis reading in m/s²; readings from other sensor types are
                // ignored.
                mZvertical = sensorEvent.values[2];
            }
        }

        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * True from onResume until onPause, so it shows whether the activity is in the foreground.
     */
    private boolean                          isBackReturn;

    /**
     * 初始化视图
     */
    private void initView() {
        // All these IDs must exist in the subclass layout, since the views are used without null
        // checks. The activity itself handles clicks on the video buttons, image buttons, black
        // screen and gold view.
        mRootView = findViewById(R.id.fl_rootview);
        mParentVideoView = findViewById(R.id.rl_parent_video);
        mVideoLocalView = findViewById(R.id.btn_video_local);
        mVideoActualView = findViewById(R.id.btn_video_actual);
        mVideoCancelView = findViewById(R.id.btn_video_cancel);
        mVideoLocalView.setOnClickListener(this);
        mVideoActualView.setOnClickListener(this);
        mVideoCancelView.setOnClickListener(this);

        mParentImageView = findViewById(R.id.rl_parent_image);
        mImageLocalView = (Button) findViewById(R.id.btn_image_local);
        mImageActualView = (Button) findViewById(R.id.btn_image_actual);
        mImageCancelView = (Button) findViewById(R.id.btn_image_cancel);
        mImageLocalView.setOnClickListener(this);
        mImageActualView.setOnClickListener(this);
        mImageCancelView.setOnClickListener(this);

        mScreenBlack = findViewById(R.id.iv_screen_bg);
        mScreenBlack.setOnClickListener(this);

        // GoldShowView receives the container view, which also gets this activity as its click
        // listener.
        View flGoldView = findViewById(R.id.fl_gold_view);
        flGoldView.setOnClickListener(this);
        mGoldShowView = new GoldShowView(this, flGoldView);
    }

    /**
     * 清除动态图片集合
     */
    private void clearPhotos() {
        // Recycles each bitmap in both photo lists that is not already recycled, then clears the
        // list and sets it to null. A list that is empty but not null is left in place. After this
        // runs, the lists must be rebuilt before any use.
        if (mPhotos != null && mPhotos.size() > 0) {
            for (CustomBitmap cBitmap : mPhotos) {
                if (cBitmap != null) {
                    Bitmap bitmap = cBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mPhotos.clear();
            mPhotos = null;
        }

        if (mCardPhotos != null && mCardPhotos.size() > 0) {
            for (CustomBitmap cBitmap : mCardPhotos) {
                if (cBitmap != null) {
                    Bitmap bitmap = cBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                }
            }
            mCardPhotos.clear();
            mCardPhotos = null;
        }
        // Only asks the VM to collect the recycled bitmaps; Java does not guarantee that a
        // collection runs.
        System.gc();
    }

    public void stopOnLineTimer() {
        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.stopTimer();
        }
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the flag is already true while the rest of the resume work
        // runs.
        isBackReturn = true;
        super.onResume();
        MobclickAgent.onResume(this);
        // The manager is fetched again on every resume; onPause unregisters through this same
        // reference, so the two calls must stay paired.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(myAccelerometerListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // 播放器未在播放时，继续播放下一段连续点读音频
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            // Resumes continuous read-along audio only when a player exists and is idle, so audio
            // still playing is not cut off.
            playNextContinueReadAudioIfNeeded();
        }
        // Restarts the reading timer on every return to the foreground.
        startReadTime = System.currentTimeMillis();
    }

    /**
     * 显示加载中的Dialog
     */
    public void showLoadingDialog() {
        // 避免重复显示
        if (mCurrentDialog == null) {
            // Built only once. Later calls reuse the same dialog and return early if it is already
            // showing, so repeated calls never stack dialogs.
            mCurrentDialog = new ARDialog(this);
            mView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
            mCurrentDialog.setContentView(mView);
            /** 如果是360全景视频，顺时针旋转90度 */
            if (has360SceneAction) {
                // Posted so the code runs after the view is attached and laid out. Width and
                // height are swapped before rotating. For a 1080×1920 screen the view becomes 1920
                // wide and 1080 high, and it is shifted by -420 and +420 so its centre lands on
                // the screen centre (540, 960).
                mView.post(new Runnable() {

                    @Override
                    public void run() {
                        int width = MethodUtil.getInstance().getScreenPixelW(BaseARActivity.this);
                        int height = MethodUtil.getInstance().getScreenPixelH(BaseARActivity.this);
                        mView.setLayoutParams(new FrameLayout.LayoutParams(height, width));
                        // Integer division: for an odd difference the half-pixel is dropped.
                        mView.setTranslationX(-(height - width) / 2);
                        mView.setTranslationY((height - width) / 2);
                        mView.setRotation(90.0f);
                        mView.invalidate();
                    }
                });
            }
            View imageView = mView.findViewById(R.id.iv_loading);
            ARUtil.getInstance().startAnimDrawable(imageView);
            // 小飞机进度条
            if ("103".equals(mBook.getBookType())) {
                mProgressBarLoading = (ProgressBar) mView.findViewById(R.id.iv_loading_plane);
                mProgressBarLoading.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(3, 400);
            }
        } else {
            if (mCurrentDialog.isShowing()) {
                return;
            }
        }
        // 设置不可取消摁钮
        mCurrentDialog.setCancelable(false);
        // 避免用户点击其他区域取消
        mCurrentDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be closed by back or by touching outside it; code must call
        // dismissCurrentDialog.
        mCurrentDialog.show();
    }

    /** 删除DIY加页 */
    public void showAddPageDeleteDialog() {
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getAddPageDeleteDialog(BaseARActivity.this);
        mCurrentDialog.show();
    }

    /** 响应删除加页 */
    public void responseDeleteAddPage() {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.responseDeleteAddPage();
        }
    }

    /**
     * 显示视频创建的Dialog
     */
    public void showVideoCreatingDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new VideoCreatingDialog(this);
        mCurrentDialog.show();
    }

    /**
     * 显示ar提示信息
     */
    public void showARHintView(boolean isDisposable, boolean isDeleteCount) {
        // Does nothing unless the online fragment exists. The default cover is decoded first as
        // the fallback. Example: the icon URL "a/b/icon.png?v=2" is cut to "/icon.png?v=2" and
        // then to "/icon.png", which is appended after the book GUID folder under APP_ROOT_PATH.
        // The default cover is used when the URL is empty or has no slash, or when decoding the
        // file returns null.
        dismissCurrentDialog();
        if (mOnLineReadFragment != null) {
            Bitmap enableImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.book_disable_cover);
            String imageIconUrl = mMxrFileListManager.getBookInfo(this, mBook.getGUID(), false).getBookIconUrl();
            int lastIndex = -1;
            if (!TextUtils.isEmpty(imageIconUrl)) {
                lastIndex = imageIconUrl.lastIndexOf("/");
            }
            if (lastIndex != -1) {
                imageIconUrl = imageIconUrl.substring(lastIndex);
                if (imageIconUrl.contains("?")) {
                    imageIconUrl = imageIconUrl.substring(0, imageIconUrl.indexOf("?"));
                }
                Bitmap iconImage = BitmapFactory.decodeFile(MXRConstant.APP_ROOT_PATH + mBook.getGUID() + File.separator + imageIconUrl);
                if (iconImage != null) {
                    mOnLineReadFragment.setARHintView(iconImage, isDisposable, isDeleteCount);
                } else {
                    mOnLineReadFragment.setARHintView(enableImage, isDisposable, isDeleteCount);
                }
            } else {
                mOnLineReadFragment.setARHintView(enableImage, isDisposable, isDeleteCount);
            }
        }
    }

    /**
     * Uses the fragment-based LoadingDialog instead of mCurrentDialog. It is created once and then
     * reused, and shown with the tag "loading".
     */
    public void showModelLoadingDialog() {
        dismissCurrentDialog();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(getSupportFragmentManager(), "loading");
    }

    /** 显示火车加载进度 */

    private void showTrainLoadingDialog() {
        // Private, and not called anywhere in the shown code.
        dismissCurrentDialog();
        mCurrentDialog = new TrainLoadingDialog(this);
        mCurrentDialog.show();
    }

    /**
     * 关闭当前的Dialog
     */
    public void dismissCurrentDialog() {
        // Closes both kinds of dialog. mCurrentDialog is cleared even when it was not showing, so
        // the next showLoadingDialog builds a fresh dialog.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
        // dismissAllowingStateLoss lets this run after the activity state has been saved without
        // throwing.
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 评测试听
     */
    public void showAudioCaptureDialog(String wavPath) {
        // The previous dialog is dismissed even when the path is empty; in that case nothing new
        // is shown.
        dismissCurrentDialog();
        if (TextUtils.isEmpty(wavPath)) {
            return;
        }
        mCurrentDialog = new AudioCaptureSupportDragDialog(this, wavPath);
        mCurrentDialog.show();
    }

    /**
     * 脸谱
     */
    public void showFaceRecordDialog(String resultInfo) {
        // Same pattern: an empty result string only closes the current dialog.
        dismissCurrentDialog();
        if (TextUtils.isEmpty(resultInfo)) {
            return;
        }
        mCurrentDialog = new FaceRecordDialog(this, resultInfo);
        mCurrentDialog.show();
    }

    @Override
    protected void onPause() {
        isBackReturn = false;
        super.onPause();
        // Runs after super.onPause and before the sensor listener is removed.
        MsgSwitchCamera1();
        MobclickAgent.onPause(this);
        // Matches the registration in onResume and stops accelerometer updates while paused.
        mSensorManager.unregisterListener(myAccelerometerListener);

    }

    @Override
    protected void onStop() {
        // Set when stopping; it is not reset anywhere in the shown code.
        mIsStop = true;
        boolean isUnityInit = ((MainApplication) getApplication()).getIsUnityInit();
        // If Unity never initialised, online mode leaves through exitByCameraFialed and offline
        // mode does nothing here. Otherwise the camera is released on every stop.
        if (!isUnityInit) {
            if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
                exitByCameraFialed();
            }
        } else {
            mclCamera.getInstance(this.getApplicationContext()).Release();
        }
        // Flash-card subclasses also stop their card timer and pause resource audio when stopped.
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
            if (mResourceMediaPlayer != null) {
                mResourceMediaPlayer.pause();
            }
        }

        super.onStop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key triggers a camera autofocus; the key event still goes to the
            // superclass.
            mclCamera.getInstance(this).autoFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // In online mode with an offline fragment present, back returns to offline reading instead
        // of finishing the activity. Only in other cases does the default back behaviour run.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOffLineReadFragment != null) {
            responseOfflineClick();
            MsgResetLandScapeScanUI();
            if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                // For ECNU books read through the normal online fragment, the model flag is
                // cleared when leaving online mode.
                if (getHasModel() && getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
                    setHasModel(false);
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    /** 停止当前所有事件 */
    private void noResponseEvents() {
        // Walks backwards because noResponseEvent removes each ID from this same list. A forward
        // walk would shift the remaining items and skip every other one.
        if (mCurrentEventIDs != null && mCurrentEventIDs.size() > 0) {
            for (int i = mCurrentEventIDs.size() - 1; i >= 0; i--) {
                String eventID = mCurrentEventIDs.get(i);
                if (!TextUtils.isEmpty(eventID)) {
                    noResponseEvent(eventID);
                }
            }
        }
    }

    /** 停止某个事件 */
    public void noResponseEvent(String responseID) {

        // Empty IDs are ignored. ARUtil stops the event using mEvents, then the ID is dropped from
        // the current list if that list exists.
        if (TextUtils.isEmpty(responseID)) {
            return;
        }
        ARUtil.getInstance().noResponseEvent(responseID, mEvents);

        if (mCurrentEventIDs != null) {
            mCurrentEventIDs.remove(responseID);

        }

    }

    /** 响应某个事件 */
    public void responseEvent(String responseID, HashMap<String, BaseEvent> events) {
        // Returns without starting anything when the ID is empty or the events map is null.
        // Otherwise the event starts and its ID is recorded through addCurrentEvent, so it can
        // later be stopped or popped.
        if (TextUtils.isEmpty(responseID) || events == null) {
            return;
        }
        ARUtil.getInstance().responseEvent(this, responseID, events);
        addCurrentEvent(responseID);
        Log.i("responseEvent", "----responseEvent  P13_A1_1");

    }

    /** 记录action资源点读记录 */
    private void resReadLog(BaseAction action, boolean isMoExresIds) {
        // Replaces resLogBeanLast with a new record whose page comes from the action's marker ID
        // and whose resource comes from the action's own ID, then passes it to addReadResLogs.
        Log.i("outPageNo", "outPageNo = " + outPageNo);
        resLogBeanLast = new ReadResLogBean();
        resLogBeanLast.setBookGuid(getBookGuid());
        resLogBeanLast.setPageNo(action.getMarkerId());
        resLogBeanLast.setResourceNo(action.getID());
        resLogBeanLast.setResourceTotalNum(mResourceCount);
        addReadResLogs(resLogBeanLast);

        if (isMoExresIds) {
            res4DModelClickTime = System.currentTimeMillis();
        } else {
            res4DModelClickTime = (long) 0;
        }
    }

    /** 记录ｒｅｓＩＤ资源点读记录 */
    private void resReadLog(String pageNo, String resIDs, boolean isMoExresIds) {
        // Same as the action overload, except that the caller supplies the page number and the
        // resource IDs directly.
        Log.i("outPageNo", "outPageNo = " + outPageNo + ", markerId = " + pageNo + ", actionId = " + resIDs);
        resLogBeanLast = new ReadResLogBean();
        resLogBeanLast.setBookGuid(getBookGuid());
        resLogBeanLast.setPageNo(pageNo);
        resLogBeanLast.setResourceNo(resIDs);
        resLogBeanLast.setResourceTotalNum(mResourceCount);
        addReadResLogs(resLogBeanLast);

        if (isMoExresIds) {
            res4DModelClickTime = System.currentTimeMillis();
        } else {
            res4DModelClickTime = (long) 0;
        }
    }

    /**
     * Returns the current IDs that should be stopped for a new event: it skips tracked events and
     * the new ID itself. Example: current [A, "DE_EVENT_TRACKED+5", B] with new B gives [A]. It
     * returns null for an empty ID or a missing list, and it does not change mCurrentEventIDs.
     */
    public ArrayList<String> popEvents(String newResponseID) {
        if (TextUtils.isEmpty(newResponseID) || mCurrentEventIDs == null) {
            return null;
        }
        ArrayList<String> popedEvents = new ArrayList<String>();
        for (String curEvenID : mCurrentEventIDs) {
            if (curEvenID.contains("DE_EVENT_TRACKED")) {
                continue;
            }
            if (newResponseID.equals(curEvenID)) {
                continue;
            }
            popedEvents.add(curEvenID);
        }
        return popedEvents;
    }

    /** 告知悬浮动画跟踪的marker */
    public int responseTrackedEventByIndex(int pageIndex) {
        // Builds the event ID "DE_EVENT_TRACKED+<markerId>" and returns ARUtil's result for it. It
        // returns 0 when the marker is not found, or when a normal-book offline fragment reports
        // that the super-account option is not shown.
        Marker marker = getMarkerByIndex(pageIndex);
        if (mOffLineReadFragment != null && mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
            NormalBookOffLineReadFragment fragment = (NormalBookOffLineReadFragment) mOffLineReadFragment;
            if (!fragment.showSuperAccountDelete()) {// 普通用户
                return 0;
            }
        }
        if (marker != null) {
            return ARUtil.getInstance().responseEvent(BaseARActivity.this, "DE_EVENT_TRACKED" + "+" + marker.getMarkerID(), mEvents);
        }
        return 0;
    }

    /** 根据索引找到log里面对应markerid的Marker */
    public Marker getMarkerByIndex(int pageIndex) {
        // DIY books build a new Marker on each call from mPageMarkers, using its URL and number;
        // mPageMarkers must be set for this book type. Other books index into mMarkers.
        // Out-of-range indexes return null.
        if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
            Marker marker = new Marker();
            if (pageIndex >= mPageMarkers.size() || pageIndex < 0) {
                return null;
            }

            marker.setPath(mPageMarkers.get(pageIndex).getURL(getGUID()));// 获取marker的path
            marker.setMarkerId(String.valueOf(mPageMarkers.get(pageIndex).getNum()));// 获取marker的id
            return marker;
        }

        if (mMarkers == null || pageIndex < 0 || pageIndex >= mMarkers.size()) {
            return null;
        }

        return mMarkers.get(pageIndex);
    }

    /** 查找触发事件(单触发和组触发) */
    public boolean isContainPressID(String mTriggerID, String eventID) {
        // Trigger IDs are split on commas and compared exactly, with no trimming. Example: "E1,E2"
        // matches "E2" but not " E2". eventID must not be null when the trigger string is not
        // empty.
        if (TextUtils.isEmpty(mTriggerID)) {
            return false;
        }
        String[] triggerEventArray = mTriggerID.split(",");
        for (String temp : triggerEventArray) {
            if (eventID.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    /** 获取最小页码和最大页码 */
    public IntegerPair getMinMaxValue() {
        // Returns null when there are no markers. Otherwise the first marker's page index is the
        // minimum and the last marker's page index is the maximum.
        IntegerPair integerPair = null;
        if (mMarkers != null && mMarkers.size() > 0) {
            integerPair = new IntegerPair();
            integerPair.setMinValue(mMarkers.get(0).getPageIndex());
            integerPair.setMaxValue(mMarkers.get(mMarkers.size() - 1).getPageIndex());
        }

        return integerPair;
    }

    /** 根据解锁的页码，找到当前页码对应的Mlist索引 */
    public int getMarkerIndexByLockPageIndex() {
        // Finds the position in mMarkers of the first marker whose page index equals
        // mLockedPageIndex. Example: page indexes [3, 5, 8] with locked page 5 gives 1. It returns
        // -1 when no page is locked (-1), the list is missing, or nothing matches.
        int curMarkerIndex = -1;
        if (mLockedPageIndex == -1) {
            return curMarkerIndex;
        }
        if (mMarkers == null || mMarkers.size() < 0) {
            return curMarkerIndex;
        }
        int index = 0;
        for (Marker marker : mMarkers) {
            if (marker != null && marker.getPageIndex() == mLockedPageIndex) {
                curMarkerIndex = index;
                break;
            }
            index++;
        }
        return curMarkerIndex;
    }

    /** 点击探索按钮 */
    public void responseExploreClick() {
        //有没有出现过流畅模式引导
        boolean isSetSmoothMode = PreferenceKit.getBoolean(BaseARActivity.this, "is_smooth_mode_set", false);
        //是否是流畅模式
        boolean isSmoothMode = this.getSharedPreferences("ecnu", MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
        //是否已显示过流畅模式对话框
        boolean isFirstModeDialog = this.getSharedPreferences("ecnu", MODE_MULTI_PROCESS).getBoolean("first_smooth_mode_dialog", false);
        // The smooth-mode dialog appears only when the guide has not been set, smooth mode is on,
        // and that dialog has not been shown yet. In every other case reading goes straight
        // online.
        if (!isSetSmoothMode && isSmoothMode && !isFirstModeDialog) {
            showSmoothDialog();
        } else {
            goOnlineFragment();
        }
    }

    /** 直接进入点读 */
    public void goOnlineFragment() {
        // Dialogs close and the mode changes before the offline fragment saves its UGC data.
        // setTabSelection runs last so it sees ONLINE.
        dismissCurrentDialog();
        mReadType = MXRConstant.READ_TYPE.ONLINE;
        if (null != mOffLineReadFragment) {
            mOffLineReadFragment.saveUgcs();
        }
        setTabSelection();
    }

    /**
     * 响应点读点击
     */
    public void responseOfflineClick() {
        // The 4D model is destroyed first. The shake reset runs only for normal books. The mode is
        // then set to OFFLINE before setTabSelection swaps the fragment.
        MsgDestroy4DModel();
        if (isNormalBook()) {
            MsgResetYaoyiyao();
        }
        mReadType = MXRConstant.READ_TYPE.OFFLINE;
        setTabSelection();
    }
}
