/*
 * A text view whose content is turned 45 degrees clockwise about its centre by rotating the canvas
 * before TextView draws. The background is drawn before onDraw, so it is not rotated.
 */
package com.syviria.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.rotate(45, getMeasuredWidth() / 2, getMeasuredHeight() / 2);// 设置旋转量和旋转中心
        super.onDraw(canvas);
    }
}
