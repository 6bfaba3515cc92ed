/*
 * Wraps one Android MediaPlayer so that a caller can ask for playback before the media is ready.
 * setDataSource resets the player and starts preparing it in the background. start() records the
 * wish in mPlayWhenReady and plays at once only if mIsPrepared is already set; otherwise the
 * prepared callback starts playback later. Those two flags are shared between the public calls and
 * the listener callbacks. Position, duration, seek and isPlaying are all guarded by mIsPrepared.
 * release() drops the player, and a later setDataSource builds a new one through initPlayer.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import com.dueeeke.videoplayer.listener.PlayerEventListener;

import java.io.IOException;
import java.util.Map;

/**
 * Audio/video player in the shape of the video player library's ExoMediaPlayer: setDataSource
 * starts preparing at once, start() plays as soon as the media is ready (play-when-ready), and the
 * bound PlayerEventListener hears prepared, completion, error and info.
 */
public class ExoMediaPlayer {
    /**
     * Held as the application context and used only by the http(s) overload of setDataSource.
     */
    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private PlayerEventListener mPlayerEventListener;
    /**
     * True only from onPrepared until the next setDataSource, stop or release.
     */
    private boolean mIsPrepared = false;
    /**
     * Remembers a start() that came before preparation finished; pause, stop, setDataSource and
     * release clear it.
     */
    private boolean mPlayWhenReady = false;
    /**
     * Stored even when it can't be applied yet; start() and the prepared callback apply it again.
     */
    private float mSpeed = 1.0f;

    public ExoMediaPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void bindVideoView(PlayerEventListener playerEventListener) {
        mPlayerEventListener = playerEventListener;
    }

    public void initPlayer() {
        // A second call releases the earlier player rather than leaving it open.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mIsPrepared = false;
        mPlayWhenReady = false;
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                // For example, setDataSource then start() right away: start() finds mIsPrepared
                // false and only sets the flag, so playback begins here once preparing is done.
                if (mPlayWhenReady) {
                    mp.start();
                    // Must come after mp.start(), because applySpeed does nothing unless the
                    // player is playing.
                    applySpeed();
                }
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onPrepared();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onCompletion();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onInfo(what, extra);
                }
                return true;
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onVideoSizeChanged(width, height);
                }
            }
        });
    }

    /**
     * A local path or an http(s) address (with optional request headers); preparing starts here.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        if (mMediaPlayer == null) {
            initPlayer();
        }
        // reset puts the player back to idle so it can take a new source; the flags are cleared so
        // a start() meant for the old source does not carry over.
        mMediaPlayer.reset();
        mIsPrepared = false;
        mPlayWhenReady = false;
        // Only http(s) addresses use the Uri overload, which sends the headers; anything else goes
        // to the path overload.
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            mMediaPlayer.setDataSource(mContext, Uri.parse(path), headers);
        } else {
            mMediaPlayer.setDataSource(path);
        }
        // Returns at once; readiness arrives through onPrepared.
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        mPlayWhenReady = true;
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.start();
            applySpeed();
        }
    }

    /** Resumes after pause(). */
    public void continuePlay() {
        start();
    }

    public void pause() {
        mPlayWhenReady = false;
        // Pauses only a player that is actually playing.
        if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        mPlayWhenReady = false;
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.stop();
            // A stopped player must be prepared again, so start() now only records the wish until
            // a new setDataSource prepares it.
            mIsPrepared = false;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying();
    }

    public void seekTo(long time) {
        if (mMediaPlayer != null && mIsPrepared) {
            // The time in milliseconds is narrowed to int.
            mMediaPlayer.seekTo((int) time);
        }
    }

    public long getCurrentPosition() {
        return mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setLooping(boolean isLooping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLooping);
        }
    }

    /** Playback speed; applied while playing and each time playback starts. */
    public void setSpeed(float speed) {
        mSpeed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // PlaybackParams exists only from API 23, so on older devices the stored speed is never
        // applied.
        if (isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }

    public void release() {
        mPlayWhenReady = false;
        mIsPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Cleared so that the next setDataSource creates a fresh player through initPlayer.
            mMediaPlayer = null;
        }
    }
}
