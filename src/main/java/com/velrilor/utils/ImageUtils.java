package com.velrilor.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * The bitmap scaled to width x height.
     */
    public static Bitmap getBitmap(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * The pixels row by row, each packed as B, G, R, A from the high byte down.
     */
    public static int[] getPixelsBGRA(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            int a = (argb >>> 24) & 0xFF;
            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = argb & 0xFF;
            pixels[i] = (b << 24) | (g << 16) | (r << 8) | a;
        }
        return pixels;
    }
}
