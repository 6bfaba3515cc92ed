package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Swipe-to-close frame: its first child lies underneath, the second one is dragged to the right.
 * The listener gets the drag as an offset from 0 (closed) to 1 (dragged fully away).
 */
public class SlidingLayout extends SlidingPaneLayout {

    public interface SlidingListener {
        void onSlide(View panel, float slideOffset);
    }

    public SlidingLayout(Context context) {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlidingListener(final SlidingListener listener) {
        setPanelSlideListener(listener == null ? null : new SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                listener.onSlide(panel, slideOffset);
            }

            @Override
            public void onPanelOpened(View panel) {
                listener.onSlide(panel, 1);
            }
        });
    }
}
