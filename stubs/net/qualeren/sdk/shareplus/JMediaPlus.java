// Stand-in for the recorder SDK (recording engine): no recorder, so nothing records; start and screenshot report "not available" as a recorder error (event 101) to the listeners SharePlus holds.
package net.qualeren.sdk.shareplus;

import android.util.Log;

import com.aipai.recnow.RecNow;

public class JMediaPlus {
    private static final String TAG = "JMediaPlus";
    private static final int EVENT_RECORDER_ERROR = 101;

    public int startRecord() {
        Log.i(TAG, "startRecord: no recorder");
        SharePlus.postEventFromNative(EVENT_RECORDER_ERROR, RecNow.NOT_AVAILABLE, 0, null);
        return RecNow.NOT_AVAILABLE;
    }

    public void stopRecord() {
        Log.i(TAG, "stopRecord: nothing recording");
    }

    public void pauseRecord() {
        Log.i(TAG, "pauseRecord: nothing recording");
    }

    public void resumeRecord() {
        Log.i(TAG, "resumeRecord: nothing recording");
    }

    public void takeScreenshot() {
        Log.i(TAG, "takeScreenshot: no recorder");
        SharePlus.postEventFromNative(EVENT_RECORDER_ERROR, RecNow.NOT_AVAILABLE, 0, null);
    }

    public void guessVideoQuality() {
        Log.i(TAG, "guessVideoQuality: no recorder to measure");
    }

    /** Nothing was recorded. */
    public long getTotalTimesMs() {
        return 0;
    }
}
