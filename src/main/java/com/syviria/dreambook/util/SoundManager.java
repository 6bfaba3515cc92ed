/*
 * Plays one sound through a single SoundPool shared as a static field, built with one stream on
 * the music stream type. load keeps the id of the latest sound, play starts it and keeps the
 * stream id, and pause and stop act on that stream. release frees the pool and sets it to null,
 * and the next getInstance builds a new one. The kept sound id is not reset.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

    private static SoundManager sSoundManager = null;
    private static SoundPool mSoundPool = null;
    private int mSoundID = -1;
    private int mStreamID = 0;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (sSoundManager == null) {
            sSoundManager = new SoundManager();
        }
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        return sSoundManager;
    }

    public void load(Context context, int resId) {
        // SoundPool loads in the background, so a play right after load may find the sound not
        // ready.
        mSoundID = mSoundPool.load(context, resId, 1);
    }

    public void play() {
        if (mSoundID != -1) {
            mStreamID = mSoundPool.play(mSoundID, 1, 1, 1, 0, 1);
        }
    }

    public void pause() {
        if (mSoundPool != null && mSoundID != -1) {
            mSoundPool.pause(mStreamID);
        }
    }

    public void stop() {
        if (mSoundPool != null && mSoundID != -1) {
            mSoundPool.stop(mStreamID);
        }
    }

    public void release() {
        if (mSoundPool != null && mSoundID != -1) {
            mSoundPool.unload(mSoundID);
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
