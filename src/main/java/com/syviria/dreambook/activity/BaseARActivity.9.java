/*
 * Runs the shared screen logic for AR book reading: offline and online reading fragments, book
 * audio playback, short resource sounds, camera start and release, the options popup and book
 * events. mReadType decides which fragment gets touches, whether autofocus runs and what the
 * lifecycle methods do to the camera. Book audio uses a single reusable MediaPlayer, so whether it
 * exists and is playing decides if a playAudio call starts, pauses or resumes sound. Short sounds
 * use a second player. Subclasses fill in the empty hooks, and FlashCardsActivity gets extra
 * handling through instanceof checks.
 */
package com.syviria.dreambook.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Button3DZone;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.OperaItem;
import com.syviria.dreambook.model.ReadThroughAudio;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.BookChecker;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.Analytics;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.dialog.SharePopup;
import com.syviria.mcl.mclCamera;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks, the ARInterface audio calls and options popup items for its subclasses.
 */
public abstract class BaseARActivity extends AppCompatActivity implements View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {

    private SharePopup mSharePopup;
    private OperaPopup mOperaPopup;
    protected boolean mIsOrientation;
    /**
     * Flips on each close-ground item click. It is set to true when that item is removed, and it
     * decides which title the item shows next.
     */
    private boolean mClickedOperaItem;

    /**
     * Registered in onResume and unregistered in onPause, so it is active only while the activity
     * is in the foreground.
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
     * The audio button whose background is animated while audio plays. Its tag is expected to be a
     * Button3D.
     */
    private ImageView mCurrentAudioView;
    private MediaPlayer mMediaPlayer;
    /**
     * The padding restored on a non-custom audio button when it is reset.
     */
    private int mImagePadding;
    protected int mCurrentMarkerIndex;
    private MediaPlayer mResourceMediaPlayer;
    /**
     * Set in onStop and cleared in onStart. onStart uses it to tell a restart after stopping apart
     * from the first start.
     */
    private boolean mIsStop;
    protected MXRConstant.MODEL_TYPE mModelType;
    /**
     * True while book audio is playing. responseClick reads it to decide whether a click should
     * reset state.
     */
    private boolean mIsPlayingAudio;
    private SensorManager mSensorManager;
    /**
     * The ID of the audio that was last started. Playing a different ID first stops the current
     * audio.
     */
    private String mUniqueAudioID;
    /**
     * Maps an audio ID to the file path handed to playNextContinueReadAudio.
     */
    private HashMap<String, String> mResources;
    private boolean mHasMarkerWithLogo;
    private MXRConstant.RETURN_TYPE mReturnType;
    private MXRConstant.AUDIO_TYPE mAudioType;
    /**
     * Set to true in onResume and false in onPause. The first playAudio(Audio) call after a
     * resume, while audio is still playing, only clears this flag and does not pause.
     */
    private boolean isBackReturn;
    private MediaRecorder mMediaRecord;
    protected HashMap<String, BaseEvent> mEvents;
    /**
     * Event IDs recorded through addCurrentEvent. popEvents filters them.
     */
    private ArrayList<String> mCurrentEventIDs;
    /**
     * Chooses the CollectionManager record written when file audio completes or is paused. 0 and 2
     * both write addRecord(0, 2), 1 writes addRecord(1, 2), and any other value writes nothing.
     */
    private int statisticsType;
    /**
     * Cleared by saveHotPointAndReadPercent once the read percent has been saved for it.
     */
    private String mActionID;
    /**
     * Starts as OFFLINE. responseOfflineClick sets it back to OFFLINE before it reselects the tab.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    protected OnLineReadFragment mOnLineReadFragment = null;
    protected OffLineReadFragment mOffLineReadFragment = null;
    public boolean hasShowShareText;
    protected Book mBook = null;
    protected View mRootView;

    /**
     * Periodically triggers camera auto focus while not in offline reading.
     */
    @SuppressWarnings("rawtypes")
    private class AutoFocusTask extends AsyncTask {

        /**
         * Checked before each focus request and at the top of the loop. After stop(), the loop can
         * still wait through its current sleeps before it ends.
         */
        private boolean running = true;

        @Override
        protected Object doInBackground(Object[] params) {
            return this.pollLoop((Void[]) params);
        }

        /**
         * Each pass waits 3000 ms, asks for focus if still running, then waits 5000 ms, so focus
         * is requested about every 8 seconds. An interrupt only prints the stack trace and the
         * loop goes on.
         */
        protected Void pollLoop(Void... v) {
            while (this.running) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.running) {
                    this.triggerAutoFocus();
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
            this.running = false;
        }

