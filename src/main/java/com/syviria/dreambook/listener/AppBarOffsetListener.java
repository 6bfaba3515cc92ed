/*
 * Turns the raw vertical offsets AppBarLayout reports into three states. It calls the abstract
 * onOffsetChanged(AppBarLayout, OffsetState) only when the state differs from the last one it
 * reported.
 */
package com.syviria.dreambook.listener;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout 展开、收起和中间状态的变化; 状态变了才回调
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public enum OffsetState {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starts as IDLE, so a first offset in the middle range gives no callback, while a first
     * EXPANDED or COLLAPSED one does.
     */
    private OffsetState mCurrentState = OffsetState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        OffsetState state;
        if (verticalOffset == 0) {
            state = OffsetState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = OffsetState.COLLAPSED;
        } else {
            state = OffsetState.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onOffsetChanged(appBarLayout, state);
        }
    }

    public abstract void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state);
}
