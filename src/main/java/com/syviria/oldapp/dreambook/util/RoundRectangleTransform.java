package com.syviria.oldapp.dreambook.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.syviria.dreambook.util.MethodUtil;

/**
 * Rounds a picture's corners by the radius (pixels); as a Picasso transformation it gives the
 * source back (recycled) for the rounded copy.
 */
public class RoundRectangleTransform implements Transformation {
    private final float mRadius;

    public RoundRectangleTransform(float radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap rounded = MethodUtil.getInstance().getRoundedCornerBitmap(source, mRadius);
        if (rounded != source) {
            source.recycle();
        }
        return rounded;
    }

    @Override
    public String key() {
        return "round_rectangle_" + mRadius;
    }
}
