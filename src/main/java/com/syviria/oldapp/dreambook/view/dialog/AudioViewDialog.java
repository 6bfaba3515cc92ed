/*
 * Shows a full-screen dialog that plays one audio file from a path, with a seek bar, elapsed and
 * total time labels, and an optional button that rotates the layout in 90-degree steps. The dialog
 * registers itself as its own IAudioListener. onCreate wires the views, then initData prepares and
 * starts a MediaPlayer, reports its duration through getCurrentMediaPlayer to size the seek bar,
 * and starts a Timer that reports the position every 50 ms. Playback ends through stopAudio, which
 * releases the player, nulls it and cancels the timer; both completion and any dismissal route
 * there.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class AudioViewDialog extends Dialog implements View.OnClickListener, IAudioListener, SeekBar.OnSeekBarChangeListener {

    private View mRootView = null;

    private Context mContext = null;
    private String mPath = null;

    /**
     * 当前手机屏幕的宽度
     */
    private int mScreenWidth = 0;
    /**
     * 当前手机屏幕的高度
     */
    private int mScreenHeight = 0;

    private MediaPlayer mMediaPlayer;

    /**
     * When false, initView hides the rotation button and changeRotation can never be reached.
     */
    private boolean mIsNeedRotation = true;

    /**
     * The stored value names the rotation the next tap applies, not the one on screen: each case
     * applies its own angle and then advances to the next constant, cycling 0, 90, 180, 270, 0.
     */
    private enum ROTATION {
        DEGREE_0,
        DEGREE_90,
        DEGREE_180,
        DEGREE_270
    }

    private ROTATION mRotation = ROTATION.DEGREE_0;

    private SeekBar seekBar;

    private View mSeekLayout;

    private TextView tvTimeStart;

    private TextView tvTimeTotal;

    /**
     * Always this dialog once initView runs; the start, stop, pause and progress hooks only fire
     * while it is non-null.
     */
    private IAudioListener audioListener;

    /**
     * Runs its tasks on the Timer's own background thread, so anything it calls must tolerate the
     * player being released from the UI thread at the same time.
     */
    private Timer audioTimer;

    /**
     * True while the user drags the seek bar, so that timer progress updates don't move the thumb
     * under the finger.
     */
    private boolean progressIsFling;

    /**
     * Only read by onBackPressed to pick which values are reported.
     */
    private int type = 0;

    public AudioViewDialog(Context context, String path) {
        this(context, path, true);
    }

    public AudioViewDialog(Context context, String path, int type) {
        this(context, path, true);
        this.type = type;
    }

    /**
     * bookcaseId is not kept and the path is the empty string, so this dialog starts with no real
     * source.
     */
    public AudioViewDialog(Context context, int bookcaseId, boolean isNeedRotation) {
        this(context, "", isNeedRotation);
    }

    public void setAudioListener(IAudioListener listener) {
        this.audioListener = listener;
    }

    public AudioViewDialog(Context context, String path, boolean isNeedRotation) {
        super(context, R.style.Dialog_Transparent);

        this.mContext = context;
        this.mPath = path;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mIsNeedRotation = isNeedRotation;
        // The window flags and screen size are read once here, so changeRotation always uses the
        // size seen at construction time.
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_show_layout);

        initView();
        initData();
        mRotation = ROTATION.DEGREE_0;
    }

    /**
     * On first call this creates, prepares and starts the player. If a player already exists, the
     * call toggles it: a playing player is paused, any other is resumed. Afterwards it reports the
     * duration and starts the progress timer.
     */
    private void initData() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // When playback finishes naturally the player is released and the dialog closes.
            // dismissDialog calls stopAudio again, which is then a no-op because the player is
            // already null.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                    dismissDialog();
                }
            });
            try {
                mMediaPlayer.setDataSource(mPath);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume(0.8f, 0.8f);
                // prepare() blocks until the source is ready. Any failure in these steps goes to
                // stopAudio, which leaves mMediaPlayer null, and the guard below then stops the
                // method.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                stopAudio();
            }
        } else if (mMediaPlayer.isPlaying()) {
            pauseAudio();
        } else {
            restartAudio();
        }

        // the player is released when the source could not be prepared
        if (mMediaPlayer == null) {
            return;
        }
        // The end time is whole seconds from integer division; a duration of 125400 ms passes 125.
        // Below 1000 ms it passes 0, which getCurrentMediaPlayer treats as "no segment".
        getCurrentMedia(mMediaPlayer, 0f, mMediaPlayer.getDuration() / 1000);
        startIAudio();
    }

    /**
     * pause, stop, release, then null, in that order. The null is what makes every later call of
     * stopAudio, pauseAudio and restartAudio a no-op and lets the timer task bail out.
     */
    public void stopAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            stopIAudio();
        }
    }

    public void pauseAudio() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pauseIAudio();
        }
    }

    public void restartAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    private void initView() {
        // Routes all playback events back into this dialog's own seek-bar handlers.
        setAudioListener(this);
        mRootView = findViewById(R.id.ll_rootview);
        mRootView.setOnClickListener(this);
        mSeekLayout = findViewById(R.id.rlSeekLayout);
        mSeekLayout.setBackgroundColor(mContext.getResources().getColor(R.color.seek_background));
        tvTimeStart = (TextView) findViewById(R.id.tvStart);
        tvTimeTotal = (TextView) findViewById(R.id.tvTotal);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        View mRotationView = findViewById(R.id.iv_rotation);
        if (mIsNeedRotation) {
            mRotationView.setOnClickListener(this);
        } else {
            mRotationView.setVisibility(View.GONE);
        }

        // Every way the dialog closes, including back and cancel, passes through here, so playback
        // and the timer stop even when the audio did not finish.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                dismissDialog();
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped before the view id is
        // checked.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ll_rootview) {
            dismiss();
        } else if (id == R.id.iv_rotation) {
            changeRotation();
        } else if (id == R.id.iv_back) {
            dismiss();
        }

    }

    /**
     * For 90 and 270 the view is laid out with width and height swapped and shifted so that, after
     * rotating about its centre, it covers the screen. For example, on a 1080 x 1920 screen it
     * becomes 1920 x 1080 and is shifted by -420 on x and +420 on y.
     */
    private void changeRotation() {
        switch (mRotation) {
            case DEGREE_0:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight));
                mRootView.setTranslationX(0);
                mRootView.setTranslationY(0);
                mRootView.setRotation(0);
                mRotation = ROTATION.DEGREE_90;
                break;
            case DEGREE_90:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight, mScreenWidth));
                mRootView.setTranslationX(-(mScreenHeight - mScreenWidth) / 2);
                mRootView.setTranslationY((mScreenHeight - mScreenWidth) / 2);
                mRootView.setRotation(90);
                mRotation = ROTATION.DEGREE_180;
                break;
            case DEGREE_180:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight));
                mRootView.setTranslationX(0);
                mRootView.setTranslationY(0);
                mRootView.setRotation(180);
                mRotation = ROTATION.DEGREE_270;
                break;
            case DEGREE_270:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight, mScreenWidth));
                mRootView.setTranslationX(-(mScreenHeight - mScreenWidth) / 2);
                mRootView.setTranslationY((mScreenHeight - mScreenWidth) / 2);
                mRootView.setRotation(270);
                mRotation = ROTATION.DEGREE_0;
                break;
        }
    }

    /**
     * stopAudio runs before dismiss so the onDismiss callback, which lands here again, finds the
     * player already released.
     */
    private void dismissDialog() {
        stopAudio();
        if (isShowing()) {
            dismiss();
        }
    }

    float lastStartTimeSeconds;

    /**
     * Static, so the value is shared by every instance of this dialog, not kept per dialog.
     */
    private static boolean isSingleMediaSource;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Types 0 and 2 report the same values and type 1 reports a different first argument; any
        // other type reports nothing.
        if (type == 0) {
            MXRDataCollect.getInstance().readHotStop(0, 4);
        } else if (type == 1) {
            MXRDataCollect.getInstance().readHotStop(1, 4);
        } else if (type == 2) {
            MXRDataCollect.getInstance().readHotStop(0, 4);
        }
    }

    /**
     * Passes the player and the time window to the listener, then creates a new Timer that
     * startIAudio schedules its progress task on.
     */
    public void getCurrentMedia(MediaPlayer mediaPlayer, float lastStartTimeSeconds, float lastEndTimeSeconds) {
        if (audioListener != null) {
            audioListener.getCurrentMediaPlayer(mediaPlayer, lastStartTimeSeconds, lastEndTimeSeconds);
            audioTimer = new Timer();
        }
    }


    public void startIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStart();
            if (null == audioTimer) {
                audioTimer = new Timer();
            }
            // Fires immediately and then every 50 ms until stopIAudio cancels the timer.
            audioTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The player can be released on the UI thread between ticks, so a null player
                    // ends the tick. An IllegalStateException from a player released mid-call is
                    // caught below.
                    if (mMediaPlayer == null) {
                        return;
                    }
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            audioListener.onMediaProgress(mMediaPlayer.getCurrentPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 50);
        }

    }

    private void pauseIAudio() {
        if (audioListener != null) {
            audioListener.onMediaPause();
        }
    }

    /**
     * The timer is only cancelled when a listener is set; since initView always sets this dialog,
     * that holds once the dialog is created.
     */
    private void stopIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStop();
            if (null != audioTimer) {
                audioTimer.cancel();
                audioTimer = null;
            }
        }
    }

    @Override
    public void getCurrentMediaPlayer(ExoMediaPlayer mediaPlayer, float lastStartTimeSeconds, float lastEndTimeSeconds) {

    }

    /**
     * 混合录音播放监听
     * @param mediaPlayer
     * @param lastStartTimeSeconds 上段结束时间
     * @param lastEndTimeSeconds   此段结束时间
     */
    @Override
    public void getCurrentMediaPlayer(MediaPlayer mediaPlayer, float lastStartTimeSeconds, float lastEndTimeSeconds) {
        // Takes over the given player as the one the dialog controls. The seek bar is then sized
        // either to the whole file or to a segment.
        this.mMediaPlayer = mediaPlayer;
        this.lastStartTimeSeconds = lastStartTimeSeconds;
        int maxProcess = mediaPlayer.getDuration();
        // A positive end time selects segment mode, with the maximum in milliseconds. For example,
        // start 10.5 s and end 40 s give 29500; from initData, start 0 and end 125 give 125000.
        // Otherwise the full getDuration() value is used.
        if (lastEndTimeSeconds > 0.0f) {
            isSingleMediaSource = true;
            maxProcess = (int) ((lastEndTimeSeconds - lastStartTimeSeconds) * 1000);
        } else {
            isSingleMediaSource = false;
        }
        seekBar.setMax(maxProcess);
        Log.e("getCurrentMediaPlayer: ", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        refreshTV(tvTimeTotal, DateUtil.calculate(maxProcess));
    }

    @Override
    public void onMediaStart() {
        seekLayoutGone(false);
    }

    @Override
    public void onMediaPause() {
        seekLayoutGone(true);
    }

    @Override
    public void onMediaStop() {
        seekLayoutGone(true);
    }

    private void seekLayoutGone(boolean b) {
    }

    @Override
    public void onMediaProgress(int currentDuration) {
        // While dragging, onProgressChanged already keeps the start label in step with the thumb.
        if (progressIsFling) return;
        Log.d("onMediaProgress: ", "" + isSingleMediaSource);
        // Converts the absolute position to one relative to the segment start. With a start of
        // 10.5 s, position 12000 becomes 1500.
        if (isSingleMediaSource)
            currentDuration = (int) (currentDuration - lastStartTimeSeconds * 1000);
        // This runs on the timer thread, but the label text itself goes through refreshTV to the
        // main thread.
        seekBar.setProgress(currentDuration);
        refreshTV(tvTimeStart, DateUtil.calculate(currentDuration));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both user drags and programmatic setProgress calls, so the start label always
        // follows the thumb.
        refreshTV(tvTimeStart, DateUtil.calculate(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressIsFling = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressIsFling = false;
        if (mMediaPlayer == null) return;
        int progress = seekBar.getProgress();
        try {
            if (isSingleMediaSource) {
                // Undoes the segment offset from onMediaProgress, so the seek target is absolute
                // in the file: progress 1500 with a start of 10.5 s seeks to 12000.
                progress += lastStartTimeSeconds * 1000;
            }
            mMediaPlayer.seekTo(progress);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the main looper because callers include the timer thread, where views must not be
     * touched directly.
     */
    private void refreshTV(final TextView tv, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tv.setText(text);
            }
        });
    }
}
