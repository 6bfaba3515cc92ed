/*
 * Routes media action codes arriving in a Bundle to the recorder. Codes 71 to 74 are reposted as
 * start, stop, pause and resume events through SharePlus.postEventFromNative with zero arguments.
 * Code 76 applies a video quality to the SharePlus singleton, and codes 80 and 81 call the
 * JMediaPlus given at construction; any other code is dropped.
 */
package net.qualeren.sdk.shareplus;

import android.os.Bundle;
import android.util.Log;

import net.qualeren.sdk.listener.ActionListener;

public class MediaPlusActionListener extends ActionListener {

  private static final String TAG = MediaPlusActionListener.class.getName();
  private JMediaPlus mMediaPlus;

  /**
   * mediaPlus may be null, in which case the screenshot and quality-guess actions are skipped.
   */
  public MediaPlusActionListener(JMediaPlus mediaPlus) {
    mMediaPlus = mediaPlus;
  }

  @Override
  public void onAction(Bundle extras) {
    // A missing key reads as 0, which lands in the default branch and does nothing.
    int mediaPlusAction = extras.getInt("mediaplus_action");
    Log.d(TAG, "mediaplus_action = " + mediaPlusAction);

    switch (mediaPlusAction) {
    // recorder control actions are posted as native events
    case 71:
      SharePlus.postEventFromNative(SharePlus.ACTION_START_RECORD, 0, 0, null);
      break;
    case 72:
      SharePlus.postEventFromNative(SharePlus.ACTION_STOP_RECORD, 0, 0, null);
      break;
    case 73:
      SharePlus.postEventFromNative(SharePlus.ACTION_PAUSE_RECORD, 0, 0, null);
      break;
    case 74:
      SharePlus.postEventFromNative(SharePlus.ACTION_RESUME_RECORD, 0, 0, null);
      break;
    case 76:
      onSetVideoQuality(extras);
      break;
    case 80:
      onTakeScreenshot();
      break;
    case 81:
      onGuessVideoQuality();
      break;

    default:
      break;
    }
  }

  private void onStartRecord() {
    if (mMediaPlus != null) {
      mMediaPlus.startRecord();
    }
  }

  private void onStopRecord() {
    if (mMediaPlus != null) {
      mMediaPlus.stopRecord();
    }
  }

  private void onPauseRecord() {
    if (mMediaPlus != null) {
      mMediaPlus.pauseRecord();
    }
  }

  private void onResumeRecord() {
    if (mMediaPlus != null) {
      mMediaPlus.resumeRecord();
    }
  }

  private void onSetVideoQuality(Bundle extras) {
    // An absent "video-quality" key sends quality 0.
    int videoQuality = extras.getInt("video-quality", 0);

    SharePlus.getInstance().setVideoQuality(videoQuality);
  }

  private void onTakeScreenshot() {
    if (mMediaPlus != null) {
      mMediaPlus.takeScreenshot();
    }
  }

  private void onGuessVideoQuality() {
    if (mMediaPlus != null) {
      mMediaPlus.guessVideoQuality();
    }
  }

}
