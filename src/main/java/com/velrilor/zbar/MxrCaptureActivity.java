/*
 * Opens the default camera on a full-screen SurfaceView once that surface exists, and hands each
 * preview frame to a ZBar ImageScanner as a Y800 image. On the first decoded symbol it returns
 * that symbol's data as "extra_string" with RESULT_OK and finishes. The done flag is set before
 * finish, so frames that still arrive afterwards return at once. The camera is released on pause,
 * on surface destruction and on a failed open, and releaseCamera nulls the field, so a repeated
 * call does nothing.
 */
package com.velrilor.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import java.io.IOException;

/**
 * Shows the camera and reads the first QR code it sees; the text goes back to the caller as
 * "extra_string" with RESULT_OK. The "type" extra tells which kind of scan was asked for.
 */
@SuppressWarnings("deprecation")
public class MxrCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "MxrCaptureActivity";

    private Camera camera;
    private ImageScanner scanner;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        scanner = new ImageScanner();
        // Config symbol 0 applies the setting to every symbology; a density of 3 scans every third
        // row and column, which is faster but can miss small codes.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // The type extra is only logged here, with 1 as the default when the intent lacks it.
        Log.i(TAG, "scan type " + getIntent().getIntExtra("type", 1));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy and returns null when
            // there is no back camera, so the next call fails with a NullPointerException; both
            // cases end up here, and the activity finishes with no result.
            Log.e(TAG, "camera open failed: " + e.getMessage());
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames queued before finish or release are ignored once a code has been read.
        if (done) {
            return;
        }
        // The preview size is read from the camera for each frame, so the Image always matches the
        // size of the buffer it wraps.
        Camera.Size size = cam.getParameters().getPreviewSize();
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(data);
        if (scanner.scanImage(image) != 0) {
            SymbolSet symbols = scanner.getResults();
            // The loop returns inside its first pass, so only the first symbol of the set is
            // returned.
            for (Symbol symbol : symbols) {
                done = true;
                setResult(RESULT_OK, new Intent().putExtra("extra_string", symbol.getData()));
                finish();
                return;
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame with a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }
}
