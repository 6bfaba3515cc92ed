package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syviria.dreambook.fragment.ShelfPageFragment;

/**
 * The shelf's pages. Swiping between pages can be switched off (while books are being edited),
 * and the current shelf decides whether a touch may start a swipe.
 */
public class ShelfViewPager extends ViewPager {

    private boolean mScrollEnable = true;
    private ShelfPageFragment mShelfPageFragment;

    public ShelfViewPager(Context context) {
        super(context);
    }

    public ShelfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean scrollEnable) {
        mScrollEnable = scrollEnable;
    }

    public void setShelfPageFragment(ShelfPageFragment shelfPageFragment) {
        mShelfPageFragment = shelfPageFragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollEnable) {
            return false;
        }
        if (mShelfPageFragment != null && !mShelfPageFragment.interceptTouch(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollEnable && super.onTouchEvent(ev);
    }
}
