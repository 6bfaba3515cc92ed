/*
 * Abstract base for camera screens that decode 2D codes from preview frames with ZBar; subclasses
 * handle each decoded symbol in onScanResult. The camera opens 300 ms after onCreate, and
 * previewCallback scans every frame until a hit stops further frames. ScanHandler turns message
 * codes into main-thread actions: 1 attaches the preview callback and focuses, 2 detaches it, 3 is
 * the ScanThread tick, 4 reports a recognition result, and 5 starts the scan-line animation.
 * onPause stops preview and animation, onResume calls restartScan, and onDestroy stops the thread,
 * drops pending work and releases the camera.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.BeepManager;
import com.syviria.dreambook.util.CameraPreview;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.widget.ScannerView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Scan activity for scan 2D Code.
 */
public abstract class BaseScanActivity extends ToolbarActivity {

    /**
     * Type of activity.
     */
    protected enum ScanType {
        TYPE_PREVIEW_TEST, TYPE_AUDIT, TYPE_PUBLISTH, TYPE_NEW_PREVIEW;
    }

    static {
        // Loaded once when the class initializes, before any instance creates its ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * The scanner overlay view.
     */
    protected ScannerView scannerView;

    /**
     * The scan line image.
     */
    protected ImageView scanLine;

    /**
     * The content.
     */
    protected TextView contentText;

    /**
     * Image shown while recognizing.
     */
    protected ImageView recognizeImage;

    /**
     * Created and configured in initCamera and destroyed in releaseCamera.
     */
    protected ImageScanner imageScanner;

    /**
     * Null until the delayed open in initCamera succeeds, and null again after releaseCamera.
     */
    protected Camera camera;

    /**
     * Previewing state
     */
    protected boolean previewing = true;

    /**
     * Created at most once per activity, by message 5, and runs until threadRunning is cleared.
     */
    private ScanThread scanThread;

    /**
     * Set to null in onDestroy. Every helper except stopScanAnimation checks it before sending.
     */
    private ScanHandler handler;

    /**
     * Runnable that triggers the next autofocus while previewing
     */
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Refocusing only while previewing ends the focus loop once a code is found or preview
            // is stopped.
            if (previewing) {
                try {
                    camera.autoFocus(autoFocusCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Main thread handler to execute in main thread.
     */
    private Handler mainHandler;

    protected BeepManager scanController;

    /**
     * Set when the camera cannot be opened; onPause and onResume then skip their camera work.
     */
    private boolean cameraFailed = false;

    private boolean paused = false;

    /**
     * Whether or not the animation is playing.
     */
    private boolean animating = false;

    /**
     * Whether or not the scan-line thread is running.
     */
    private boolean threadRunning = true;

    /**
     * Each focus completion, whether it succeeded or not, queues the next attempt 1000 ms later.
     * Together with autoFocusRunnable this forms a loop that lasts while previewing is true.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mainHandler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    /**
     * Wraps each raw frame as a Y800 greyscale image of the preview size, with the crop set to the
     * whole frame. A non-zero scanImage result means at least one symbol was decoded.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            barcode.setCrop(0, 0, size.width, size.height);
            int result = imageScanner.scanImage(barcode);
            if (result != 0) {
                // Previewing is cleared and the callback detached before dispatching, so no more
                // frames are scanned until message 1 attaches the callback again. onScanResult
                // runs once per symbol, and its return value is ignored.
                previewing = false;
                BaseScanActivity.this.camera.setPreviewCallback(null);
                SymbolSet symbols = imageScanner.getResults();
                for (Symbol symbol : symbols) {
                    onScanResult(symbol.getType(), symbol.getData());
                }
            }
        }
    };

    protected Button actionButton;

    protected Dialog dialog;

    /**
     * Runs on the thread that created ScanHandler, which is the main thread because the handler is
     * built in onCreate.
     */
    private void dispatchMessage(Message message) {
        switch (message.what) {
            case 1:
                // Message 1 attaches the frame callback, starts autofocus and sets previewing, and
                // only when a camera is open.
                if (camera != null && previewCallback != null) {
                    try {
                        camera.setPreviewCallback(previewCallback);
                        camera.autoFocus(autoFocusCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    previewing = true;
                }
                break;
            // Message 2 clears previewing and detaches the frame callback, so frames stop reaching
            // the scanner.
            case 2:
                if (camera != null) {
                    previewing = false;
                    try {
                        camera.setPreviewCallback(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Message 4 first switches the screen back from the recognizing animation. A non-zero
            // arg1 reads the scanner's latest results. Empty results, or arg1 of 0, show a
            // not-found dialog whose OK button restarts scanning.
            case 4:
                switchContent(false);
                if (message.arg1 != 0 && imageScanner != null) {
                    SymbolSet results = imageScanner.getResults();
                    if (results == null || results.size() == 0) {
                        dismissDialog();
                        // Any earlier dialog is dismissed first, so the dialog field only ever
                        // refers to the one on screen.
                        dialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
                                .content(R.string.not_found_qr)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                                        restartScan();
                                        materialDialog.dismiss();
                                    }
                                }).build();
                        dialog.show();
                        return;
                    }
                    for (Symbol symbol : results) {
                        onScanResult(symbol.getType(), symbol.getData());
                    }
                } else {
                    dismissDialog();
                    dialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
                            .content(R.string.not_found_qr)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction which) {
                                    restartScan();
                                    materialDialog.dismiss();
                                }
                            }).build();
                    dialog.show();
                }
                break;
            // Message 3 is the periodic tick: while animating it keeps the overlay and line
            // visible; otherwise it clears any leftover line animation.
            case 3:
                if (animating) {
                    scannerView.setVisibility(View.VISIBLE);
                    scanLine.setVisibility(View.VISIBLE);
                } else {
                    scanLine.clearAnimation();
                }
                break;
            case 5:
                scannerView.setVisibility(View.VISIBLE);
                scanLine.setVisibility(View.VISIBLE);
                // If the animation is not running, start it; otherwise, don't
                // restart the animation.
                if (!animating) {
                    scanLine.startAnimation(AnimationUtils.loadAnimation(this, R.anim.qr_scan));
                }
                animating = true;
                // Start the thread that periodically refreshes the scan line state.
                if (scanThread == null) {
                    scanThread = new ScanThread();
                    scanThread.start();
                }
                break;
        }
    }

    /**
     * Removing the pending message 1 first collapses repeated calls into one. For example, two
     * restartScan calls 100 ms apart send a single message 1, 500 ms after the second call.
     */
    private void scheduleAutoFocus(long delay) {
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }

    private void initViews() {
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        scanLine = (ImageView) findViewById(R.id.iv_scan);
        contentText = (TextView) findViewById(R.id.tv_scan_content);
        recognizeImage = (ImageView) findViewById(R.id.iv_recognize);
    }

    private void initCamera() {
        mainHandler = new Handler();
        imageScanner = new ImageScanner();
        // Both ZBar scan densities are set to 3 for symbology 0 before any frame is scanned.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        // Open the camera after a short delay; onDestroy drops the open if it is still pending.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, because mainHandler was created there in this
                // method.
                camera = openCamera();
                if (camera == null) {
                    // cameraFailed makes onPause and onResume skip their camera work.
                    // Finishing after 2 s leaves the toast visible.
                    cameraFailed = true;
                    MethodUtil.getInstance().showOverallToast(BaseScanActivity.this,
                            R.string.camera_lanuch_failed);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    // The preview view receives both callbacks, so scanning and focusing start
                    // once it is attached to fl_preview.
                    CameraPreview preview = new CameraPreview(BaseScanActivity.this, camera,
                            previewCallback, autoFocusCallback);
                    FrameLayout cameraPreview = (FrameLayout) findViewById(R.id.fl_preview);
                    cameraPreview.addView(preview);
                }
            }
        }, 300);
    }

