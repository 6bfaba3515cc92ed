/*
 * Callback contract for audio playback. Each default method forwards its arguments unchanged to
 * one abstract callback, so an implementer only writes the five abstract methods.
 */
package com.syviria.dreambook.listener;

import android.media.MediaPlayer;

/**
 * AR 页音频播放的回调. BaseARActivity 用 pauseAudio、stopAudio、onCurrentMedia、onIAudioStart、
 * onIAudioProgress 通知, 它们转到对应的 onAudio* 回调
 */
public interface AudioListener {
    void onAudioPrepared(MediaPlayer mp, float start, float end);

    void onAudioStart();

    void onAudioPause();

    void onAudioStop();

    void onMediaProgress(int progress);

    /**
     * start and end pass through unchanged, so onAudioPrepared sees the same range the caller
     * gave.
     */
    default void onCurrentMedia(MediaPlayer mp, float start, float end) {
        onAudioPrepared(mp, start, end);
    }

    default void onIAudioStart() {
        onAudioStart();
    }

    default void pauseAudio() {
        onAudioPause();
    }

    default void stopAudio() {
        onAudioStop();
    }

    default void onIAudioProgress(int progress) {
        onMediaProgress(progress);
    }
}
