/*
 * Builds AboutActivity under a plain Application in place of the manifest's, then checks the
 * action bar title, the formatted version line, and that tapping the toolbar's image button
 * finishes the screen.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syviria.dreambook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tool-bar screen under the app's theme, which brings an action bar of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolbarActivityTest {

    @Test
    public void aboutShowsTheInstalledVersionAndItsToolbarGoesBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(about.getString(R.string.about_title), about.getSupportActionBar().getTitle().toString());
        assertEquals(about.getString(R.string.about_version, "6.0.1"),
                ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        View back = null;
        // Takes the toolbar's ImageButton child, the last one if there are several. The toolbar
        // must have one, or back stays null and the click throws.
        for (int i = 0; i < about.toolbar.getChildCount(); i++) {
            if (about.toolbar.getChildAt(i) instanceof ImageButton) {
                back = about.toolbar.getChildAt(i);
            }
        }
        back.performClick();
        // isFinishing is true only once the click has led to finish().
        assertTrue(about.isFinishing());
    }
}
