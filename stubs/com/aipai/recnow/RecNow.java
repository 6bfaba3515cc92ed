// Stand-in for the RecNow screen recorder (a device service): no recorder is here, so it reports itself unavailable (init answers NOT_AVAILABLE, isEnabled false, startRecord fails) and never records.
package com.aipai.recnow;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RecNow {
    /** The code of init and startRecord: no recorder on this device. */
    public static final int NOT_AVAILABLE = -1;
    private static final String TAG = "RecNow";

    public interface OnInitListener {
        void onInit(int code);
    }

    public interface OnStartListener {
        void onStart(int width, int height, String path);
    }

    public interface OnStopListener {
        void onStop(int duration, int size, String path);
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnResumeListener {
        void onResume();
    }

    public interface OnErrorListener {
        void onError(int errCode);
    }

    public interface OnScreenshotListener {
        void onOver(String savePath);
    }

    private static OnStartListener startListener;
    private static OnStopListener stopListener;
    private static OnPauseListener pauseListener;

    public static void initializeWithApplication(Application application, final OnInitListener listener) {
        Log.i(TAG, "no screen recorder on this device");
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(NOT_AVAILABLE);
            }
        });
    }

    public static boolean isEnabled() {
        return false;
    }

    /** Returns NOT_AVAILABLE: no recording starts, so the start listener is not called. */
    public static int startRecord() {
        Log.i(TAG, "startRecord: no recorder (start listener " + (startListener != null) + ")");
        return NOT_AVAILABLE;
    }

    /** Nothing records, so there is nothing to stop and the stop listener is not called. */
    public static void stopRecord() {
        Log.i(TAG, "stopRecord: nothing recording (stop listener " + (stopListener != null) + ")");
    }

    public static void setOnStartListener(OnStartListener listener) {
        startListener = listener;
    }

    public static void setOnStopListener(OnStopListener listener) {
        stopListener = listener;
    }

    public static void setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
    }
}
