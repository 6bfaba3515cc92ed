/*
 * On pause, it walks the whole view tree under this layer and stops every AnimationDrawable that
 * is running as a background or as an ImageView's picture. On resume, it restarts exactly those
 * animations and then forgets them. The list is the only state shared between the two calls, so
 * onPause must come before onResume for anything to restart.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer that holds a page's buttons over the page picture. While the reading screen is
 * paused the buttons' frame animations stop; on resume the ones that were running go on.
 */
public class MattingView extends FrameLayout {

    /**
     * onPause fills this list and onResume empties it. A second onPause clears it first, so
     * animations stopped by the earlier pause are not restarted.
     */
    private final List<AnimationDrawable> mPaused = new ArrayList<>();

    public MattingView(Context context) {
        super(context);
    }

    public MattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        mPaused.clear();
        collectRunning(this);
        for (AnimationDrawable animation : mPaused) {
            animation.stop();
        }
    }

    public void onResume() {
        for (AnimationDrawable animation : mPaused) {
            animation.start();
        }
        mPaused.clear();
    }

    /**
     * The walk is depth-first and includes the layer's own background.
     */
    private void collectRunning(View view) {
        addIfRunning(view.getBackground());
        if (view instanceof ImageView) {
            addIfRunning(((ImageView) view).getDrawable());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRunning(group.getChildAt(i));
            }
        }
    }

    private void addIfRunning(Drawable drawable) {
        // Only running animations are kept, so ones already stopped before the pause stay stopped
        // after resume.
        if (drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).isRunning()) {
            mPaused.add((AnimationDrawable) drawable);
        }
    }
}
