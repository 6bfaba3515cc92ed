/*
 * Shows a colored status message as an overlay window on top of other apps. show() hands all its
 * work to the main thread through mHandler, so mView is only read and written there. Each call
 * first removes the view still on screen through hide(), then adds the new one, keeps it in mView
 * and schedules hide() after SHOW_MILLIS.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A short message shown over every app (needs the overlay permission): status 1 for a success,
 * anything else for a failure; it goes away after SHOW_MILLIS.
 */
public class StatusToast {

    public static final int STATUS_SUCCESS = 1;
    private static final long SHOW_MILLIS = 2000;

    /**
     * Main-looper handler: show() may be called from any thread, and the window changes and mView
     * updates still happen on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mView;

    public void show(final Context context, final String content, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final WindowManager windowManager = (WindowManager) context.getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                // Removes a message left from an earlier call, so only one is on screen at a time.
                hide(windowManager);
                TextView view = new TextView(context.getApplicationContext());
                view.setText(content);
                view.setTextColor(context.getResources().getColor(R.color.utils_toast_text));
                view.setBackgroundColor(context.getResources().getColor(status == STATUS_SUCCESS
                        ? R.color.utils_status_success : R.color.utils_status_failure));
                // 12 dp in pixels: at density 2.0 this gives 24 px on each side.
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                // Overlay window type from Android 8 (O) on and the phone type before; not
                // focusable and not touchable, so taps and keys pass to the app below.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                windowManager.addView(view, params);
                mView = view;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide(windowManager);
                    }
                }, SHOW_MILLIS);
            }
        });
    }

    private void hide(WindowManager windowManager) {
        // mView is set to null after removal, so the same view is never removed twice.
        if (mView != null) {
            windowManager.removeView(mView);
            mView = null;
        }
    }
}
