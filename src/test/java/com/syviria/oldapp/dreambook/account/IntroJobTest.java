/*
 * Opens NewNavigationActivity, the intro of the first run, and taps one of its two buttons. "just
 * see" opens the age screen and signs in the guest; the test checks that the signed-in id in the
 * local database is a user the server knows. "login" opens MobileQuickLoginActivity with
 * fromNavigation set. JobRule gives each test its own server and resets shared static state
 * afterwards.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syviria.dreambook.activity.SelecteAgeActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.NewNavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The intro the first run opens: "just see" signs in the device's guest user, "login" opens the phone login. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void justSeeSignsInTheGuestAndAsksTheAge() throws Exception {
        NewNavigationActivity screen = Robolectric.buildActivity(NewNavigationActivity.class).setup().get();
        screen.findViewById(R.id.just_see).performClick();
        assertEquals(SelecteAgeActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        // The guest id is read from the local database after the tap, then looked up on the
        // server.
        int guest = MXRDBManager.getInstance(screen).getLoginUserID();
        Store.User user = job.server.getStore().user(guest);
        // The message carries the id, so a failure shows which guest the server is missing.
        assertTrue("guest " + guest + " unknown to the server", user != null);
    }

    @Test
    public void loginOpensThePhoneLoginWithTheTermsAgreed() throws Exception {
        NewNavigationActivity screen = Robolectric.buildActivity(NewNavigationActivity.class).setup().get();
        // Moves Robolectric's clock a second forward before the tap, as BindPhoneJobTest does
        // between its taps.
        android.os.SystemClock.sleep(1000);
        screen.findViewById(R.id.button_login).performClick();
        Intent next = JobRule.next(screen);
        assertEquals(MobileQuickLoginActivity.class.getName(), next.getComponent().getClassName());
        // fromNavigation is set on the login intent, and the test calls this the terms agreed.
        assertTrue(next.getBooleanExtra("fromNavigation", false));
    }
}
