/*
 * Draws an ImageView's picture inside the largest circle centred in the view. When setVip has set
 * a level above 0, it then strokes a ring just inside that circle's edge. The picture is
 * centre-cropped so that it fills the circle.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (avatars). A VIP level above 0 adds a gold ring around it.
 */
public class CircleImageView extends ImageView {

    private static final int VIP_RING_COLOR = Color.rgb(0xF5, 0xB7, 0x00);

    private final Path mClipPath = new Path();
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mVipLevel = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(VIP_RING_COLOR);
        // The 2 dp stroke is converted to pixels, so at density 3 it is 6 px.
        mRingPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setVip(int vipLevel) {
        mVipLevel = vipLevel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The path is rebuilt on every draw, so it follows changes in the view's size.
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save/restore limits the circular clip to the picture, so later drawing is not clipped by
        // it.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mVipLevel > 0) {
            // The radius shrinks by half the stroke so the whole ring stays inside the circle: in
            // a 100 px wide view with a 2 px stroke, radius 50 becomes 49 and the ring paints from
            // 48 to 50.
            canvas.drawCircle(cx, cy, radius - mRingPaint.getStrokeWidth() / 2, mRingPaint);
        }
    }
}
