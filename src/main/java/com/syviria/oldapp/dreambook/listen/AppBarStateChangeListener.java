/*
 * Maps each offset report to one of three states. It calls onStateChanged only when the state
 * differs from the last one, so the many offsets of one scroll give one callback per change.
 */
package com.syviria.oldapp.dreambook.listen;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout 展开、收起和中间状态的变化; 状态变了才回调
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starts at IDLE, so a bar first reported part-way open gives no callback, while a fully open
     * or closed bar does.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
