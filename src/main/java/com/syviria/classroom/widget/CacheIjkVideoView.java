/*
 * Wraps a VideoView in a FrameLayout so a BaseVideoController can drive it through
 * MediaPlayerControl. The MediaPlayer listeners set in the constructor and the control methods all
 * go through setPlayState, which keeps playState and forwards it to the controller. start() reads
 * that state to choose between opening the source and resuming. A URL must be set before start(),
 * and release() returns to idle so the next start() opens the source again.
 */
package com.syviria.classroom.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;

import java.io.File;

/**
 * Video player of the lessons: plays a URL in a VideoView under a controller, and reports its
 * states to the controller (0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed,
 * 6 buffering, 7 buffered, -1 error; player 10 normal, 11 full screen). With the cache enabled, a
 * lesson already kept in the app's cache folder (named after the URL's last segment) plays from
 * there.
 */
public class CacheIjkVideoView extends FrameLayout implements MediaPlayerControl {
    private final VideoView videoView;
    private BaseVideoController controller;
    private String url;
    /**
     * On unless setCacheEnabled(false) is called; source() reads it each time a source is opened.
     */
    private boolean cacheEnabled = true;
    private boolean fullScreen;
    private int playState;
    private int bufferedPercent;

    public CacheIjkVideoView(Context context) {
        this(context, null);
    }

    public CacheIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // VideoView has no buffering listener of its own, so one is attached to the
                // MediaPlayer once it is prepared.
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        bufferedPercent = percent;
                    }
                });
                // Preparation starts playback itself, so the controller sees 2 and then 3 straight
                // after; start() only opens the source.
                setPlayState(2);
                videoView.start();
                setPlayState(3);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(5);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setPlayState(-1);
                // Returning true marks the error handled, so VideoView shows no dialog of its own;
                // state -1 lets the next start() reopen the source.
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayState(6);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayState(7);
                }
                return false;
            }
        });
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        // The controller is bound and then added after videoView, so it is drawn on top; a null
        // controller fails here.
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Before a controller is set, states live only in playState; setVideoController does not pass
     * the current one on.
     */
    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    private Uri source() {
        if (cacheEnabled && url != null) {
            // The cache file is <cacheDir>/video/<last URL segment>; for a URL ending in
            // /lesson/12.mp4 it looks for video/12.mp4. Only an existing regular file is used,
            // otherwise the URL is streamed.
            File cached = new File(new File(getContext().getCacheDir(), "video"), Uri.parse(url).getLastPathSegment() + "");
            if (cached.isFile()) {
                return Uri.fromFile(cached);
            }
        }
        return Uri.parse(url);
    }

    @Override
    public void start() {
        if (url == null) {
            return;
        }
        // From idle or error the source is opened and playback begins in onPrepared; in any other
        // state the player is started where it stands.
        if (playState == 0 || playState == -1) {
            setPlayState(1);
            videoView.setVideoURI(source());
        } else {
            videoView.start();
            setPlayState(3);
        }
    }

    @Override
    public void pause() {
        // Nothing happens unless the player is playing, so a pause during preparing leaves the
        // state unchanged.
        if (videoView.isPlaying()) {
            videoView.pause();
            setPlayState(4);
        }
    }

    /**
     * Goes on after pause (the screen came back).
     */
    public void resume() {
        // Only a pause made by pause() is undone; a completed or failed player stays as it is.
        if (playState == 4) {
            videoView.start();
            setPlayState(3);
        }
    }

    /**
     * Stops and frees the stream; start() opens the URL anew.
     */
    public void release() {
        videoView.stopPlayback();
        bufferedPercent = 0;
        // Idle makes the next start() call setVideoURI again instead of only restarting playback.
        setPlayState(0);
    }

    /**
     * Back goes to the controller (it leaves full screen, or closes the screen); without one the
     * screen closes.
     */
    public void onBackPressed() {
        if (controller != null) {
            controller.onBackPressed();
            return;
        }
        if (getContext() instanceof android.app.Activity) {
            ((android.app.Activity) getContext()).finish();
        }
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(long position) {
        videoView.seekTo((int) position);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public void startFullScreen() {
        // Only the flag and the controller's player state, 11, change; this view's layout is not
        // touched here.
        fullScreen = true;
        if (controller != null) {
            controller.setPlayerState(11);
        }
    }

    @Override
    public void stopFullScreen() {
        fullScreen = false;
        if (controller != null) {
            controller.setPlayerState(10);
        }
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void replay(boolean resetPosition) {
        if (resetPosition) {
            // Without a reset, start() continues from the player's current position.
            videoView.seekTo(0);
        }
        videoView.start();
        setPlayState(3);
    }

    @Override
    public void setLock(boolean locked) {
        // The plain VideoView has no gestures to lock; the controller keeps its own lock state.
    }
}
