package com.syviria.dreambook.util;

import android.graphics.PointF;

/**
 * Points on a Bezier path for animations.
 */
public class BezierUtils {

    /**
     * The point at t (0 start .. 1 end) on the straight (first-order) Bezier from start to end:
     * (1 - t) * start + t * end. Values of t outside 0..1 extend the line, e.g. for overshoot.
     */
    public static PointF interpolate(PointF start, PointF end, float t) {
        return new PointF((1 - t) * start.x + t * end.x, (1 - t) * start.y + t * end.y);
    }
}
