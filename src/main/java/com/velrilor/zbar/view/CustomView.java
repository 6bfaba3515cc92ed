/*
 * Draws green lines over a quadrilateral given as eight coordinate strings. setPoints stores the
 * strings, parses them into four Points and calls invalidate. onDraw then joins the four corners
 * in array order using the raw values. It takes the corner farthest from point1 as point1's
 * opposite and draws the other four sides again at twice the coordinates. The raw strings and the
 * Point fields are shared state, so both must come from the same setPoints call.
 */
package com.velrilor.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomView extends View {
    private Paint mPaint;
    Context mContext;
    List<Point> pointList;
    String[] points;
    float density;
    /**
     * Corners parsed pairwise from points as (x, y); they are set only in setPoints.
     */
    Point point1, point2, point3, point4;

    public CustomView(Context context) {
        super(context);
        initView(context, null);

    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);

    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.FILL);
        mContext=context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
    }
@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty array skips drawing; a non-empty one needs at least eight numeric
        // strings, or indexing or parsing throws.
        if (points != null && points.length > 0) {
            canvas.drawLine(Float.valueOf(points[0]), Float.valueOf(points[1]), Float.valueOf(points[2]), Float.valueOf(points[3]), mPaint);
            canvas.drawLine(Float.valueOf(points[2]), Float.valueOf(points[3]), Float.valueOf(points[4]), Float.valueOf(points[5]), mPaint);
            canvas.drawLine(Float.valueOf(points[4]), Float.valueOf(points[5]), Float.valueOf(points[6]), Float.valueOf(points[7]), mPaint);
            canvas.drawLine(Float.valueOf(points[6]), Float.valueOf(points[7]), Float.valueOf(points[0]), Float.valueOf(points[1]), mPaint);
            // Whichever of point2, point3 and point4 lies farthest from point1 is treated as its
            // diagonal partner; e.g. point1 (0,0), point2 (10,10), point3 (10,0) and point4 (0,10)
            // give cd1≈14.1 and cd2=cd3=10, so the first block links point1 and point2 to point3
            // and point4, drawing (0,0)-(20,0) and so on.
            double cd1 = getDistance(point1, point2);
            double cd2 = getDistance(point1, point3);
            double cd3 = getDistance(point1, point4);
            if (cd1 > cd2 && cd1 > cd3) {
                canvas.drawLine(point1.x * 2, point1.y * 2, point3.x * 2, point3.y * 2, mPaint);
                canvas.drawLine(point1.x * 2, point1.y * 2, point4.x * 2, point4.y * 2, mPaint);
                canvas.drawLine(point2.x * 2, point2.y * 2, point3.x * 2, point3.y * 2, mPaint);
                canvas.drawLine(point2.x * 2, point2.y * 2, point4.x * 2, point4.y * 2, mPaint);
            }
            if (cd2 > cd1 && cd2 > cd3) {
                canvas.drawLine(point1.x * 2, point1.y * 2, point2.x * 2, point2.y * 2, mPaint);
                canvas.drawLine(point1.x * 2, point1.y * 2, point4.x * 2, point4.y * 2, mPaint);
                canvas.drawLine(point3.x * 2, point3.y * 2, point2.x * 2, point2.y * 2, mPaint);
                canvas.drawLine(point3.x * 2, point3.y * 2, point4.x * 2, point4.y * 2, mPaint);
            }
            // If two distances tie for largest, no block matches and only the unscaled outline is
            // drawn.
            if (cd3 > cd1 && cd3 > cd2) {
                canvas.drawLine(point1.x * 2, point1.y * 2, point2.x * 2, point2.y * 2, mPaint);
                canvas.drawLine(point1.x * 2, point1.y * 2, point3.x * 2, point3.y * 2, mPaint);
                canvas.drawLine(point4.x * 2, point4.y * 2, point2.x * 2, point2.y * 2, mPaint);
                canvas.drawLine(point4.x * 2, point4.y * 2, point3.x * 2, point3.y * 2, mPaint);
            }

        }
    }

    /**
     * Expects x then y for each of four corners; Float.valueOf throws NumberFormatException on
     * non-numeric text, and invalidate schedules onDraw with the new corners.
     */
    public void setPoints(String[] pointsData) {
        this.points = pointsData;
        pointList = new ArrayList<>();
        point1 = new Point(Float.valueOf(points[0]), Float.valueOf(points[1]));
        point2 = new Point(Float.valueOf(points[2]), Float.valueOf(points[3]));
        point3 = new Point(Float.valueOf(points[4]), Float.valueOf(points[5]));
        point4 = new Point(Float.valueOf(points[6]), Float.valueOf(points[7]));

        invalidate();

    }

    /**
     * 计算两点之间的直线距离
     */
    private double getDistance(Point point1, Point point2) {
        // Euclidean distance; e.g. (0,0) and (3,4) give sqrt(9+16)=5.
        return Math.sqrt(Math.abs(point1.x - point2.x) * Math.abs(point1.x - point2.x) + Math.abs(point1.y - point2.y) * Math.abs(point1.y - point2.y));
    }


    public class Point {
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float x;
        public float y;
    }

}
