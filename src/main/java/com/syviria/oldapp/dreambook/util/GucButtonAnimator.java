package com.syviria.oldapp.dreambook.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The edit state of the reader's own buttons on a page: while it runs, the buttons wiggle and
 * may be dragged (canMove); a drag pauses the wiggle and restartAll resumes it; stopAll ends the
 * edit state.
 */
public class GucButtonAnimator {
    private static final float ANGLE = 4f;
    private static final long DURATION = 120;

    private final Map<View, ObjectAnimator> mAnimators = new LinkedHashMap<View, ObjectAnimator>();
    private boolean mStarted = false;

    /** Takes the view into the set; it wiggles at once when the edit state runs. */
    public void addView(View view) {
        if (view == null) {
            return;
        }
        if (!mAnimators.containsKey(view)) {
            mAnimators.put(view, null);
        }
        if (mStarted) {
            wiggle(view);
        }
    }

    /** A new button: taken in and the edit state starts with it. */
    public void start(View view) {
        mStarted = true;
        addView(view);
    }

    public void startAll() {
        mStarted = true;
        for (View view : new ArrayList<View>(mAnimators.keySet())) {
            wiggle(view);
        }
    }

    public boolean isStart() {
        return mStarted;
    }

    /** The dreambook reader's name for isStart(). */
    public boolean isActive() {
        return isStart();
    }

    /** The dreambook reader's name for stopAll(). */
    public void reset() {
        stopAll();
    }

    /** Whether the view may be dragged: it is one of the buttons and the edit state runs. */
    public boolean canMove(View view) {
        return mStarted && mAnimators.containsKey(view);
    }

    public void pauseAll() {
        for (ObjectAnimator animator : mAnimators.values()) {
            if (animator != null && animator.isRunning()) {
                animator.pause();
            }
        }
    }

    public void restartAll() {
        if (!mStarted) {
            return;
        }
        for (View view : new ArrayList<View>(mAnimators.keySet())) {
            wiggle(view);
        }
    }

    public void stopAll() {
        mStarted = false;
        for (Map.Entry<View, ObjectAnimator> entry : mAnimators.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().cancel();
                entry.setValue(null);
            }
            entry.getKey().setRotation(0f);
        }
    }

    public void remove(View view) {
        ObjectAnimator animator = mAnimators.remove(view);
        if (animator != null) {
            animator.cancel();
        }
        if (view != null) {
            view.setRotation(0f);
        }
    }

    public void removeAll() {
        stopAll();
        mAnimators.clear();
    }

    private void wiggle(View view) {
        ObjectAnimator animator = mAnimators.get(view);
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(view, "rotation", -ANGLE, ANGLE);
            animator.setDuration(DURATION);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimators.put(view, animator);
        }
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }
}
