package com.syviria.oldapp.dreambook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 圆角: a copy of a picture with some of its corners rounded. The corners are bit flags:
 * TOP_LEFT 1, TOP_RIGHT 2, BOTTOM_LEFT 4, BOTTOM_RIGHT 8 (5 the left side, 10 the right side,
 * ALL every corner).
 */
public class BitmapFillet {
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_RIGHT = 8;
    public static final int ALL = TOP_LEFT | TOP_RIGHT | BOTTOM_LEFT | BOTTOM_RIGHT;

    public static Bitmap fillet(Bitmap bitmap, int radius, int corners) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // a rounded rectangle, then square patches over the corners that stay sharp
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        if ((corners & TOP_LEFT) == 0) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if ((corners & TOP_RIGHT) == 0) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if ((corners & BOTTOM_LEFT) == 0) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if ((corners & BOTTOM_RIGHT) == 0) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
