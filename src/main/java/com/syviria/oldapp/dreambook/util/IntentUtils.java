package com.syviria.oldapp.dreambook.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Hands a snapshot of the current screen to the next one (extra BITMAP_KEY, JPEG bytes at a
 * quarter of the size, to stay far below the intent size limit).
 */
public class IntentUtils {
    public static final String BITMAP_KEY = "bitmap";
    private static final int SCALE = 4;
    private static IntentUtils sInstance;

    public static synchronized IntentUtils getInstance() {
        if (sInstance == null) {
            sInstance = new IntentUtils();
        }
        return sInstance;
    }

    public void putBitmapToIntent(Intent intent, View view) {
        if (intent == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth() / SCALE), Math.max(1, view.getHeight() / SCALE),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        view.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        intent.putExtra(BITMAP_KEY, out.toByteArray());
    }
}