    private void initHandler() {
        // handler is created after initCamera posts the camera open but well before that open runs
        // 300 ms later.
        handler = new ScanHandler(this);
        scanController = new BeepManager(this);
    }

    /**
     * Any exception from Camera.open becomes null, which sends initCamera into its failure path.
     */
    private static Camera openCamera() {
        try {
            return Camera.open();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears previewing and detaches the frame callback before releasing the camera, so no late
     * frame reaches a destroyed scanner.
     */
    private void releaseCamera() {
        if (camera != null) {
            previewing = false;
            try {
                camera.setPreviewCallback(null);
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
        // The scanner is destroyed whether or not a camera was held.
        if (imageScanner != null) {
            imageScanner.destroy();
        }
    }

    /**
     * The field is cleared even when no dialog was shown.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Send recognize message
     *
     * @param cancelable non-zero to read the scanner results, zero to report that no code was found
     */
    protected void sendRecognizeMessage(int cancelable) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.arg1 = cancelable;
            handler.sendMessage(msg);
        }
    }

    /**
     * Show scan line animation
     *
     * @param delay delay in milliseconds
     */
    protected void showScanLine(long delay) {
        // Only the latest delay takes effect, because any pending message 5 is removed first.
        if (handler != null) {
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, delay);
        }
    }

    /**
     * True shows the animated recognizing image in place of the content text; false restores the
     * text and stops the animation.
     */
    protected void switchContent(boolean recognizing) {
        if (recognizing) {
            contentText.setVisibility(View.GONE);
            recognizeImage.setVisibility(View.VISIBLE);
            ARUtil.getInstance().startAnimDrawable(recognizeImage);
        } else {
            contentText.setVisibility(View.VISIBLE);
            recognizeImage.setVisibility(View.GONE);
            ARUtil.getInstance().stopAnimDrawable(recognizeImage);
        }
    }

    /**
     * Called when any code is found.
     *
     * @param type Code type;
     * @param data Code data;
     * @return Whether or not the result was handled;
     */
    protected abstract boolean onScanResult(int type, String data);

    /**
     * Focus and the scan line both restart 500 ms later, giving the camera time to settle.
     */
    public void restartScan() {
        scheduleAutoFocus(500);
        showScanLine(500);
    }

    /**
     * Stop delivering preview frames to the scanner.
     */
    protected void stopPreview() {
        // Asynchronous: the callback is detached only when message 2 is handled on the main
        // thread.
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Stop the scan-line animation.
     */
    protected void stopScanAnimation() {
        // Needs a non-null handler, so it must run before onDestroy. Clearing animating makes the
        // next message 3 tick clear the line as well.
        animating = false;
        handler.removeMessages(1);
        handler.removeMessages(5);
        scanLine.clearAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before setContentView for the camera surface to render with a translucent
        // pixel format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_scan_layout);

        // Views are bound before any handler message can touch scannerView or scanLine.
        initViews();
        initCamera();
        initHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ScanThread exits after its current sleep, which can take up to 2 seconds.
        threadRunning = false;
        MXRDownloadManager.getInstance(this).unregisterDownloadListener(BaseScanActivity.this.toString());
        dismissDialog();
        // Drops a camera open that is still pending, and any queued finish or focus runnable.
        mainHandler.removeCallbacksAndMessages(null);
        releaseCamera();
        // Nulling the handler makes ScanThread and the send helpers stop posting to a destroyed
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        ((MainApplication) getApplicationContext()).setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // When the camera failed, none of this runs, because the activity is already finishing.
        if (!cameraFailed) {
            paused = true;
            stopPreview();
            stopScanAnimation();
            ((MainApplication) getApplicationContext()).setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!cameraFailed) {
            paused = false;
            // Finishing here does not return early, so the scan restart below still runs.
            if (MXRConstant.exist) {
                finish();
            }
            // restartScan removes this zero-delay message 5 before it is handled, because onResume
            // is still running on the main thread. The scan line therefore starts 500 ms later.
            showScanLine(0);
            scanController.updatePrefs();
            restartScan();
        }
    }

    /**
     * Posts message 3 every 2000 ms until threadRunning is false; it skips the post once handler
     * is null.
     */
    private class ScanThread extends Thread {
        @Override
        public void run() {
            while (threadRunning) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
                SystemClock.sleep(2000);
            }
        }
    }

    /**
     * Static, holding only a SoftReference to the activity, so queued messages do not keep a
     * destroyed activity reachable. Messages are dropped once the reference has been cleared.
     */
    private static class ScanHandler extends Handler {

        private SoftReference<Activity> activityRef = null;

        public ScanHandler(Activity activity) {
            activityRef = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because initHandler always constructs this handler with a
            // BaseScanActivity.
            if (activityRef.get() != null) {
                ((BaseScanActivity) activityRef.get()).dispatchMessage(msg);
            }
        }
    }
}