        public void triggerAutoFocus() {
            // Outside offline reading the camera is live. The focus call is posted to the UI
            // thread because this method runs on the task's background thread.
            if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
                BaseARActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mclCamera.getInstance(BaseARActivity.this).autoFocus();
                    }
                });
            }
        }

        public boolean isRunning() {
            return this.running;
        }
    }

    /* (non-Javadoc)
     * @see OperaPopup.OperaPopupListener#onItemClick(com.syviria.dreambook.model.OperaItem, int)
     */
    @Override
    public void onItemClick(OperaItem item, int position) {
        // Items are told apart by their drawable resource ID, so every item in the popup must use
        // a distinct icon.
        switch (item.mDrawableId) {
            case R.drawable.icon_share:
                goCustomShareSDKActivity(0, null);
                break;

            case R.drawable.icon_direction_switch:
                // The new orientation is requested before the matching message is sent. An
                // orientation other than portrait or landscape does nothing.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    MsgChangeToLandScape();
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    MsgChangeToPortrait();
                }
                break;
            case R.drawable.icon_close_ground:
                // The ground is closed on every click, and only the item title alternates. With
                // the flag false, the title becomes close_ground and the flag becomes true. The
                // next click sets open_ground and the flag becomes false.
                closeGrounds();
                if (mClickedOperaItem) {
                    item.setmTitle(getResources().getString(R.string.open_ground));
                    mOperaPopup.refresh();
                    mClickedOperaItem = false;
                } else {
                    item.setmTitle(getResources().getString(R.string.close_ground));
                    mOperaPopup.refresh();
                    mClickedOperaItem = true;
                }
                break;
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures go to the offline fragment's detector only during offline reading. The default
        // handler's result is returned either way.
        if (mOffLineReadFragment != null
                && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            mOffLineReadFragment.getGestureDetector().onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key asks the camera for one autofocus on demand.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mclCamera.getInstance(this).autoFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Cleared before pausing so that a playAudio call while paused can pause the audio.
        // onResume sets it again.
        isBackReturn = false;
        super.onPause();
        // MsgSwitchCamera1 is called after the framework pause.
        MsgSwitchCamera1();
        MobclickAgent.onPause(this);
        // Pairs with the registration in onResume, which sets mSensorManager.
        mSensorManager.unregisterListener(myAccelerometerListener);
    }

    @Override
    public void onResume() {
        isBackReturn = true;
        super.onResume();
        MobclickAgent.onResume(this);
        // The sensor manager is fetched again on each resume, and onPause unregisters through this
        // same reference.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // If the player exists but is not playing after a resume, continuous reading moves to its
        // next audio.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            playNextContinueReadAudioIfNeeded();
        }
    }

    @Override
    protected void onStart() {
        // The camera is restarted only when coming back from onStop while the application is
        // clearing, which mirrors the Release() call in onStop.
        if (mIsStop) {
            MainApplication mainApplication = (MainApplication) getApplication();
            if (mainApplication.isClearing()) {
                mclCamera.getInstance(getApplicationContext()).Start();
            }
        }
        mIsStop = false;
        // The 100 ms delay lets the root view settle before the saved orientation, mIsOrientation
        // (true means landscape), is applied again. It is applied only if it differs from the
        // current one. mRootView must be set in offline reading whenever isOrientation() is true.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && isOrientation()) {
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLandscape() != mIsOrientation) {
                        if (mIsOrientation) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }, 100);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        mIsStop = true;
        MainApplication mainApplication = (MainApplication) getApplication();
        // While the application is clearing, the camera is released. Otherwise online reading
        // exits through exitByCameraFialed, because the camera is not kept during online reading.
        if (mainApplication.isClearing()) {
            mclCamera.getInstance(getApplicationContext()).Release();
        } else {
            if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
                exitByCameraFialed();
            }
        }
        // Flash cards stop their timer and pause their short sound rather than release it, so it
        // can be resumed later.
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
            if (mResourceMediaPlayer != null) {
                mResourceMediaPlayer.pause();
            }
        }
        super.onStop();
    }

    public void operaCustomShareAnim(View view) {
        initCustomSharePopup();
        mSharePopup.show(view);
        // Marks that the share popup has been shown at least once.
        hasShowShareText = true;
    }

    @Override
    public void playAudio(Audio audio) {
        if (audio != null) {
            // Switching to another audio stops the current one first. Repeating the same ID falls
            // through to the pause and resume logic below.
            if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(audio.getUniqueAudioID())) {
                stopAudio(false);
            }
            stopFaceRecrodVideoIfNeeded(false);
            boolean isTrackEventAudio = false;
            // Hot point clicks count only for audio that is not from a tracked event. Track-event
            // audio in FlashCardsActivity is handed to the activity instead, and it skips the
            // button animation when resumed.
            if (!audio.isFromTrackEvent()) {
                statisticsHotPointClick("audio");
                AppSettings.getInstance().onAudioPlay(BaseARActivity.this, mReadType, false);
            } else {
                if (BaseARActivity.this instanceof FlashCardsActivity) {
                    isTrackEventAudio = true;
                    ((FlashCardsActivity) BaseARActivity.this).setTrackEventAudio(audio);
                }
            }
            // There are three paths. Without a player, one is created and started. If it is
            // playing, it is paused, unless this is the first call after a resume. If it exists
            // but is paused, it is resumed from the audio's start time to its end time.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // The listener keeps the Audio passed when the player was created. Later playbacks
                // that reuse this player still report that Audio to mediaComplement.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaComplement(audio);
                    }
                });
                try {
                    // playNextContinueReadAudio is given the mapped path first, and goPlayAudio
                    // plays the audio only when that call returns false.
                    if (!playNextContinueReadAudio(mResources.get(audio
                            .getAudioID()))) {
                        goPlayAudio(audio, isTrackEventAudio);
                    }
                } catch (Exception e) {
                    // If playback fails, the player is stopped and continuous reading moves on. A
                    // bad file therefore skips to the next audio instead of stalling.
                    stopAudio(true);
                    playNextContinueReadAudioIfNeeded();
                }
            } else if (mMediaPlayer.isPlaying()) {
                if (isBackReturn) {
                    isBackReturn = false;
                } else {
                    pauseAudio();
                    mIsPlayingAudio = false;
                    stopAllAudioAnimation();
                }
            } else {
                mMediaPlayer.start();
                getCurrentMedia(mMediaPlayer, audio.getStartTime(),
                        audio.getEndTime());
                startIAudio();
                if (!isTrackEventAudio) {
                    playCurrentViewAnim();
                }
                mIsPlayingAudio = true;
            }
        }
    }

    /**
     * The following three methods do nothing unless continuous reading is active. Each one drives
     * the offline fragment through a different callback.
     */
    public void playNextPageContinueRead() {
        if (isContinueReading()) {
            mOffLineReadFragment.onCardChanged();
        }
    }

    public void playContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.onEnterEdit();
        }
    }

    public void playNextContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.onExitEdit();
        }
    }

    /**
     * Stops everything that can be playing: the flash card timer, event responses, book audio and
     * the face record video.
     */
    public void resetState() {
        if (this instanceof FlashCardsActivity) {
            ((FlashCardsActivity) this).stopCardBookTimer();
        }
        noResponseEvents();
        stopAudio(true);
        stopFaceRecrodVideoIfNeeded(false);
    }

    public void responseDeleteAddPage() {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.onPageShown();
        }
    }

    /**
     * A hook for subclasses. It returns false here, meaning no track-event audio was played.
     */
    protected boolean playTrackEventAudio(Audio audio) {
        return false;
    }

    public void playCurrentViewAnim() {
        // Button3DZone tags are left out even though they pass the Button3D check.
        if (mCurrentAudioView != null
                && mCurrentAudioView.getTag() != null
                && !(mCurrentAudioView.getTag() instanceof Button3DZone)
                && mCurrentAudioView.getTag() instanceof Button3D) {
            Button3D button3D = (Button3D) mCurrentAudioView.getTag();
            // Custom buttons show the custom animation unless they are DIY defaults in a book that
            // fails BookChecker. Those fall back to the default animation, which starts only if
            // isPlayCardAnim allows it.
            if (button3D.isCustom()
                    && (!button3D.isDiyDefault()
                    || BookChecker.check(this, mBook))) {
                mCurrentAudioView
                        .setBackgroundResource(R.drawable.animation_custom_audio);
            } else {
                if (!isPlayCardAnim(button3D)) {
                    return;
                }
                mCurrentAudioView
                        .setBackgroundResource(R.drawable.animation_default_audio);
            }
            AppSettings.getInstance().startAnimation(mCurrentAudioView);
        }
    }

    @SuppressWarnings("deprecation")
    public void playAudio(String filePath, String uniqueAudioID) {
        // An empty path or ID makes this call do nothing.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(uniqueAudioID)) {
            if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(uniqueAudioID)) {
                stopAudio(false);
            }
            stopFaceRecrodVideoIfNeeded(false);
            // Passes true to onAudioPlay, which the Audio overload passes as false.
            AppSettings.getInstance().onAudioPlay(BaseARActivity.this, mReadType, true);
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer
                        .OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On natural completion the statistics record is written first, the player
                        // is stopped, and then continuous reading continues with onEnterEdit.
                        if (statisticsType == 0) {
                            CollectionManager.getInstance().addRecord(0, 2);
                        } else if (statisticsType == 1) {
                            CollectionManager.getInstance().addRecord(1, 2);
                        } else if (statisticsType == 2) {
                            CollectionManager.getInstance().addRecord(0, 2);
                        }
                        stopAudio(true);
                        playContinueReadAudioIfNeeded();
                    }
                });
                try {
                    // As in the Audio overload, the file is played directly only when continuous
                    // reading did not take it over. The ID is stored only after playback starts.
                    if (!playNextContinueReadAudio(filePath)) {
                        mMediaPlayer.setDataSource(filePath);
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.setVolume(0.8f, 0.8f);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        mIsPlayingAudio = true;
                        mUniqueAudioID = uniqueAudioID;
                        playCurrentViewAnim();
                    }
                } catch (Exception e) {
                    stopAudio(true);
                    playNextContinueReadAudioIfNeeded();
                }
            } else if (mMediaPlayer.isPlaying()) {
                // A pause writes the same statistics record as a completion. The button goes back
                // to the custom icon after its animation stops.
                if (statisticsType == 0) {
                    CollectionManager.getInstance().addRecord(0, 2);
                } else if (statisticsType == 1) {
                    CollectionManager.getInstance().addRecord(1, 2);
                } else if (statisticsType == 2) {
                    CollectionManager.getInstance().addRecord(0, 2);
                }
                mMediaPlayer.pause();
                pauseIAudio();
                mIsPlayingAudio = false;
                if (mCurrentAudioView != null) {
                    AppSettings.getInstance().stopAnimation(mCurrentAudioView);
                    mCurrentAudioView
                            .setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                stopAllAudioAnimation();
            } else {
                mMediaPlayer.start();
                playCurrentViewAnim();
                mIsPlayingAudio = true;
            }
        }
    }

    @Override
    public void restartAudio() {
        // Resumes from the current position without changing mIsPlayingAudio.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            playCurrentViewAnim();
        }
    }

    @Override
    public void pauseAudio() {
        // Does nothing unless audio is playing, so repeated calls are harmless.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pauseIAudio();
            resetCurrentAudioView();
            mIsPlayingAudio = false;
        }
    }

    public void playAudio(int soundID) {
        // Any previous short sound is stopped first. A new player is created only when the field
        // is empty after that.
        stopResourceAudio();
        if (mResourceMediaPlayer == null) {
            if (BaseARActivity.this instanceof FlashCardsActivity) {
                // In flash cards, the wrong and correct sounds also show the answer background.
                if (soundID == R.raw.wrong || soundID == R.raw.correct) {
                    ((FlashCardsActivity) BaseARActivity.this).showAnswerBG();
                }
            }
            mResourceMediaPlayer = MediaPlayer.create(this, soundID);
            mResourceMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When the sound finishes, the player is stopped before the subclass
                            // hook gets the finished sound ID.
                            stopResourceAudio();
                            responseAnswerAudio(soundID);
                        }
                    });
            try {
                mResourceMediaPlayer.setLooping(false);
                mResourceMediaPlayer.setVolume(0.8f, 0.8f);
                mResourceMediaPlayer.start();
            } catch (Exception e) {
                stopResourceAudio();
            }
        }
    }

    /**
     * A hook for subclasses to react once an answer sound has finished. It does nothing here.
     */
    protected void responseAnswerAudio(int soundID) {
    }

    public void resetCurrentAudioView() {
        if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null
                && mCurrentAudioView.getTag() instanceof Button3D) {
            Button3D button3D = (Button3D) mCurrentAudioView.getTag();
            // Custom buttons stay referenced and get their idle icon back: the default icon for a
            // DIY default whose book fails BookChecker, and the custom icon otherwise. Non-custom
            // buttons are cleared, get their padding back and are no longer referenced.
            if (button3D.isCustom()) {
                if (button3D.isDiyDefault()
                        && !BookChecker.check(this, mBook)) {
                    mCurrentAudioView
                            .setBackgroundResource(R.drawable.btn_default_audio);
                } else {
                    mCurrentAudioView
                            .setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
            } else {
                mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
                mCurrentAudioView.setPadding(mImagePadding, mImagePadding,
                        mImagePadding, mImagePadding);
                mCurrentAudioView = null;
            }
        }
        // Card animation stops on every call, even when there is no current audio view.
        stopPlayCardAnim(true);
    }

    public void removeActionCloseGround() {
        if (mOperaPopup != null) {
            // After the item is removed, the flag is set as if the item had been clicked.
            if (mOperaPopup.hasItem(R.drawable.icon_close_ground)) {
                mOperaPopup.removeItem(R.drawable.icon_close_ground);
                mOperaPopup.refresh();
                mClickedOperaItem = true;
            }
        }
    }

    public void resumeUnity() {
        // The Unity player is resumed or paused only in online reading, and only when the fragment
        // and its player exist.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment.getUnityPlayer() != null) {
                    mOnLineReadFragment.getUnityPlayer().resume();
                }
            }
        }
    }

    public void pauseUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment.getUnityPlayer() != null) {
                    mOnLineReadFragment.getUnityPlayer().pause();
                }
            }
        }
    }

    public void resetModelType() {
        // UN_KNOW marks that no model or return type is in effect.
        mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
    }

    public void resetReturnType() {
        mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
        mHasMarkerWithLogo = false;
    }

    public void saveHotPointAndReadPercent() {
        // The read percent is saved only for normal books outside continuous reading. The action
        // ID is cleared either way, so each action is saved at most once.
        if (!TextUtils.isEmpty(mActionID)) {
            if (isNormalBook() && !isContinueReading()) {
                changeReadPercent(mActionID, true);
            }
            mActionID = null;
        }
    }

    public void releaseUGCRecord() {
        if (mMediaRecord != null) {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded. It is
            // swallowed here, release is skipped in that case, and the field is still cleared.
            try {
                mMediaRecord.stop();
                mMediaRecord.release();
            } catch (RuntimeException r) {
            } finally {
                mMediaRecord = null;
            }
        }
    }

    public ArrayList<String> popEvents(String eventCacheKey) {
        ArrayList<String> tempEventIDs = null;
        // Returns null when the key is empty or no events were recorded. Otherwise it returns a
        // new list without tracked events and without the key itself. For example, with ["A",
        // "DE_EVENT_TRACKED+m1", "B"] and key "B", the result is ["A"]. Duplicates are kept.
        if (!TextUtils.isEmpty(eventCacheKey) && mCurrentEventIDs != null) {
            tempEventIDs = new ArrayList<String>();
            for (String event : mCurrentEventIDs) {
                if (!event.contains("DE_EVENT_TRACKED") && !eventCacheKey.equals(event)) {
                    tempEventIDs.add(event);
                }
            }
        }
        return tempEventIDs;
    }

    public void responseBackClick() {
        responseBack();
    }

    public void responseBack() {
        // State is reset and the 4D model destroyed before the dialog is dismissed. Online reading
        // shows a loading dialog while the activity finishes.
        resetState();
        MsgDestroy4DModel();
        dismissCurrentDialog();
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            showLoadingDialog();
        }
        finish();
    }

    public void responseClick(boolean isCustomClick) {
        // A click resets playback only when audio is playing and the click type matches the audio
        // type: custom clicks for CUSTOM audio, other clicks for DEFAULT audio.
        if (mIsPlayingAudio) {
            if (isCustomClick) {
                if (mAudioType == MXRConstant.AUDIO_TYPE.CUSTOM) {
                    resetState();
                }
            } else if (mAudioType == MXRConstant.AUDIO_TYPE.DEFAULT) {
                resetState();
            }
        }
    }

    public void responseEvent(String eventId, HashMap<String, BaseEvent> events) {
        if (!TextUtils.isEmpty(eventId) && events != null) {
            // The event ID is recorded only after AppSettings has responded to it, so popEvents
            // can see it afterwards.
            AppSettings.getInstance().responseEvent(this, eventId, events);
            addCurrentEvent(eventId);
        }
    }

    public void responseShareSDK(final int shareType) {
        // Posted to the UI thread so that the dialog is dismissed and the share activity started
        // on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
                goCustomShareSDKActivity(shareType, null);
            }
        });
    }

    public int responseTrackedEventByIndex(int index) {
        int duration = 0;
        Marker marker = getMarkerByIndex(index);
        if (mOffLineReadFragment != null) {
            if (mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
                // If a normal book's offline fragment cannot cancel its auto-hide timer, the
                // method returns 0 and no event is fired.
                if (!((NormalBookOffLineReadFragment) mOffLineReadFragment).cancelAutoHideTimer()) {
                    return duration;
                }
            }
        }
        if (marker != null) {
            // Tracked events use the "DE_EVENT_TRACKED+" prefix and the marker ID, the same prefix
            // popEvents filters out. The duration AppSettings returns is passed back, or 0 if
            // there is no marker.
            duration = AppSettings.getInstance().responseEvent(BaseARActivity.this,
                    "DE_EVENT_TRACKED+" + marker.getMarkerID(), mEvents);
        }
        return duration;
    }

    public void responseExploreClick() {
        boolean hasSettingNotification = PreferenceUtil.getBoolean(BaseARActivity.this, "is_smooth_mode_set", false);
        boolean isSmoothModeOpen = BaseARActivity.this.getSharedPreferences("ecnu",
                MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
        boolean isFirstNotificationDialog = BaseARActivity.this.getSharedPreferences("ecnu",
                MODE_MULTI_PROCESS).getBoolean("first_smooth_mode_dialog", false);
        // The smooth mode dialog appears only when the setting has not been recorded, smooth mode
        // is on, and the first-dialog flag is still false. Otherwise the online fragment opens
        // directly.
        if (!hasSettingNotification && isSmoothModeOpen && !isFirstNotificationDialog) {
            showSmoothDialog();
        } else {
            goOnlineFragment();
        }

    }

    public void responseOfflineClick() {
        MsgDestroy4DModel();
        // The shake state is reset only for normal books, before switching to offline reading.
        if (isNormalBook()) {
            MsgResetYaoyiyao();
        }
        mReadType = MXRConstant.READ_TYPE.OFFLINE;
        setTabSelection();
    }

    public void responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE type) {
        // A photo can be taken only outside offline reading with a live Unity player. The loading
        // dialog is shown before the request goes out.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment.getUnityPlayer() != null) {
                    showModelLoadingDialog();
                    mOnLineReadFragment.getUnityPlayer().takePhoto(
                            MXRConstant.SHARED_PICTURE, 0, type);
                }
            }
        }
    }

    /**
     * A hook for subclasses to play an answer sound for a button. It does nothing here.
     */
    protected void playAnswerAudio(Button3D button3D, View resourceView) {
    }

    public void responseReadThroughClick() {
        Analytics.getInstance(this).recordReadThroughClick();
        Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
        if (marker != null) {
            if (marker.getPage() != null) {
                // State is reset as soon as the marker has a page, even if no read-through audio
                // is found and no activity starts.
                resetState();
                Intent readThroughIntent = new Intent();
                readThroughIntent.setClass(BaseARActivity.this,
                        ReadThroughActivity.class);
                String courseID = marker.getPage().getCourseID();
                if (!TextUtils.isEmpty(courseID)) {

                    // The course ID is used to look up the read-through audio. Its path comes from
                    // BookManager's resources by audio ID, not from mResources.
                    ReadThroughAudio readThroughAudio = (ReadThroughAudio) BookManager.getInstance()
                            .getReadThroughAudios().get(courseID);
                    if (readThroughAudio != null
                            && !TextUtils.isEmpty(readThroughAudio.getAudioID())) {
                        readThroughIntent.putExtra("audioPath",
                                (String) BookManager.getInstance().getResources()
                                        .get(readThroughAudio.getAudioID()));
                        readThroughIntent.putExtra("play_begin",
                                readThroughAudio.getStartTime());
                        readThroughIntent.putExtra("play_end",
                                readThroughAudio.getEndTime());
                        readThroughIntent.putExtra("read_name", courseID);
                        // The cover path is passed unchanged in both branches. mBook must be set
                        // here, because its fields fill the rest of the extras.
                        readThroughIntent
                                .putExtra(
                                        "path",
                                        TextUtils.isEmpty(mBook.getCoverImagePath()) ?
                                                mBook.getCoverImagePath() :
                                                mBook.getCoverImagePath());
                        readThroughIntent.putExtra("createDate",
                                mBook.getCreateDate());
                        readThroughIntent.putExtra("bookName",
                                mBook.getBookName());
                        readThroughIntent.putExtra("bookID", mBook.getGUID());
                        startActivity(readThroughIntent);
                    }
                }
            }
        }
    }

}
