/*
 * Sets up a signed-in guest and drives SelecteAgeActivity the way the guest path opens it. The
 * guest is a temporary user made in the server's store, and its id is written to both the local
 * database and the user cache. The first test lays out the age list, taps its first row and
 * confirms. It then checks the screen that opens, the age saved on the server and in the database,
 * and the "upload_age" preference. The second test confirms with no row tapped and expects a toast
 * and no new screen.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.SelecteAgeActivity;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** The age screen the guest path opens saves the chosen age on the server and locally, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AgeJobTest {
    /**
     * JobRule starts a fresh server before each test and resets the shared static state after it.
     */
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void chosenAgeIsSavedAndTheMainScreenOpens() throws Exception {
        // signed in as the guide's "just see" leaves it: the guest user in the database and the cache
        int userId = job.server.getStore().temporaryUser("500001").id;
        // The database and the cache get the same id, so the screen and its server call agree on
        // who is signed in.
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).updateUserId(userId);
        UserCacheManage.get().setUserId(userId);
        // setup() runs the activity through create, start and resume, so its views and list
        // adapter exist.
        SelecteAgeActivity screen = Robolectric.buildActivity(SelecteAgeActivity.class).setup().get();
        ListView ages = (ListView) screen.findViewById(R.id.lv_grade);
        // A ListView creates its row views only during layout, so without this measure and layout
        // pass (480 by 800, exact) getChildAt(0) would be null.
        ages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ages.layout(0, 0, 480, 800);
        // Row 0 is the first age in the list; the age assertions below expect "1" from it.
        TextView row = (TextView) ages.getChildAt(0).findViewById(R.id.tv_grade_item);
        row.performClick();
        // Tapping the row copies the row's tag into the age label, so the label shows the value
        // that enter_main will save.
        assertEquals(row.getTag(), ((TextView) screen.findViewById(R.id.age_text)).getText().toString());
        screen.findViewById(R.id.enter_main).performClick();

        assertEquals(MainManageActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        // The server, the local database and the tapped row all hold the same age, "1".
        assertEquals("1", job.server.getStore().user(userId).age);
        assertEquals("1", MXRDBManager.getInstance(screen).getLoginAge());
        // false is also the default passed here, so this holds whether the flag was cleared or
        // never set.
        assertFalse(PreferenceUtil.getBoolean(screen, "upload_age", false));
    }

    @Test
    public void noAgeChosenSavesNothing() throws Exception {
        // No user is set up in this test; only the missing choice matters.
        SelecteAgeActivity screen = Robolectric.buildActivity(SelecteAgeActivity.class).setup().get();
        screen.findViewById(R.id.enter_main).performClick();
        // The toast's text is the please_choose_age string, and no screen opens after it.
        assertEquals(screen.getString(R.string.please_choose_age), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
