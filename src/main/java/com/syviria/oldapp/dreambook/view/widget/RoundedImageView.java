/*
 * Clips the image to a rounded rectangle the size of the view. Once both a border width above zero
 * and a border colour are set, it also strokes a rounded border on top. Each setter stores its
 * value and redraws, and onDraw rebuilds the clip path from the current size on every draw.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners (book covers) and an optional border; sizes are in pixels. A
 * flag object (such as the banner item shown) can be kept with the view.
 */
public class RoundedImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * Defaults to 4 dp in pixels, e.g. 8 px at density 2; setCornerRadius replaces it with a raw
     * pixel value.
     */
    private float mCornerRadius;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList mBorderColor;
    private int mBorderWidth;
    private Object mFlag;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCornerRadius = 4 * context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(ColorStateList borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setFLAG(Object flag) {
        mFlag = flag;
    }


    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.save();
        // The clip is saved and restored around the image drawing only, so the border drawn below
        // is not cut by it.
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0 && mBorderColor != null) {
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // Picks the colour for the view's current drawable state, such as pressed or focused,
            // and falls back to the list's default colour.
            mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(), mBorderColor.getDefaultColor()));
            // Moves the stroke's centre line in by half its width so the whole border stays inside
            // the view: a 4 px border is drawn 2 px in.
            float inset = mBorderWidth / 2f;
            mRect.inset(inset, inset);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
        }
    }
}
