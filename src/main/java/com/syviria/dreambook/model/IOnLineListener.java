/*
 * Hooks the online AR reading view provides: setup, tracking state, enabling or disabling the
 * view, and starting or stopping its timer.
 */
package com.syviria.dreambook.model;

/**
 * AR 在线阅读界面的控制
 */
public interface IOnLineListener {
    void initOnLineView();

    void setOnLineTrackState(boolean isTracked);

    void setOnLineViewEnable(boolean isEnable);

    void startOnLineTimer();

    void stopOnLineTimer();
}
