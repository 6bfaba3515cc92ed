/*
 * Makes both touch paths of a ScrollView depend on one flag. While the flag is set, touches are
 * neither taken from children nor handled here, so the view cannot be scrolled by touch. Scrolling
 * from code is not affected.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can be held still: with setViewNoScroll(true) it neither takes touches from
 * its children nor scrolls.
 */
public class MyScrollView extends ScrollView {

    private boolean mNoScroll = false;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the child under the finger.
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also reports the event as not consumed by this view.
        return !mNoScroll && super.onTouchEvent(ev);
    }
}
