/*
 * Scales every child view together between 1x and 3x and, once zoomed in, pans them with one
 * finger while keeping each child's translation within what its scaled size allows.
 * dispatchTouchEvent hands each touch to the optional GestureDetector first. onInterceptTouchEvent
 * then takes the stream from the children whenever several fingers are down or the view is zoomed.
 * onTouchEvent feeds the ScaleGestureDetector and pans from the last touch point. Every scale
 * change goes through setScale, which clamps the scale, re-limits the translations and reports the
 * result to the ZoomCallable.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Page container that two fingers zoom (1x to 3x) and one finger pans while zoomed. Every touch
 * also goes to the host's gesture detector (page flips), and each change of scale is reported
 * through ZoomCallable.
 */
public class ZoomableViewGroup extends FrameLayout {

    public interface ZoomCallable {
        void onScale(float scale);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private ZoomCallable mZoomCallable;
    private boolean mTouchEnabled = true;
    /**
     * Current scale shared by all children; setScale keeps it within MIN_SCALE..MAX_SCALE.
     */
    private float mScale = MIN_SCALE;
    /**
     * Last touch position, set on ACTION_DOWN and after every ACTION_MOVE, so each move pans by
     * the distance since the previous event.
     */
    private float mLastX;
    private float mLastY;

    public ZoomableViewGroup(Context context) {
        this(context, null);
    }

    public ZoomableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply: two pinch steps of 1.5 from 1x give 2.25x, and a third
                // would give 3.375x, which setScale caps at 3x.
                setScale(mScale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setZoomCallable(ZoomCallable zoomCallable) {
        mZoomCallable = zoomCallable;
    }

    public void setIsTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    public boolean isMinScale() {
        return mScale <= MIN_SCALE;
    }

    /**
     * Back to 1x with nothing panned.
     */
    public void resetZoomableView() {
        setScale(MIN_SCALE);
    }

    private void setScale(float scale) {
        // Clamped to 1..3, so a pinch that would reach 4.2 stores 3 and one that would reach 0.8
        // stores 1.
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(mScale);
            child.setScaleY(mScale);
            // At 1x the clamp limit would be zero anyway; setting 0 directly clears any pan left
            // over from zooming out.
            if (mScale == MIN_SCALE) {
                child.setTranslationX(0);
                child.setTranslationY(0);
            } else {
                // Zooming out shrinks the allowed pan, so existing translations are pulled back
                // inside the new limit.
                child.setTranslationX(clamp(child.getTranslationX(), child.getWidth()));
                child.setTranslationY(clamp(child.getTranslationY(), child.getHeight()));
            }
        }
        // Fires on every setScale, including resets and pinch steps that clamp to the same value.
        if (mZoomCallable != null) {
            mZoomCallable.onScale(mScale);
        }
    }

    private float clamp(float translation, int size) {
        // Half of the overhang that scaling adds around the centre pivot: a 400 px wide child at
        // 2x overhangs by 400 px, so it may shift up to 200 px each way; at 1x the limit is 0.
        float max = size * (mScale - 1) / 2f;
        return Math.max(-max, Math.min(max, translation));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled) {
            return false;
        }
        // While pinching or zoomed, the group takes every event from its children so it can scale
        // and pan; at 1x with one finger the default ViewGroup decision applies and children get
        // the touch.
        return ev.getPointerCount() > 1 || !isMinScale() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch, so the host detector sees every event, even ones a child or
        // this group consumes.
        if (mTouchEnabled && mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        // The scale detector sees the event first; its onScale may change mScale before the pan
        // check below reads isMinScale.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with a single finger while zoomed; the last position is still updated
                // after every move, so the next pan step is measured from the latest point.
                if (event.getPointerCount() == 1 && !isMinScale()) {
                    float dx = event.getX() - mLastX;
                    float dy = event.getY() - mLastY;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.setTranslationX(clamp(child.getTranslationX() + dx, child.getWidth()));
                        child.setTranslationY(clamp(child.getTranslationY() + dy, child.getHeight()));
                    }
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event while touch is enabled keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
