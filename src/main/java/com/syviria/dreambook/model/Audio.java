/*
 * Describes one audio playback action: which audio to play, its file path, looping, start and end
 * times, volume, duration and delay. responseEvent asks the current context, when it implements
 * ARInterface, to play this action. noResponseEvent asks it to stop audio; for an action raised by
 * a track event the context must also be a BaseARActivity.
 */
package com.syviria.dreambook.model;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.activity.BaseARActivity;

/**
 * 描述:Audio ； 播放音频
 */

public class Audio extends BaseAction {
    private String mAudioID = null;
    private boolean mIsLoop = false;
    private String mResourcePath = null;
    private float mStartTime = 0.0f;
    /**
     * -1 by default; set only through setEndTime.
     */
    private float mEndTime = -1f;
    private boolean mFromTrackEvent = false;

    /**
     * @功能：返回音频资源ID
     */
    public String getAudioID() {
        return mAudioID;
    }

    public float getEndTime() {
        return mEndTime;
    }

    /**
     * @功能：返回音频资源路径
     */
    public String getResourcePath() {
        return mResourcePath;
    }

    public float getStartTime() {
        return mStartTime;
    }

    /**
     * @功能：返回音频的唯一标识ID ，
     *        组成形式是mID + "+" + mAudioID
     */
    public String getUniqueAudioID() {
        // Joins the inherited id and the audio id with a plus sign: id "3" and audio "a7" give
        // "3+a7".
        return this.mID + "+" + this.mAudioID;
    }

    /**
     * @功能：（是否是由跟踪事件引起的动作）
     */
    public boolean isFromTrackEvent() {
        return mFromTrackEvent;
    }

    /**
     * @功能：返回音频是否循环播放
     */
    public boolean isLoop() {
        return mIsLoop;
    }

    @Override
    public void noResponseEvent() {
        if (!TextUtils.isEmpty(this.mID)) {
            if(mContext instanceof BaseARActivity) {

            }
        }
        // Track-event audio is stopped only when the context is a BaseARActivity; other audio is
        // stopped when the context is any ARInterface.
        if (mFromTrackEvent) {
            if(mContext instanceof BaseARActivity) {
                ((ARInterface)mContext).stopAudio(true);
            }
        }
        else {
            if(mContext instanceof ARInterface) {
                ((ARInterface)mContext).stopAudio(true);
            }
        }
    }

    @Override
    public void print() {
        super.print();
        Log.v("DreamBook", "mAudioID:" + mAudioID + "|mIsLoop:" + mIsLoop
                + "|mStartTime:" + mStartTime + "|mEndTime:" + mEndTime);
    }

    @Override
    public void responseEvent() {
        // A context that does not implement ARInterface makes this a no-op.
        if(mContext instanceof ARInterface) {
            ((ARInterface)mContext).playAudio(this);
        }
    }

    public void setAudioID(String id) {
        this.mAudioID = id;
    }

    public void setEndTime(float endTime) {
        this.mEndTime = endTime;
    }

    public void setFromTrackEvent(boolean fromTrackEvent) {
        this.mFromTrackEvent = fromTrackEvent;
    }

    public void setIsLoop(boolean loop) {
        this.mIsLoop = loop;
    }

    public void setResourcePath(String resourcePath) {
        this.mResourcePath = resourcePath;
    }

    public void setStartTime(float startTime) {
        // Negative start times are clamped to zero, so -1.5 becomes 0.0; other values are kept as
        // given.
        if (startTime < 0) {
            this.mStartTime = 0.0f;
        } else {
            this.mStartTime = startTime;
        }
    }

    /**
     * Full volume unless set; these three values change only through their setters.
     */
    private float mVolume = 1.0f;
    private float mDurationTime = 0.0f;
    private float mDelayTime = 0.0f;

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public void setDurationTime(float durationTime) {
        mDurationTime = durationTime;
    }

    public void setDelayTime(float delayTime) {
        mDelayTime = delayTime;
    }
}
