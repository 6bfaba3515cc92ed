/*
 * Plays one video into a caller-supplied Surface with MediaPlayer, and keeps a SeekBar and two
 * time labels in step with it. playVideo starts a worker thread that builds the player and
 * prepares it synchronously under the instance lock. The prepared listener then sets the bar's
 * maximum, starts a 50 ms Timer that copies the play position to the bar, and starts playback. The
 * progressIsFling flag is shared by the timer, the seek methods and the bar's touch callbacks, so
 * the timer skips its update while the user or a seek is moving the position. Pause, restart and
 * stop are reported through VideoPlayInterface, and the volume is kept in a static shared by all
 * instances.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.mcl.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放module，使用的是TextureView
 */
public class VideoPlayTextureUtil implements SeekBar.OnSeekBarChangeListener {

    private String mPath = null;
    private Context mContext = null;
    private SeekBar seekBar;
    private TextView tvTimeStart, tvTimeTotal;
    private int duration = 0;
    private Timer videoTimer;
    private MediaPlayer mMediaPlayer;
    private TextureView videoView;
    private Surface surface;
    private PlayerVideoThread playerVideoThread;
    /**
     * Volume on a 0 to 100 scale. It is static, so a level chosen with one instance is the
     * starting level of the next player, and it is divided by 100 before it reaches MediaPlayer.
     */
    private static float nowVol = 80F;
    /**
     * True while a drag or a seek is moving the position, which makes the timer task skip its bar
     * update.
     */
    private boolean progressIsFling;

    /**
     * Only stores the views and resets the bar to 0; no player exists until playVideo runs.
     * Because this object is the bar's listener, every progress change, whether from the user or
     * the timer, refreshes tvTimeStart.
     */
    public VideoPlayTextureUtil(Context context, String path, SeekBar seekBar, TextView tvTimeStart, TextView tvTimeTotal, TextureView videoView, Surface surface) {
        this.mContext = context;
        this.mPath = path;
        this.seekBar = seekBar;
        this.seekBar.setProgress(0);
        this.tvTimeStart = tvTimeStart;
        this.tvTimeTotal = tvTimeTotal;
        this.videoView = videoView;
        this.surface = surface;
        seekBar.setOnSeekBarChangeListener(this);

    }

    public float getNowVol(){
        return nowVol;
    }

    /**
     * Stores the level even when no player exists yet, and the worker thread applies it when it
     * creates the player. For example, vol 50 gives 0.5 on both channels.
     */
    public void setVolume(float vol){
        nowVol = vol;
        if(mMediaPlayer != null) {
            float mVol = vol / 100F;
            mMediaPlayer.setVolume(mVol, mVol);
        }
    }

    /**
     * Returns at once: preparation happens on the new thread, and playback starts only from the
     * prepared listener. Calling it again replaces the thread reference, so stopVideo interrupts
     * only the latest thread.
     */
    public void playVideo() {
        playerVideoThread = new PlayerVideoThread();
        playerVideoThread.start();
    }

    public boolean isPlaying(){
        if(mMediaPlayer != null){
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Toggles between pause and start and clears progressIsFling, so the timer resumes updating
     * the bar after pause() had set the flag. Does nothing before the player exists.
     */
    public void pauseOrStartVideo() {
        progressIsFling = false;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                if (videoPlayInterface != null) {
                    videoPlayInterface.onPlayPause();
                }

            } else {
                mMediaPlayer.start();
                if (videoPlayInterface != null) {
                    videoPlayInterface.onPlayRestart();
                }
            }
        }
    }

