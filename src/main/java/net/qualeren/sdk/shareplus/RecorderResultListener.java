/*
 * Turns recorder result bundles into calls on listeners stored on the SharePlus singleton.
 * onResult reads what, arg1, arg2 and ext, the keys ResultReceiver fills in, and dispatches by
 * code. The codes are 97 start, 98 stop, 99 pause, 100 resume, 101 error and 113 screenshot done,
 * while 114 and unknown codes do nothing. Each handler fetches its listener at call time and skips
 * the call when none is set.
 */
package net.qualeren.sdk.shareplus;

import android.os.Bundle;
import android.util.Log;

import com.aipai.recnow.RecNow;

import net.qualeren.sdk.listener.ResultListener;

public class RecorderResultListener extends ResultListener {

  private static final String TAG = RecorderResultListener.class.getName();

  @Override
  public void onResult(Bundle extras) {
	  int what = extras.getInt("what");
	  int arg1 = extras.getInt("arg1");
	  int arg2 = extras.getInt("arg2");
	  String ext = extras.getString("ext");

	  switch (what) {
	    case 97:
	      onRecorderStart(arg1, arg2, ext);
	      break;
	    case 98:
	      onRecorderStop(arg1, arg2, ext);
	      break;
	    case 99:
	      onRecorderPause();
	      break;
	    case 100:
	      onRecorderResume();
	      break;
	    case 101:
	      onRecorderError(arg1);
	      break;
	    case 113:
	      onScreenshotOver(ext);
	      break;
	    case 114:
	      onIgnoredEvent(arg1);
	      break;
	    default:
	      break;
	  }
  }

  /**
   * For a start event, arg1 and arg2 are passed on as width and height, and ext as the output
   * path.
   */
  private void onRecorderStart(int width, int height, String path) {
    Log.d(TAG, "recorder start: " + width + "x" + height + " " + path);
    RecNow.OnStartListener listener = SharePlus.getInstance().getOnStartListener();
    if (listener != null) {
      listener.onStart(width, height, path);
    }
  }

  /**
   * For a stop event, arg1 and arg2 carry duration and size; the log line joins them with "x",
   * just as it does for width and height.
   */
  private void onRecorderStop(int duration, int size, String path) {
    Log.d(TAG, "recorder stop: " + duration + "x" + size + " " + path);
    RecNow.OnStopListener listener = SharePlus.getInstance().getOnStopListener();
    if (listener != null) {
      listener.onStop(duration, size, path);
    }
  }

  private void onRecorderPause() {
    Log.d(TAG, "recorder pause");
    RecNow.OnPauseListener listener = SharePlus.getInstance().getOnPauseListener();
    if (listener != null) {
      listener.onPause();
    }
  }

  private void onRecorderResume() {
    Log.d(TAG, "recorder resume");
    RecNow.OnResumeListener listener = SharePlus.getInstance().getOnResumeListener();
    if (listener != null) {
      listener.onResume();
    }
  }

  /**
   * Only arg1 is forwarded, as the error code; arg2 and ext are not passed on.
   */
  private void onRecorderError(int errCode) {
    Log.d(TAG, "recorder error");
    RecNow.OnErrorListener listener = SharePlus.getInstance().getOnErrorListener();
    if (listener != null) {
      listener.onError(errCode);
    }
  }

  /**
   * ext carries the path of the saved screenshot.
   */
  private void onScreenshotOver(String savePath) {
    Log.d(TAG, "screenshot ok: " + savePath);
    RecNow.OnScreenshotListener listener = SharePlus.getInstance().getOnScreenshotListener();
    if (listener != null) {
      listener.onOver(savePath);
    }
  }

  private void onIgnoredEvent(int ignoreEvent) {
  }
}
