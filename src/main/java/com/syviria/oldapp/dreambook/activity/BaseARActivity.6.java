/*
 * Base activity for AR reading screens that turns hotspot actions into media: book audio, bundled
 * sound effects, image and video dialogs, and web pages. Book audio runs through one
 * ExoMediaPlayer that is created on first use. Bundled sounds use a separate platform MediaPlayer,
 * and stopAudio tears down both. The first tap on an audio creates the player and starts it; later
 * taps toggle pause and resume, and tapping a different audio stops the old one first. Clip bounds
 * are stored when playback starts and applied as a seek in doPlayAudio, which runs from the
 * callback handed to MyPlayerEventListener.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.dueeeke.videoplayer.listener.PlayerEventListener;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Image2D;
import com.syviria.oldapp.dreambook.model.PPT;
import com.syviria.oldapp.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.umeng.analytics.MobclickAgent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,
        View.OnClickListener, ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    public OnLineReadFragment mOnLineReadFragment;
    public OffLineReadFragment mOffLineReadFragment;
    /**
     * Maps resource IDs (audio, image, video and PPT IDs) to file paths or URLs; every media
     * lookup in this class goes through it, and an unknown ID yields null.
     */
    public HashMap<String, String> mResources;

    /**
     * Plays bundled raw sounds independently of mMediaPlayer; it is null whenever no such sound is
     * playing.
     */
    private MediaPlayer mResourceMediaPlayer;
    /**
     * Null whenever no book audio is loaded: stopAudio and playNextContinueReadAudio release it
     * and null it. Both playAudio overloads use that null to choose between starting fresh and
     * toggling pause and resume.
     */
    private ExoMediaPlayer mMediaPlayer;
    private String mActionID;
    /**
     * Identifies the audio now playing; stopAudio clears it, and a tap whose ID differs from it
     * stops the current audio before playing the new one.
     */
    private String mUniqueAudioID;
    /**
     * Holds the single image or video dialog on screen; each show method calls
     * dismissCurrentDialog before replacing it.
     */
    private Dialog mCurrentDialog;
    /**
     * Clip bounds in seconds (getSeekVal multiplies them by 1000); an end below zero means the
     * clip runs to the end of the file, and 0 / -1 means no clip at all.
     */
    private float mStartTime;
    private float mEndTime;

    public ImageView mCurrentAudioView;
    protected View mRootView;
    /**
     * Starts as OFFLINE; it decides which fragment receives animation and face-record calls and
     * which statistics are sent.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    private boolean mIsPlayingAudio;
    Audio currentAudio;


    /**
     * Single-callback hook that lets the player listener run doPlayAudio for the audio captured
     * when the player was created.
     */
    public interface CallBack {
        void onCallBack();
    }

    /**
     * 播放音频
     */
    @Override
    public void playAudio(final Audio audio) {
        if (audio == null) {
            return;
        }
        currentAudio = audio;
        // Store type 2 together with store source 2 marks an audio that is opened as a URL in
        // WebViewActivity, and the ".scan_back_restart" preference is set false after launching
        // it.
        if (2 == audio.getResStoreType() && 2 == audio.getResStoreSource()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", mResources.get(audio.getAudioID()));
            startActivity(intent);
            PreferenceKit.putBoolean(this, ".scan_back_restart", false);
        }
        // Only a different unique ID stops the current audio; tapping the same audio again falls
        // through to the pause/resume toggle below.
        if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(audio.getUniqueAudioID())) {
            // 播放了一个音频－->在播放另一个音频
            stopAudio(false);
        }
        stopFaceRecrodVideoIfNeeded(false);
        boolean isFromTrackEvent = false;
        // User taps are counted in statistics. Track-event audio is handed to FlashCardsActivity
        // instead, and only there does isFromTrackEvent become true, which suppresses the view
        // animation later.
        if (!audio.isFromTrackEvent()) {
            statisticsHotPointClick("audio");
            ARUtil.getInstance().sendPressAudioStatistics(BaseARActivity.this, mReadType, false);
        } else {
            if (this instanceof FlashCardsActivity) {
                FlashCardsActivity flashCardsActivity = (FlashCardsActivity) this;
                flashCardsActivity.setTrackEventAudio(audio);
                isFromTrackEvent = true;
            }
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoMediaPlayer(this);
            // Anonymous classes can only capture effectively final locals, so the flag is copied
            // here.
            final boolean finalIsFromTrackEvent = isFromTrackEvent;
            // A new listener replaces the field each time a player is created, so its callback
            // always plays the audio from the tap that created this player.
            mOnVideoViewStateChangeListener = new MyPlayerEventListener(new CallBack() {
                @Override
                public void onCallBack() {
                    long duration = mMediaPlayer.getDuration();
                    android.util.Log.e("onPlayStateChanged","mxr--> mStartTime = "+mStartTime+" mEndTime= "+mEndTime+
                            "---duration ="+duration);
                    doPlayAudio(audio, finalIsFromTrackEvent);
                }
            });
            mMediaPlayer.bindVideoView(mOnVideoViewStateChangeListener);
            mMediaPlayer.initPlayer();
            try {
                // A missing or empty file makes playNextContinueReadAudio release the player and
                // move on, so nothing more is done for this audio.
                boolean isJumpNext = playNextContinueReadAudio(mResources.get(audio.getAudioID()));
                if (isJumpNext) {
                    return;
                }
                goPlayAudio(audio, isFromTrackEvent);
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();
            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                // One-shot flag: while it is set, a tap on playing audio only clears the flag and
                // leaves playback running.
                if (isBackReturn) {
                    isBackReturn = false;
                    return;
                }
                pauseAudio();
                mIsPlayingAudio = false;
                stopAllAudioAnimation();
            } else {
                mMediaPlayer.continuePlay();
                // The clip bounds are re-sent on resume, taken from this audio rather than from
                // mStartTime and mEndTime.
                getCurrentMedia(mMediaPlayer, audio.getStartTime(), audio.getEndTime());
                startIAudio();
                if (!isFromTrackEvent) {
                    playCurrentViewAnim();
                }
                mIsPlayingAudio = true;
            }
        }
    }

    @Override
    public void showPPT(PPT ppt) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The PPT is shown as a web page, with its URL looked up by PPT ID in mResources.
        intent.putExtra("url", mResources.get(ppt.getmPPTID()));
        startActivity(intent);
        PreferenceKit.putBoolean(this, ".scan_back_restart", false);
    }

    /**
     * End-of-audio handling. Track-event audio may consume the completion entirely; otherwise read
     * time and read percent are updated, the player is stopped, and continuous reading advances.
     */
    private void mediaComplement(Audio audio){
        if(TextUtils.isEmpty(audio.getID())){

        }
        //播放轨迹配套音频，跳出流程
        if (playTrackEventAudio(audio)) {
            return;
        }
        if (!isContinueReading()) {
            if (isNormalBook() && !isFlashCard()) {
                addReadTime();
                if (isOnlineRead()) {
                    MsgEnableWordRecognitionEvent();
                }
            }
        }
        if(isCardBaiKe()){
            MsgResetBaikeIndex();
        }
        // Read progress counts only non-custom book audio in normal reading, outside continuous
        // reading and track events; the second argument is true when reading offline.
        if (!audio.isCustom() && isNormalBook() && !isContinueReading() && !audio.isFromTrackEvent()) {
            changeReadPercent(audio.getID(), mReadType == MXRConstant.READ_TYPE.OFFLINE);
        }
        stopAudio(true);
        playContinueReadAudioIfNeeded();
    }

    private void goPlayAudio(Audio audio, boolean isFromTrackEvent) throws IOException {
        float startTime = audio.getStartTime();
        // setDataSource throws IOException here, which the calling playAudio catches by stopping
        // and advancing.
        mMediaPlayer.setDataSource(mResources.get(audio.getAudioID()), null);
        if (audio.isLoop()) {
            mMediaPlayer.setLooping(true);
        } else {
            mMediaPlayer.setLooping(false);
        }
        // Both channels are played at 0.8 volume, the same level used for URL audio and bundled
        // sounds.
        mMediaPlayer.setVolume(0.8f, 0.8f);
        mMediaPlayer.start();
        // The bounds are saved after start so that doPlayAudio, triggered from the player
        // listener, can compute the seek from them.
        mStartTime = audio.getStartTime();
        mEndTime = audio.getEndTime();
    }

    /**
     * Runs from the player callback once playback can start: it starts the timer for clipped
     * audio, records the audio as current, then seeks to the clip start.
     */
    private void doPlayAudio(Audio audio, boolean isFromTrackEvent) {
        long duration = mMediaPlayer.getDuration();
        android.util.Log.d("onPlayStateChanged", "canPlay: true mStartTime = " + mStartTime + " mEndTime= " + mEndTime + "---duration =" + duration);
        if (isClipAudio()) {
            startTimer();
        }
        mIsPlayingAudio = true;
        mUniqueAudioID = audio.getUniqueAudioID();

        mCurrentAudio = audio;
        if (!isFromTrackEvent) {
            playCurrentViewAnim();
        }
        // Type 1 selects the audio error toast. For example, start 2.5 s, end 10 s and a duration
        // of 30000 ms give a seek of 2500.
        int seek = getSeekVal(mStartTime,mEndTime,duration,1);
        android.util.Log.d("onPlayStateChanged","seek ="+seek);
        mMediaPlayer.seekTo(seek);
        getCurrentMedia(mMediaPlayer, mStartTime, mEndTime);
        startIAudio();
        if (!isFromTrackEvent)
            playCurrentViewAnim();
        mIsPlayingAudio = true;
    }

    /**
     * Converts second-based bounds to milliseconds and validates them; an invalid clip shows a
     * toast for 2000 ms and seeks to 0.
     */
    public int getSeekVal(float startTime,float endTime,float duration,int type){
        float start = startTime * 1000;
        float end = endTime*1000;
        // A negative end means open-ended, so only the start is checked against the duration. For
        // example, start 40 and end -1 with duration 30000 give 40000 > 30000, so the toast shows
        // and 0 is returned; a start exactly equal to the duration still passes.
        if( end < 0 ){
            if(start>duration){
                if(type == 1) {
                    MethodUtil.getInstance().showCustomToast(this, getResources().getString(R.string.audio_error), 2000);
                }else{
                    MethodUtil.getInstance().showCustomToast(this,getResources().getString(R.string.vedio_error),2000);
                }
                return 0;
            }else{
                return (int)start;
            }
        }else{
            // With a real end, the start must lie strictly before it. For example, start 5 and end
            // 3 give 5000 >= 3000, so the toast shows and 0 is returned.
            if (start >= end ){
                if(type == 1) {
                    MethodUtil.getInstance().showCustomToast(this, getResources().getString(R.string.audio_error), 2000);
                }else{
                    MethodUtil.getInstance().showCustomToast(this,getResources().getString(R.string.vedio_error),2000);
                }
                return 0;
            }else{
                return (int)start;
            }
        }
    }

    /**
     * Plays audio from a URL instead of an Audio model. Statistics are sent with the flag true,
     * and completion is handled by mOnVideoViewStateChangeListener2; no clip seek is applied.
     */
    public void playAudio(String audioUrl, String uniqueAudioID) {
        if (TextUtils.isEmpty(audioUrl) || TextUtils.isEmpty(uniqueAudioID)) {
            return;
        }
        if (!TextUtils.isEmpty(mUniqueAudioID) && !mUniqueAudioID.equals(uniqueAudioID)) {
            // 播放了一个音频－->在播放另一个音频
            stopAudio(false);
        }
        stopFaceRecrodVideoIfNeeded(false);

        ARUtil.getInstance().sendPressAudioStatistics(BaseARActivity.this, mReadType, true);

        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoMediaPlayer(this);
            mMediaPlayer.initPlayer();
            mMediaPlayer.bindVideoView(mOnVideoViewStateChangeListener2);
            try {
                // The URL itself is checked for existence; when missing, the player is released
                // and the next continue-read audio takes over.
                boolean isJumpNext = playNextContinueReadAudio(audioUrl);
                if (isJumpNext) {
                    return;
                }
                mMediaPlayer.setDataSource(audioUrl, null);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume(0.8f, 0.8f);
                mMediaPlayer.start();
                mIsPlayingAudio = true;
                mUniqueAudioID = uniqueAudioID;
                playCurrentViewAnim();
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();
            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                // Codes 0 and 2 both report readHotStop(0, 2); only code 1 reports (1, 2). Any
                // other value reports nothing.
                if (statisticsType == 0) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                } else if (statisticsType == 1) {
                    MXRDataCollect.getInstance().readHotStop(1, 2);
                } else if (statisticsType == 2) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                }
                mMediaPlayer.pause();
                pauseIAudio();
                mIsPlayingAudio = false;
                // The custom-audio icon is returned to its idle background after its frame
                // animation stops.
                ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                if (mCurrentAudioView != null) {
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                stopAllAudioAnimation();
            } else {
                mMediaPlayer.continuePlay();
                playCurrentViewAnim();
                mIsPlayingAudio = true;
            }
        }
    }

    private boolean isClipAudio() {
        // True unless the bounds are exactly 0 and -1. For example, start 0 and end 12 count as a
        // clip, which makes doPlayAudio start the timer.
        return mStartTime != 0 || mEndTime != -1;
    }

    /**
     * Returns true when the URL is empty or no file exists there. In that case the player is
     * released and nulled, so the next tap builds a fresh one, and the next continue-read audio is
     * requested.
     */
    private boolean playNextContinueReadAudio(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl) || !FileOperator.isFileExist(audioUrl)) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            playNextContinueReadAudioIfNeeded();
            return true;
        }
        return false;
    }

    private void stopAllAudioAnimation() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null) {
            // Runs only when reading online with a fragment attached, 300 ms later on mRootView,
            // so mRootView must be set in that mode.
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MsgStopAllAudioAnimation();
                }
            }, 300);
        }
    }

    /**
     * Plays a bundled raw sound. Calling stopResourceAudio first guarantees the null check passes,
     * so a new tap always restarts the sound.
     */
    public void playAudio(final int resID) {
        stopResourceAudio();
        if (mResourceMediaPlayer == null) {
            // In flash cards, the wrong and correct sounds show the answer background before the
            // sound starts.
            if (this instanceof FlashCardsActivity && (resID == R.raw.wrong || resID == R.raw.correct)) {
                ((FlashCardsActivity) this).showAnswerBG();
            }
            mResourceMediaPlayer = MediaPlayer.create(this, resID);
            mResourceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before responseAnswerAudio runs, so that callback can
                    // start another bundled sound.
                    stopResourceAudio();
                    responseAnswerAudio(resID);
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

    @Override
    public void stopAudio(boolean stopAnim) {
        try {
            mIsPlayingAudio = false;
            mUniqueAudioID = null;

            if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                if (stopAnim) {
                    resetCurrentAudioView();
                }
            } else {
                if (mOnLineReadFragment != null) {
                    MsgStopAllAudioAnimation();
                }
            }

            // The player is paused, stopped and released in that order, then nulled so the next
            // playAudio creates a new one.
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
                mMediaPlayer.release();
                stopIAudio();
                mMediaPlayer = null;
            }
            stopResourceAudio();
            stopTimer();
            // One-shot read-time callback with 0: the flag is cleared after the fragment is
            // notified.
            if (isCalReadTimeWhenStopPlayAudio && mOffLineReadFragment != null) {
                mOffLineReadFragment.calReadTimeCallback(0L);
                isCalReadTimeWhenStopPlayAudio = false;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(BaseARActivity.this, e);
        }
    }

    /**
     * When true, the next stopAudio reports read time to the offline fragment and then clears it.
     */
    public boolean isCalReadTimeWhenStopPlayAudio;

    public void stopResourceAudio() {
        if (mResourceMediaPlayer != null) {
            mResourceMediaPlayer.pause();
            mResourceMediaPlayer.stop();
            mResourceMediaPlayer.release();
            mResourceMediaPlayer = null;
        }
    }

    public boolean isPlayingAudio() {
        return mIsPlayingAudio;
    }

    @Override
    public void showImage(Image2D image) {
        statisticsHotPointClick("image");
        dismissCurrentDialog();

        ARUtil.getInstance().sendPressImageStatistics(BaseARActivity.this, mReadType, false);
        stopFaceRecrodVideoIfNeeded(false);

        pauseUnity();
        mActionID = image.getID();

        if (image.getResStoreType() == 2) {
            if (image.getResStoreSource() != 2) {
                String resStoreResNameUrl = image.getResStoreResNameUrl();
                String substrImName = resStoreResNameUrl;
                if (StringKit.isNotEmpty(resStoreResNameUrl)) {
                    substrImName = resStoreResNameUrl.substring(resStoreResNameUrl.lastIndexOf("/") + 1);
                }
                String imagePath = MXRConstant.COMMON_PATH + substrImName;
                mCurrentDialog = new ImageViewDialog(this, imagePath, statisticsType);
            } else {
                // Source 2 passes the stored URL as-is, using the four-argument dialog constructor
                // with 0, 0.
                mCurrentDialog = new ImageViewDialog(BaseARActivity.this, image.getResStoreResNameUrl(), 0, 0);
            }
        } else {
            // Other store types use the mResources entry for the image ID.
            mCurrentDialog = new ImageViewDialog(this, mResources.get(image.getImageID()), statisticsType);
        }
        mCurrentDialog.show();
    }

    private void showImage(String imagePath) {
        // A missing file ends here before any statistics, pause or dialog change.
        if (!FileOperator.isFileExist(imagePath)) {
            return;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            ARUtil.getInstance().sendPressImageStatistics(this, mReadType, true);
            dismissCurrentDialog();
            pauseUnity();
            resetState();
            mCurrentDialog = new ImageViewDialog(this, imagePath, statisticsType);
            mCurrentDialog.show();
        }
    }

    /**
     * Hides the tapped icon and records it, so stopFaceRecrodVideoIfNeeded can show it again. The
     * video is positioned at the icon parent's x and y, which requires that parent to be a
     * ViewGroup.
     */
    private void playFaceRecordVideo(View videoIcon, String url) {
        if (!TextUtils.isEmpty(url)) {
            DataStatistics.getInstance(this).pressOfflineFaceRecord();
            resetState();
            dismissCurrentDialog();
            if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                mCurrentFaceRecordView = videoIcon;
                videoIcon.setVisibility(View.INVISIBLE);
                mOffLineReadFragment.playFaceRecordVideo(((ViewGroup) videoIcon.getParent()).getX(),
                        ((ViewGroup) videoIcon.getParent()).getY(), url);
            }
        }
    }

    /**
     * Acts only when reading offline with the offline fragment attached; it makes the last
     * face-record icon visible again and forwards isF.
     */
    public void stopFaceRecrodVideoIfNeeded(boolean isF) {
        if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (mCurrentFaceRecordView != null) {
                mCurrentFaceRecordView.setVisibility(View.VISIBLE);
            }
            mOffLineReadFragment.stopFaceRecrodVideoIfNeeded(isF);
        }
    }

    @Override
    public void showVideo(Video2D video) {
        android.util.Log.d("XMLParse Test", "showVideo = " + video.getShowType() + "  ,showVideo Button = " + video.toString());
        String videoUrl = mResources.get(video.getVideoID());
        if ("1".equals(video.getShowType())) {
            return;
        }
        if (!FileOperator.isFileExist(videoUrl)) {
            return;
        }
        statisticsHotPointClick("video");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressVideoStatistics(BaseARActivity.this, mReadType, false);
        stopFaceRecrodVideoIfNeeded(false);

        pauseUnity();

        mActionID = video.getID();
        // The path is resolved the same way as in showImage; only the plain mResources case passes
        // the clip start and end to the dialog.
        if (video.getResStoreType() == 2) {
            if (video.getResStoreSource() != 2) {
                String resStoreResNameUrl = video.getResStoreResNameUrl();
                String substrImName = resStoreResNameUrl;
                if (StringKit.isNotEmpty(resStoreResNameUrl)) {
                    substrImName = resStoreResNameUrl.substring(resStoreResNameUrl.lastIndexOf("/") + 1);
                }
                String videoPath = MXRConstant.COMMON_PATH + substrImName;
                mCurrentDialog = new VideoViewDialog(this, videoPath, statisticsType);
            } else {
                mCurrentDialog = new VideoViewDialog(BaseARActivity.this, video.getResStoreResNameUrl(), statisticsType);
            }
        } else {
            mCurrentDialog = new VideoViewDialog(this, mResources.get(video.getVideoID()), video.getStartTime(), video.getEndTime(), statisticsType);
        }
        mCurrentDialog.show();

        // The resource layout appears only when both lists hold more than one item; the cast holds
        // because mCurrentDialog was just set to a VideoViewDialog.
        if (baseEvents != null && baseEvents.size() > 1) {
            if (showEvents != null && showEvents.size() > 1) {
                ((VideoViewDialog) mCurrentDialog).showResourceLayout(this, showEvents, baseEvents, mResources);
            }
        }
    }

    /**
     * Shows a video from a direct path; an empty path does nothing, and statistics are sent with
     * the flag true.
     */
    public void showVideo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            ARUtil.getInstance().sendPressVideoStatistics(this, mReadType, true);
            pauseUnity();
            resetState();
            dismissCurrentDialog();
            mCurrentDialog = new VideoViewDialog(this, videoPath, statisticsType);
            mCurrentDialog.show();
        }
    }

    /**
     * Plays a bundled video resource, and isBtnStart is passed to the dialog. It sends no
     * statistics and skips pauseUnity.
     */
    public void showVideo(int videoResID, boolean isBtnStart) {
        resetState();
        dismissCurrentDialog();
        mCurrentDialog = new VideoViewDialog(this, videoResID, isBtnStart);
        mCurrentDialog.show();
    }

    /**
     * Looks for an mp4 URL inside a local HTML file under APP_ROOT_PATH. Only the first 2048 bytes
     * are read; null is returned when the path, markup or extension checks fail or the read
     * throws.
     */
    private String dealHtml(String videoPath) {
        if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith(MXRConstant.APP_ROOT_PATH)) {
            try {
                FileInputStream is = new FileInputStream(videoPath);
                byte[] b = new byte[2048];
                is.read(b);
                String htmlData = new String(b);
                if (!TextUtils.isEmpty(htmlData) && htmlData.contains("<video") && htmlData.contains("</video>")) {
                    if (htmlData.contains(".mp4") || htmlData.contains(".MP4")) {
                        // The text between "<video" and "</video>" is taken, and the URL runs from
                        // just past `src="` to the end of the first ".mp4". For example, `<video
                        // src="v/a.mp4">` yields "v/a.mp4".
                        String videoStr = htmlData.substring(htmlData.indexOf("<video"), htmlData.indexOf("</video>"));
                        if (!TextUtils.isEmpty(videoStr) && videoStr.contains("src")) {
                            if (videoStr.contains(".mp4") || videoStr.contains(".MP4")) {
                                // skip past `src="` to the start of the URL
                                String url = videoStr.substring(videoStr.indexOf("src") + "src".length() + 2, videoStr.indexOf(".mp4") + ".mp4".length());
                                android.util.Log.i("dealHtml", "url = " + url);
                                return url;
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private boolean isBackReturn;

    /**
     * The face-record icon hidden by playFaceRecordVideo, restored when that video stops.
     */
    private View mCurrentFaceRecordView;

    private MyPlayerEventListener mOnVideoViewStateChangeListener;
    /**
     * Listener for URL audio: completion reports the stop statistic, stops playback and continues
     * the lazy-reading chain.
     */
    private PlayerEventListener mOnVideoViewStateChangeListener2 = new PlayerEventListener() {
        @Override
        public void onCompletion() {
            if (statisticsType == 0) {
                MXRDataCollect.getInstance().readHotStop(0, 2);
            } else if (statisticsType == 1) {
                MXRDataCollect.getInstance().readHotStop(1, 2);
            } else if (statisticsType == 2) {
                MXRDataCollect.getInstance().readHotStop(0, 2);
            }
            // 停止音频
            stopAudio(true);
            // 播放懒人说音频
            playContinueReadAudioIfNeeded();
        }

        @Override
        public void onError() {
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        // Applies currentSpeed as soon as the player is prepared and hands the duration to the
        // offline fragment's seek bar together with the speed.
        @Override
        public void onPrepared() {
            long duration = mMediaPlayer.getDuration();
            mMediaPlayer.setSpeed(currentSpeed);
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.setSeekinfo(mMediaPlayer, (int) duration);
                mOffLineReadFragment.setSpeed(currentSpeed);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }
    };
    /**
     * Selects the readHotStop code and is passed to every image and video dialog; it starts at 0.
     */
    private int statisticsType = 0;

    /**
     * Used only by showVideo(Video2D), which shows the resource layout only when both lists hold
     * more than one item.
     */
    private List<BaseAction> showEvents;
    private List<BaseEvent> baseEvents;

    /**
     * Set in doPlayAudio to the audio whose clip seek was just applied.
     */
    private Audio mCurrentAudio;
}
