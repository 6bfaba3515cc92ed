package com.syviria.oldapp.dreambook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.ARUtil;

import java.io.File;

/**
 * Long screenshots for sharing: draws the whole content of a scroll view, not only the visible
 * part, into a bitmap and saves it as a picture file.
 */
public class ScreenShotUtil {

    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height, 1), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /** Returns the saved file's path, or "" when there is nothing to save. */
    public static String savePic(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(MXRConstant.SCREEN_SHOT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = MXRConstant.SCREEN_SHOT_PATH + "share_" + System.currentTimeMillis() + ".jpg";
        ARUtil.getInstance().savePicture(path, bitmap, 100);
        return path;
    }
}
