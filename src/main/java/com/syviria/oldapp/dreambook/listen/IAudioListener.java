/*
 * Callbacks a player reports to an AR page: start, pause, stop and progress, plus the current
 * player with the start and end of the span it plays.
 */
package com.syviria.oldapp.dreambook.listen;

import android.media.MediaPlayer;

import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;

/**
 * AR 页音频播放的回调: 开始、暂停、停止、进度, 以及当前播放器和播放的起止时间
 */
public interface IAudioListener {
    void onMediaStart();

    void onMediaPause();

    void onMediaStop();

    void onMediaProgress(int progress);

    void getCurrentMediaPlayer(ExoMediaPlayer mediaPlayer, float startTimeSeconds, float endTimeSeconds);

    /**
     * 混合录音用系统 MediaPlayer 播放时的回调; 只播放页面音频的监听者不需要它
     */
    default void getCurrentMediaPlayer(MediaPlayer mediaPlayer, float startTimeSeconds, float endTimeSeconds) {
    }
}
