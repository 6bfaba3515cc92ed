// Small replacement for dueeeke videoplayer's MediaPlayerControl: what a video controller can ask of the video view it is set on (the view calls BaseVideoController.setMediaPlayer(this)).
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {
    void start();

    void pause();

    /** In milliseconds. */
    long getDuration();

    /** In milliseconds. */
    long getCurrentPosition();

    void seekTo(long position);

    boolean isPlaying();

    int getBufferedPercentage();

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();

    /** Plays again; {@code resetPosition}: from the start. */
    void replay(boolean resetPosition);

    /** A locked player ignores the controller's touch gestures. */
    void setLock(boolean locked);
}
