/*
 * Decides whether to intercept by comparing how far the finger has moved sideways and down since
 * touch-down, and leaves every other event to ScrollView.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that only takes over mostly vertical drags, so horizontal lists inside it keep
 * their sideways swipes.
 */
public class VerticalScrollView extends ScrollView {

    private float mDownX;
    private float mDownY;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // The down event is passed on so ScrollView records its own start point, but it is
                // never intercepted, so children still get it.
                super.onInterceptTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // E.g. a move of 30 px sideways and 10 px down stays with the child; otherwise
                // ScrollView decides.
                if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