    /**
     * Leaves progressIsFling set, so the timer stays quiet until pauseOrStartVideo or the end of a
     * drag clears it.
     */
    public void pause() {
        progressIsFling = true;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (videoPlayInterface != null) {
                videoPlayInterface.onPlayPause();
            }
        }
    }

    /**
     * Synchronized with the worker's preparation block, so it waits rather than release a player
     * that is still being prepared. Passing force as true suppresses onPlayStopInterrupt. The
     * timer is cancelled first so no task reads the player after it has been released and set to
     * null.
     */
    public synchronized void stopVideo(boolean force) {
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (playerVideoThread != null) {
            try {
                playerVideoThread.interrupt();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if (videoPlayInterface != null && !force) {
            videoPlayInterface.onPlayStopInterrupt();
        }

    }

    /**
     * Skips 10 000 ms ahead, capped at the duration: at 95 000 of 100 000 ms the target 105 000
     * becomes 100 000. The flag is raised around the seek so the timer cannot write an older
     * position to the bar in between.
     */
    public void forward10s() {
        if (mMediaPlayer != null) {
            progressIsFling = true;
            int pos = mMediaPlayer.getCurrentPosition();
            pos += 10000;
            if (pos >= mMediaPlayer.getDuration()) {
                pos = mMediaPlayer.getDuration();
            }
            mMediaPlayer.seekTo(pos);
            if (seekBar != null) {
                seekBar.setProgress(pos);
            }
            progressIsFling = false;
        }
    }

    /**
     * Skips 10 000 ms back, clamped at 0: at 4 000 ms the target of -6 000 becomes 0.
     */
    public void back10s() {
        if (mMediaPlayer != null) {
            progressIsFling = true;
            int pos = mMediaPlayer.getCurrentPosition();
            pos -= 10000;
            if (pos <= 0) {
                pos = 0;
            }
            mMediaPlayer.seekTo(pos);
            if (seekBar != null) {
                seekBar.setProgress(pos);
            }
            progressIsFling = false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for timer, seek and user changes alike. refreshTV posts the text to the main thread
        // because the timer calls setProgress from its own thread.
        refreshTV(tvTimeStart, DateUtil.calculate(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressIsFling = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is applied only when the drag ends. The bar's value is used as milliseconds
        // because its maximum was set to the duration.
        progressIsFling = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Creates a main-looper Handler on each call so the text can be set from the timer or worker
     * threads.
     */
    private void refreshTV(final TextView tv, final String text) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                tv.setText(text);
            }
        });
    }

    /**
     * Fires once preparation succeeds. The bar's maximum becomes the duration in ms, so progress
     * values are positions. The timer runs at once and then every 50 ms. It checks the flag both
     * before and after reading the position, so a drag that begins between the two checks is not
     * overwritten.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            duration = mMediaPlayer.getDuration();
            seekBar.setMax(duration);
            videoTimer = new Timer();
            refreshTV(tvTimeTotal, DateUtil.calculate(duration));
            videoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // 进度条拖动的过程中，视频播放的过程也给停止了
                        if (progressIsFling) {
                            return;
                        }
                        if (videoView != null && mMediaPlayer.isPlaying()) {
                                int pos = mMediaPlayer.getCurrentPosition();
                                if (progressIsFling) {
                                    return;
                                }
                                seekBar.setProgress(pos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 50);
            // Playback starts only after the bar, the total-time label and the timer are set up.
            mMediaPlayer.start();
        }
    };


    /**
     * The worker thread also calls this with a null argument after a failed preparation, so it
     * uses no part of its parameter; it only cancels the timer and reports onPlayStop.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (videoTimer != null) {
                videoTimer.cancel();
            }
            if (videoPlayInterface != null) {
                videoPlayInterface.onPlayStop();
            }

        }
    };


    /**
     * onPlayStop is called at natural completion or when the player fails, and
     * onPlayStopInterrupt on a non-forced stopVideo.
     */
    public interface VideoPlayInterface {
        void onPlayStop();

        void onPlayStopInterrupt();

        void onPlayPause();

        void onPlayRestart();

    }

    private VideoPlayInterface videoPlayInterface;

    public void setVideoPlayInterface(VideoPlayInterface videoPlayInterface) {
        this.videoPlayInterface = videoPlayInterface;
    }

    /**
     * Prepares the player off the calling thread, because prepare() blocks until the source is
     * opened.
     */
    private class PlayerVideoThread extends Thread {

        @Override
        public void run() {
            // Holds the lock stopVideo takes, so a stop waits until the player is prepared, and a
            // thread that stopVideo has already interrupted creates no player.
            synchronized (VideoPlayTextureUtil.this) {
                if (isInterrupted()) {
                    return;
                }
                try {
                    // 创建MediaPlayer对象
                    mMediaPlayer = new MediaPlayer();
                    Uri uri = Uri.parse(mPath);
                    mMediaPlayer.setDataSource(mContext, uri);
                    mMediaPlayer.setSurface(surface);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setOnCompletionListener(onCompletionListener);
                    mMediaPlayer.setOnPreparedListener(onPreparedListener);
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            // Logs the what and extra codes. Returning false makes MediaPlayer
                            // call the completion listener next, which ends in onPlayStop.
                            Log.i("mMediaPlayer","i = "+i+"----i1 = "+i1);


                            return false;
                        }
                    });
                    // Applies the static level here, because a setVolume made before this point
                    // found no player.
                    mMediaPlayer.setVolume(nowVol/100F,nowVol/100F);
                    // 保持发光状态
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    // 准备状态
                    mMediaPlayer.prepare();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A player that failed to open or prepare cannot be stopped; it is released here
                    // so stopVideo finds none, and the failure ends on the main thread as a player
                    // error does, through the completion listener's onPlayStop.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCompletionListener.onCompletion(null);
                        }
                    });
                }
            }
        }

    }
}
