package com.syviria.oldapp.dreambook.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.syviria.oldapp.dreambook.R;

/**
 * The sound a scan makes when it recognised a code; silent while the phone's ringer is not in
 * normal mode.
 */
public class BeepManager {
    private final Activity mActivity;
    private boolean mPlayBeep = true;

    public BeepManager(Activity activity) {
        mActivity = activity;
        updatePrefs();
    }

    /** Reads again whether a sound may be played (the ringer mode). */
    public void updatePrefs() {
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mPlayBeep = audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void playBeepSoundAndVibrate() {
        if (!mPlayBeep) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(mActivity, R.raw.ding);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
