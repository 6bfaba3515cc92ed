package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.activity.LaunchActivity;
import com.syviria.oldapp.dreambook.activity.NewNavigationActivity;
import com.syviria.oldapp.dreambook.view.dialog.LaunchDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/** Job 1: the first run from the launcher shows the terms, gets the device an id from the server and opens the intro. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void firstRunAgreesToTermsGetsDeviceIdAndOpensIntro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        LaunchActivity screen = launcher.get();

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof LaunchDialog && terms.isShowing());
        terms.findViewById(app.getResources().getIdentifier("btn_sure", "id", app.getPackageName())).performClick();

        // the splash counts its seconds down in real time while the server answers
        Intent next = null;
        for (int step = 0; step < 40 && next == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("nothing opened after the terms", next);
        assertEquals(NewNavigationActivity.class.getName(), next.getComponent().getClassName());
        String deviceId = DBUserManager.getInstance().getDeviceId(app, "0");
        assertNotNull("no device id saved", deviceId);
        assertNotNull("the server does not know the device " + deviceId, job.server.getStore().device(deviceId));
        // the splash's timers end with it
        launcher.pause().stop().destroy();
    }
}
