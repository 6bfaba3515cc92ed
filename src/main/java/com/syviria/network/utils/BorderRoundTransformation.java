/*
 * Rounds an image's corners inside an inset and draws a border over it, as a Glide bitmap
 * transformation. The constructor converts the dp sizes to pixels once. transform paints the
 * source through a shader, then strokes the border, and drawShape draws the shape for both passes.
 * key() joins the ID and all five settings into one string that feeds the disk cache key, equals
 * and hashCode, so instances with equal settings share cached results.
 */
package com.syviria.network.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the image's corners and draws a border along its edge. radius, margin and borderWidth
 * are in dp. cornerType: 0 rounds all four corners, 1 only the top two, 2 only the bottom two.
 */
public class BorderRoundTransformation extends BitmapTransformation {

    private static final String ID = "com.syviria.network.utils.BorderRoundTransformation";

    private final float radius;
    private final float margin;
    private final float borderWidth;
    private final int borderColor;
    private final int cornerType;

    public BorderRoundTransformation(Context context, int radius, int margin, int borderWidth, int borderColor, int cornerType) {
        // Example: radius 8 at density 3 gives 24 px. The fields hold pixels from here on, so the
        // same dp values on screens of different density give different keys.
        float density = context.getResources().getDisplayMetrics().density;
        this.radius = radius * density;
        this.margin = margin * density;
        this.borderWidth = borderWidth * density;
        this.borderColor = borderColor;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result keeps the source's size and ignores outWidth and outHeight. setHasAlpha lets
        // the corners that drawShape leaves unpainted stay transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);

        // The shape is inset by margin on every side: a 200x100 source with a 6 px margin is drawn
        // into (6,6)-(194,94). The shader is not offset, so the margin crops the image rather than
        // scaling it.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        drawShape(canvas, rect, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke is centred on its path, so moving in by half the width keeps the whole
            // border inside the filled shape. A 4 px border sits 2 px in.
            float half = borderWidth / 2f;
            drawShape(canvas, new RectF(rect.left + half, rect.top + half, rect.right - half, rect.bottom - half), border);
        }
        return result;
    }

    private void drawShape(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Only the fill pass squares off corners. The stroke pass returns here, so the border
        // keeps all four corners rounded.
        if (paint.getStyle() != Paint.Style.FILL) {
            return;
        }
        // Square off the corners that are not rounded.
        if (cornerType == 1) {
            // Type 1 covers a strip one radius high along the bottom, which squares both bottom
            // corners and leaves the top two rounded.
            canvas.drawRect(rect.left, rect.bottom - radius, rect.right, rect.bottom, paint);
        } else if (cornerType == 2) {
            canvas.drawRect(rect.left, rect.top, rect.right, rect.top + radius, paint);
        }
    }

    private String key() {
        return ID + radius + "," + margin + "," + borderWidth + "," + borderColor + "," + cornerType;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderRoundTransformation && ((BorderRoundTransformation) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
