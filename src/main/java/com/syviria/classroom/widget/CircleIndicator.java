/*
 * Draws one dot per banner for a looping ViewPager and redraws when a page is selected.
 * setViewPager binds it to one pager at a time and sets the count. Both setViewPager and
 * onPageSelected reduce the pager position modulo the count, and onDraw fills the matching dot.
 */
package com.syviria.classroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a looping banner pager: one dot per banner, the current one filled. The pager
 * may report more pages than banners (it loops), so its position is taken modulo the count.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;
    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager, int count) {
        // The listener is removed from the old pager so only the new one moves the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        this.count = count;
        pager.addOnPageChangeListener(this);
        current = count > 0 ? pager.getCurrentItem() % count : 0;
        // With zero or one banner there is nothing to show, so the view is gone and onDraw also
        // returns early.
        setVisibility(count > 1 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1) {
            return;
        }
        float radius = getResources().getDisplayMetrics().density * 3;
        float gap = radius * 3;
        // Dots have a 3 dp radius and 9 dp gaps. At density 2 with 3 dots: radius 6, gap 18, width
        // 3*12+2*18 = 72, so the first centre is (width-72)/2+6.
        float width = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current dot is opaque white, the others white at half alpha.
            paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Guards the modulo against a zero count before setViewPager; position 7 with 3 banners
        // selects dot 1.
        if (count > 0) {
            current = position % count;
            invalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
