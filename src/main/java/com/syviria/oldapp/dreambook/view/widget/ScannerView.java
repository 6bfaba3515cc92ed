/*
 * On each draw, places a centred square frame whose side is two thirds of the shorter side and
 * darkens the four strips around it. It also draws a thin green line that moves down the frame by
 * a fixed step per draw and wraps back to the top. The next frame is scheduled from onDraw itself,
 * and only while the view is visible.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan window over the camera picture: a square frame in the middle with the area around it
 * darkened, and a line sweeping down the frame while the view shows.
 */
public class ScannerView extends View {

    private static final long FRAME_DELAY = 16L;
    private static final int LINE_STEP = 6;

    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Rect mFrame = new Rect();
    /**
     * -1 lies above any frame top, so the first draw places the line at the frame's top.
     */
    private int mLineTop = -1;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x80000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mLinePaint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // E.g. a 1080 x 1920 view gets a 720 px square at left 180, top 600.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        mFrame.set(left, top, left + side, top + side);
        canvas.drawRect(0, 0, width, mFrame.top, mMaskPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mMaskPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mMaskPaint);
        canvas.drawRect(mFrame, mFramePaint);
        if (mLineTop < mFrame.top || mLineTop >= mFrame.bottom) {
            mLineTop = mFrame.top;
        }
        // The line is LINE_STEP / 2 = 3 px thick, and it then moves down 6 px for the next frame,
        // which comes about every 16 ms.
        canvas.drawRect(mFrame.left, mLineTop, mFrame.right, mLineTop + LINE_STEP / 2, mLinePaint);
        mLineTop += LINE_STEP;
        if (getVisibility() == VISIBLE) {
            // Only the frame area is invalidated; the animation stops once the view is not visible
            // at draw time.
            postInvalidateDelayed(FRAME_DELAY, mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
        }
    }
}
