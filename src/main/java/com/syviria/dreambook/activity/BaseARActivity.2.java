/*
 * The abstract base activity for AR book reading. It holds the loaded book's markers, events,
 * resources and photos, and turns taps on 3D hotspot buttons into click records, statistics and
 * event dispatch. Event dispatch is keyed by string labels built from an event type and IDs. Audio
 * runs through one shared MediaPlayer: clipped tracks are watched through handler message 4 until
 * their end time, and messages 1 to 3 drive the loading outcome and a simulated progress bar. A
 * background AsyncTask asks the camera to refocus periodically while the read type is not offline,
 * and clearPhotos releases bitmap memory.
 */
package com.syviria.dreambook.activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.OperaItem;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.data.UserManager;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.widget.GoldShowView;
import com.syviria.mcl.mclCamera;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class BaseARActivity extends AppCompatActivity
        implements View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {

    // 定时触发相机自动对焦
    private class AutoFocusTask extends AsyncTask<Void, Void, Void> {

        /**
         * Cleared by stop() and read by the loop and by isRunning(); the task has no other way to
         * end.
         */
        private boolean running = true;

        @Override
        protected Void doInBackground(Void... params) {
            while (running) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the first sleep so that a stop() during that sleep skips the
                // focus request.
                if (running) {
                    triggerAutoFocus();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void stop() {
            running = false;
        }

        public void triggerAutoFocus() {
            // Offline reading never asks for focus. The camera call is posted to the UI thread
            // because doInBackground runs on a worker thread.
            if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mclCamera.getInstance(BaseARActivity.this).autoFocus();
                    }
                });
            }
        }

        public boolean isRunning() {
            return running;
        }
    }

    private OperaPopup mOperaPopup;
    /**
     * Starts as OFFLINE until a subclass changes it; it gates autofocus and isCardRocket.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

    protected OnLineReadFragment mOnLineReadFragment = null;
    protected OffLineReadFragment mOffLineReadFragment = null;

    /**
     * Bitmaps in this list and in mCardPhotos are recycled by clearPhotos, which then sets both
     * lists to null.
     */
    protected List<CustomBitmap> mPhotos = null;
    protected ArrayList<Marker> mMarkers = null;
    protected Book mBook = null;
    /**
     * Events are keyed by labels such as touch-button type + "+" + buttonID, which the click
     * handlers build and pass to responseEvent.
     */
    protected HashMap<String, BaseEvent> mEvents = null;
    /**
     * Maps an audio ID to the URI string that goPlayAudio hands to the MediaPlayer.
     */
    private HashMap<String, String> mResources = null;
    private MediaPlayer mMediaPlayer = null;
    private boolean mIsPlayingAudio = false;
    private Dialog mCurrentDialog = null;
    private Handler mHandler;
    /**
     * Time of the last accepted image click, used for the 800 ms debounce in clickImageView.
     */
    private long mClickTime;

    private View mScreenBlack;
    private View mParentVideoView;
    private View mVideoLocalView;
    private View mVideoActualView;
    private View mVideoCancelView;
    private ImageView mContinueReadImageView;
    private ImageView mContinueReadImageView1;
    private ImageView mReadThroughImageView;
    private Audio mCurrentAudio;
    private View mParentImageView;
    private Button mImageLocalView;
    private Button mImageActualView;
    private Button mImageCancelView;
    protected View mRootView;
    private ImageView mCurrentAudioView;
    /**
     * Clip bounds in seconds; an end of -1 means play to the end. Message 4 compares mEndTime *
     * 1000 with the player position in milliseconds.
     */
    private float mStartTime, mEndTime;
    private int statisticsType;
    private String mActionID;
    protected List<CustomBitmap> mCardPhotos;
    /**
     * Suffixes that isPicSupport accepts. They are compared as stored, so each must be lower case
     * to match.
     */
    private String[] EXTENSION_SUFFIX;
    /**
     * Used with mDefaultButtonSize by getButtonSizeForNewBook to scale button sizes.
     */
    private float mScaleFactor;
    private int mDefaultButtonSize;
    private GoldShowView mGoldShowView;
    /**
     * Simulated loading percentage, advanced by message 3.
     */
    private int mCurrentProgress;
    /**
     * Selects which single help image initUgcView shows: 1, 2 or 3.
     */
    private int mShowUgcHelp;
    private ProgressBar mProgressBarLoading;
    protected MXRConstant.BOOK_TYPE mBookType;

    private SensorManager mSensorManager;
    private boolean mHasModel;//这本书有没有模型
    private User mUser;
    private String mUserID;
    private String mUniqueAudioID;

    /**
     * Both callbacks are empty, so registering this listener in initUserAcceleration has no effect
     * on readings.
     */
    final SensorEventListener myAccelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * For each list, every non-null bitmap that is not yet recycled gets recycled, then the list
     * is cleared and set to null. A list that is already empty is left in place rather than
     * nulled. Callers must not use these lists afterwards without assigning new ones.
     */
    private void clearPhotos() {
        if (mPhotos != null && mPhotos.size() > 0) {
            for (CustomBitmap customBitmap : mPhotos) {
                if (customBitmap != null) {
                    Bitmap bitmap = customBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mPhotos.clear();
            mPhotos = null;
        }
        if (mCardPhotos != null && mCardPhotos.size() > 0) {
            for (CustomBitmap customBitmap : mCardPhotos) {
                if (customBitmap != null) {
                    Bitmap bitmap = customBitmap.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mCardPhotos.clear();
            mCardPhotos = null;
        }
        System.gc();
    }

    /**
     * Linear search by marker path that returns the index of the first match. It returns -1 for a
     * null or empty name, a missing list, or no match.
     */
    private int getMarkerIndexByName(String markerName) {
        if (mMarkers == null || TextUtils.isEmpty(markerName) || mMarkers.size() <= 0) {
            return -1;
        }
        int i = 0;
        for (Marker mMarker : mMarkers) {
            if (mMarker != null && markerName.equals(mMarker.getPath())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Same search, but a miss returns 0, the same as a match at index 0. On a match with a
     * non-empty buttonName, it also overwrites that marker's path, so a later lookup by the old
     * name no longer finds it.
     */
    private int getMarkerIndexByName(String markerName, String buttonName) {
        if (mMarkers == null || TextUtils.isEmpty(markerName) || mMarkers.size() <= 0) {
            return 0;
        }
        int i = 0;
        for (Marker mMarker : mMarkers) {
            if (mMarker != null && markerName.equals(mMarker.getPath())) {
                if (!TextUtils.isEmpty(buttonName)) {
                    mMarker.setPath(buttonName);
                }
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Width = buttonWidth * x * mScaleFactor and height = buttonHeight * z * mScaleFactor,
     * truncated to int. For example, 100 * 0.5 * 2.0 gives 100. If either side truncates to 0 (100
     * * 0.004 * 2.0 = 0.8), both sides become mDefaultButtonSize. A null input returns null.
     */
    private Size getButtonSizeForNewBook(Size buttonSize, Vector3D aVector3D) {
        Size size = null;
        if (buttonSize != null && aVector3D != null) {
            int width = (int) (buttonSize.getWidth() * aVector3D.getX() * mScaleFactor);
            int height = (int) (buttonSize.getHeight() * aVector3D.getZ() * mScaleFactor);
            size = new Size();
            if (width == 0 || height == 0) {
                size.setWidth(mDefaultButtonSize);
                size.setHeight(mDefaultButtonSize);
            } else {
                size.setWidth(width);
                size.setHeight(height);
            }
        }
        return size;
    }

    private void clickDefaultButton3DOnline(String buttonID, int buttonType) {
        // Maps button type to a click-record code and a statistics label: 0 video→3, 1 audio→2, 3
        // website→5, 4 image→4. Any other type, including 2, records nothing and reports
        // "UN_KNOW". mBook must be non-null for the recorded cases.
        statisticsType = 1;
        // 触屏事件的跳转
        String buttonTypeStr = "UN_KNOW";
        switch (buttonType) {
            case 0:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 3);
                buttonTypeStr = "video";
                break;
            case 1:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 2);
                buttonTypeStr = "audio";
                break;
            case 3:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 5);
                buttonTypeStr = "website";
                break;
            case 4:
                CollectionManager.getInstance().recordClick(mActionID, mBook.getGUID(), 1, 4);
                buttonTypeStr = "image";
                break;
            default:
                break;
        }
        // 统计
        statisticsHotPointClick(buttonTypeStr);

        if (!TextUtils.isEmpty(buttonID)) {
            String buttonLabel =
                    MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + buttonID;
            // 销毁所有使用该键值的事件队列消息
            ArrayList<String> markReplyLabels = popEvents(buttonLabel);
            if (markReplyLabels != null && markReplyLabels.size() > 0) {
                for (String originLabel : markReplyLabels) {
                    noResponseEvent(originLabel);
                }
            }
            responseEvent(buttonLabel, mEvents);
        }
    }

    private void clickModel3DOnline(String buttonID, String modelID) {
        // 统计
        statisticsHotPointClick("model");

        // Both IDs are required. The label joins the model-touch type, buttonID and modelID with
        // "+", then the same pop-then-respond order is used as for buttons.
        if (!TextUtils.isEmpty(buttonID) && !TextUtils.isEmpty(modelID)) {
            String modelLabel =
                    MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL + "+" + buttonID + "+" + modelID;
            // 销毁所有使用该键值的事件队列消息
            ArrayList<String> markReplyLabels = popEvents(modelLabel);
            if (markReplyLabels != null && markReplyLabels.size() > 0) {
                for (String originLabel : markReplyLabels) {
                    noResponseEvent(originLabel);
                }
            }
            responseEvent(modelLabel, mEvents);
        }
    }

    private void clickImageView(final Button3D button, View view) {
        // Only buttons with animation type 0 react to taps.
        if (button == null || view == null || button.getAnimationTypes() != 0) {
            return;
        }
        // mClickTime moves only on accepted clicks. Clicks at 1000, 1500 and 1900 ms: the first is
        // accepted, the second ignored (500 ms gap), the third accepted (900 ms gap).
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
        }

        // Tapping the view that shows the playing audio ends continuous reading and consumes the
        // tap when stopContinueReadIfNeeded returns true.
        if (mCurrentAudioView == view && stopContinueReadIfNeeded()) {
            return;
        }

        AppSettings.getInstance().recordReadType(this, mReadType);

        if (button.isCustom()) {
            clickCustomButton3D(button, view);
        } else {
            // While continuous reading is on, tapping a default button only switches it off and
            // does not trigger the button.
            if (isContinueReading()) {
                setIsContinueReading(false);
            } else {
                clickDefaultButton3D(button, view);
            }
        }
        // 首次点击按钮后停止引导动画并记录
        if (mOffLineReadFragment != null && mOffLineReadFragment.dragHelper != null
                && mOffLineReadFragment.dragHelper.isActive()) {
            mOffLineReadFragment.dragHelper.reset();
            if (!getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS)
                    .getBoolean("has_click_first_btn", false)) {
                getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean("has_click_first_btn", true).commit();
            }
        }
    }

    private void dismisOperaPopup() {
        if (mOperaPopup != null && mOperaPopup.isShowing()) {
            mOperaPopup.dismiss();
        }
    }

    /**
     * Keeps files whose names start with "color_", in their original order. It returns null, not
     * an empty array, when the input is null or empty or nothing matches.
     */
    private File[] filterFile(File[] files) {
        if (files != null && files.length > 0) {
            List<File> list = new ArrayList<>();
            for (File file : files) {
                if (file.getName().startsWith("color_")) {
                    list.add(file);
                }
            }
            if (list.size() > 0) {
                File[] filtered = new File[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    filtered[i] = list.get(i);
                }
                return filtered;
            }
        }
        return null;
    }

    /**
     * The player must be able to take a new data source, and mResources must hold a URI for the
     * audio ID. It sets looping, sets volume to 0.8, prepares synchronously, stores the clip
     * bounds, then asks AppSettings whether the clip can play given the duration. On yes, it
     * starts the clip timer for clipped audio and records the current audio; on no, it stops
     * playback. IOException from loading or preparing goes to the caller.
     */
    private void goPlayAudio(Audio audio, boolean withoutViewAnim) throws IOException {
        if (audio.getStartTime() == 0.0F) {
        }
        mMediaPlayer.setDataSource(this, Uri.parse(mResources.get(audio.getAudioID())));
        new NullPointerException("goPlayAudio::").printStackTrace();
        Log.d("play audio", "goPlayAudio: " + audio.getAudioID());
        if (audio.isLoop()) {
            mMediaPlayer.setLooping(true);
        } else {
            mMediaPlayer.setLooping(false);
        }
        mMediaPlayer.setVolume(0.8F, 0.8F);
        mMediaPlayer.prepare();
        mStartTime = audio.getStartTime();
        mEndTime = audio.getEndTime();
        // getDuration reports milliseconds, converted to float for canPlayAudio.
        float duration = mMediaPlayer.getDuration();
        boolean canPlay = AppSettings.getInstance()
                .canPlayAudio(this, audio.getStartTime(), audio.getEndTime(), duration, mMediaPlayer, 1);
        Log.d("play audio", "canPlay: " + canPlay + " " + mStartTime + "  " + mEndTime);
        if (canPlay) {
            if (isClipAudio()) {
                startTimer();
            }
            mIsPlayingAudio = true;
            mUniqueAudioID = audio.getUniqueAudioID();
            this.mCurrentAudio = audio;
            if (!withoutViewAnim) {
                playCurrentViewAnim();
            }
        } else {
            stopAudio(true);
        }
    }

    private void handleMyMessage(Message message) {
        // what 1 = loading succeeded, 2 = loading failed, 3 = progress tick, 4 = clip end check;
        // other values are ignored.
        if (message != null) {
            switch (message.what) {
                case 1:
                    mRootView.setVisibility(View.VISIBLE);
                    // Flash-card activities build their card fragment instead of selecting a tab.
                    if (this instanceof FlashCardsActivity) {
                        dismissCurrentDialog();
                        ((FlashCardsActivity) this).setCardFragment();
                        break;
                    }
                    setTabSelection();
                    break;
                case 2:
                    // DIY books treat failure like success and show content. Other books show the
                    // error tip for 4000 ms, remove the book, and finish after 4500 ms, once the
                    // tip has had time to show.
                    if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK) {
                        dismissCurrentDialog();
                        mCurrentDialog = AccountManager.getInstance()
                                .showTipDialog(this, getString(R.string.download_error), 4000L);
                        if (mBook != null) {
                            AccountManager.getInstance().removeBook(this, mBook.getGUID());
                        }
                        mRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseARActivity.this.finish();
                            }
                        }, 4500L);
                        break;
                    }
                    mRootView.setVisibility(View.VISIBLE);
                    setTabSelection();
                    break;
                case 3:
                    // 模拟加载进度，越往后越慢
                    mCurrentProgress += 10;
                    mProgressBarLoading.setProgress(mCurrentProgress);
                    if (mCurrentProgress <= 60) {
                        mHandler.sendEmptyMessageDelayed(3, 400L);
                        break;
                    }
                    if (mCurrentProgress > 60 && mCurrentProgress < 100) {
                        mHandler.sendEmptyMessageDelayed(3, mCurrentProgress * 60 + 400);
                    }
                    break;
                case 4:
                    // 截取播放的音频到达结束时间后停止
                    if (mMediaPlayer != null) {
                        int currentPosition = mMediaPlayer.getCurrentPosition();
                        // For example, an end of 12.5 s stops once the position reaches 12500 ms;
                        // -1 turns the check off. Read progress updates only for non-custom audio
                        // in normal books outside continuous reading. After stopping, the next
                        // continuous-reading audio is started if needed.
                        if (mMediaPlayer != null && mEndTime != -1.0F && currentPosition >= mEndTime * 1000.0F) {
                            if (!mCurrentAudio.isCustom() && isNormalBook() && !isContinueReading()) {
                                changeReadPercent(mCurrentAudio.getID(), true);
                            }
                            if (isCardBaiKe()) {
                                MsgResetBaikeIndex();
                            }
                            stopAudio(true);
                            playContinueReadAudioIfNeeded();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void hideAddImageAnim() {
        // Hides the image chooser and the dimmed background only when the chooser is shown.
        if (mParentImageView.getVisibility() != View.GONE) {
            mParentImageView.clearAnimation();
            mParentImageView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    private void hideAddVideoAnim() {
        // Same as hideAddImageAnim, for the video chooser.
        if (mParentVideoView.getVisibility() != View.GONE) {
            mParentVideoView.clearAnimation();
            mParentVideoView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the application's account type from the logged-in user. Account type 1 gives
     * ECNU_ACCOUNT; otherwise a related account of type 1 gives ECNU_RELATE_ACCOUNT; otherwise
     * UN_KNOW. With no logged-in user, nothing is set and mUserID stays null.
     */
    private void initData() {
        mUser = UserManager.getInstance(this).getLoginUser();
        if (mUser != null) {
            mUserID = String.valueOf(mUser.getUserID());
            if (mUser.getAccountType() == 1) {
                ((MainApplication) getApplication()).setAccount2Type(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            } else if (UserManager.getInstance(this).hasRelatedAccount(mUser.getUserID(), 1)) {
                ((MainApplication) getApplication()).setAccount2Type(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
            } else {
                ((MainApplication) getApplication()).setAccount2Type(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
            }
        }
    }

    private void initOperaPopup() {
        // The first call builds the popup with a share item and the switch action, whatever
        // mHasModel is. Later calls remove the switch item for books without a model, or call
        // addSwitchAction again for books with one.
        if (mOperaPopup == null) {
            mOperaPopup = new OperaPopup(this, -2, -2);
            mOperaPopup.addItem(new OperaItem(getResources().getString(R.string.share_picture), R.drawable.icon_share));
            addSwitchAction();
            mOperaPopup.setOperaPopupListener(this);
        } else if (!mHasModel) {
            mOperaPopup.removeItem(R.drawable.icon_direction_switch);
        } else {
            addSwitchAction();
        }
    }

    private void initUgcView(View view) {
        mContinueReadImageView = (ImageView) view.findViewById(R.id.iv_ugc_read_continue);
        mContinueReadImageView1 = (ImageView) view.findViewById(R.id.iv_ugc_read_continue1);
        mReadThroughImageView = (ImageView) view.findViewById(R.id.iv_ugc_read_through);
        // Only the help image matching mShowUgcHelp is made visible; the others keep their layout
        // visibility.
        if (mShowUgcHelp == 1) {
            mContinueReadImageView1.setVisibility(View.VISIBLE);
        } else if (mShowUgcHelp == 2) {
            mContinueReadImageView.setVisibility(View.VISIBLE);
        } else if (mShowUgcHelp == 3) {
            mReadThroughImageView.setVisibility(View.VISIBLE);
        }
    }

    private void initUserAcceleration() {
        // The same listener is registered for the accelerometer and the gyroscope at normal delay.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Must run after the content view is set, because every view is looked up by ID. The activity
     * itself handles clicks for all chooser buttons, the dimmed background and the gold view.
     */
    private void initView() {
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
        View goldView = findViewById(R.id.fl_gold_view);
        goldView.setOnClickListener(this);
        mGoldShowView = new GoldShowView(this, goldView);
    }

    /**
     * True only inside FlashCardsActivity with card type COGNITION, LISTEN or LOOK.
     */
    private boolean isCardOfflineExceptBaike() {
        boolean result = false;
        if (this instanceof FlashCardsActivity) {
            switch (((FlashCardsActivity) this).getCardType()) {
                case COGNITION:
                case LISTEN:
                case LOOK:
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * True only for online reading with a rocket card or curriculum schedule fragment.
     */
    private boolean isCardRocket() {
        return mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null
                && (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
                || mOnLineReadFragment instanceof CurriculumScheduleReadFragment);
    }

    /**
     * A track counts as clipped when it starts after 0 or has an end time; start 0 with end -1
     * plays the whole file.
     */
    private boolean isClipAudio() {
        return mStartTime != 0.0F || mEndTime != -1.0F;
    }

    /**
     * Only the candidate is lower-cased, using Locale.US so casing does not change with the device
     * locale. An empty suffix or empty list returns false.
     */
    private boolean isPicSupport(String suffix) {
        if (!TextUtils.isEmpty(suffix) && EXTENSION_SUFFIX != null && EXTENSION_SUFFIX.length > 0) {
            for (String supported : EXTENSION_SUFFIX) {
                if (!TextUtils.isEmpty(supported) && suffix.toLowerCase(Locale.US).equals(supported)) {
                    return true;
                }
            }
        }
        return false;
    }
}
