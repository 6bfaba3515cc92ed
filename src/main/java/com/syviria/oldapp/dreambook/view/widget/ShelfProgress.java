/*
 * Draws a full ring in the back colour, then an arc in the progress colour that starts at twelve
 * o'clock and sweeps clockwise in proportion to mProgress. The colour and width setters take
 * resource ids and resolve them at once. The constructor's defaults are a 4 dp ring in light grey
 * and blue.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress (0 to 100), e.g. for a video upload: a background ring and an arc for the
 * part done. Colours and ring width are set as resource ids.
 */
public class ShelfProgress extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public ShelfProgress(Context context) {
        this(context, null);
    }

    public ShelfProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setColor(0xFFDDDDDD);
        mProgressPaint.setColor(0xFF1E88E5);
        float width = 4 * context.getResources().getDisplayMetrics().density;
        mBackPaint.setStrokeWidth(width);
        mProgressPaint.setStrokeWidth(width);
    }

    public void setProgressColor(int colorRes) {
        mProgressPaint.setColor(getResources().getColor(colorRes));
    }

    public void setBackColor(int colorRes) {
        mBackPaint.setColor(getResources().getColor(colorRes));
    }

    public void setStrokeWidth(int dimenRes) {
        float width = getResources().getDimension(dimenRes);
        mBackPaint.setStrokeWidth(width);
        mProgressPaint.setStrokeWidth(width);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width keeps the ring inside the square; the setters always give both
        // paints the same width.
        float inset = mProgressPaint.getStrokeWidth() / 2;
        // The ring fits the shorter side and sits at the top-left, so a 200 x 120 view gets a 120
        // px ring.
        float side = Math.min(getWidth(), getHeight());
        mOval.set(inset, inset, side - inset, side - inset);
        canvas.drawOval(mOval, mBackPaint);
        // Sweeps 360 * progress / 100 degrees from -90 (the top), so a progress of 25 sweeps 90
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mProgressPaint);
    }
}
