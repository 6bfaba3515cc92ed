/*
 * Checks under Robolectric that pausing a MattingView stops a running AnimationDrawable held deep
 * in its children, and that resuming restarts it while a never-started one stays stopped. The two
 * animations sit in different places: one is the image of a view inside a nested FrameLayout, the
 * other the background of a view added straight to the layer.
 */
package com.syviria.oldapp.dreambook.view.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Reading a book: while the reading screen is paused the page buttons' animations stop, and on
 * resume only those that were playing go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MattingViewTest {

    /**
     * Builds a fresh looping animation of two frames at 100 ms each. Each view gets its own
     * instance so their running states can be asserted apart.
     */
    private static AnimationDrawable frames() {
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(0xFFFF0000), 100);
        animation.addFrame(new ColorDrawable(0xFF00FF00), 100);
        animation.setOneShot(false);
        return animation;
    }

    @Test
    public void pauseStopsPlayingButtonsAndResumeRestartsOnlyThose() {
        Application app = RuntimeEnvironment.getApplication();
        MattingView layer = new MattingView(app);
        FrameLayout group = new FrameLayout(app);
        ImageView playing = new ImageView(app);
        ImageView idle = new ImageView(app);
        AnimationDrawable playingFrames = frames();
        AnimationDrawable idleFrames = frames();
        playing.setImageDrawable(playingFrames);
        idle.setBackgroundDrawable(idleFrames);
        group.addView(playing);
        layer.addView(group);
        layer.addView(idle);
        // Only the image animation is started, so after resume the background one must still be
        // stopped; this tells "restart those that played" apart from "restart all".
        playingFrames.start();

        layer.onPause();
        assertFalse(playingFrames.isRunning());

        layer.onResume();
        assertTrue(playingFrames.isRunning());
        assertFalse(idleFrames.isRunning());
    }
}
