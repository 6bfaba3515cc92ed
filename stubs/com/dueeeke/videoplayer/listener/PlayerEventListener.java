// Small replacement for dueeeke videoplayer's PlayerEventListener: what a media player reports.
package com.dueeeke.videoplayer.listener;

public interface PlayerEventListener {
    void onError();

    void onCompletion();

    void onInfo(int what, int extra);

    void onPrepared();

    void onVideoSizeChanged(int width, int height);
}
