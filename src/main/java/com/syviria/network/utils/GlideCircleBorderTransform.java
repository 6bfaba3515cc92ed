/*
 * Crops an image to a centred square, paints it as a circle and rings it with a border, as a Glide
 * bitmap transformation. The border width is used as given, in pixels. The output side is the
 * source's shorter side, not the requested size. The disk cache key, equals and hashCode are all
 * built from the ID, the width and the colour, so equal settings share cached results.
 */
package com.syviria.network.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image to a circle (centre crop) and draws a ring of the given width and colour around
 * it.
 */
public class GlideCircleBorderTransform extends BitmapTransformation {

    private static final String ID = "com.syviria.network.utils.GlideCircleBorderTransform";

    private final float borderWidth;
    private final int borderColor;

    public GlideCircleBorderTransform(float borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 300x200 source gives size 200, so the circle is cut from the middle 200x200
        // and r is 100.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap square = TransformationUtils.centerCrop(pool, toTransform, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        float r = size / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The image fills a circle shrunk by the full border width. With size 200 and border 4 its
        // radius is 96, which leaves room for the ring.
        canvas.drawCircle(r, r, r - borderWidth, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // The stroke is centred at r minus half the width, so a 4 px ring spans radius 96 to
            // 100. It meets the image's edge and the bitmap's edge without overlapping either.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidth + borderColor).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // The fields are compared exactly. hashCode is built from the same two values, so equal
        // instances always hash alike.
        return o instanceof GlideCircleBorderTransform
                && ((GlideCircleBorderTransform) o).borderWidth == borderWidth
                && ((GlideCircleBorderTransform) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return (ID + borderWidth + borderColor).hashCode();
    }
}
