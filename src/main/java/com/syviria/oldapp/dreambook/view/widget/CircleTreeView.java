/*
 * Draws a circular track and a progress arc inside the largest square centred in the view.
 * setProgress stores a percentage and redraws. onDraw turns that percentage into a sweep that
 * starts at the top and runs clockwise, drawn with rounded ends over the full track.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around a dream-tree node's medal: a pale track and, from the top clockwise, the part
 * of it that the section's correct rate (0 to 100) fills.
 */
public class CircleTreeView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress = 0;

    public CircleTreeView(Context context) {
        this(context, null);
    }

    public CircleTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share this 4 dp stroke, so the arc lies exactly on the track.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.parseColor("#FFE0E0E0"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#FF4CAF50"));
    }

    /** The filled part of the ring, in percent. */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half a stroke on each side so the stroke is not cut off at the
        // view's edge: in a 100×80 view with a 4 px stroke, size is 80, and the oval spans 12 to
        // 88 across and 2 to 78 down.
        float half = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // -90 degrees is the top, so 25 percent sweeps 90 degrees to the right-hand side. A value
        // of 0 or below draws only the track.
        if (mProgress > 0) {
            canvas.drawArc(mOval, -90, mProgress * 360f / 100, false, mProgressPaint);
        }
    }
}
