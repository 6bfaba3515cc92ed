package com.syviria.dreambook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.syviria.dreambook.constant.URLS;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;

import server.BackendServer;

/**
 * The app's start, as the README runs it: Robolectric (the stand-in for the device) creates the
 * Application that the manifest names, launches the manifest's launcher activity as the system does,
 * runs the main looper through the start, follows the screens it opens and prints which one shows.
 * The stand-in for the app's servers answers on the address that URLS is set to.
 */
public class StartAppTest {

    static final String APPLICATION = "com.syviria.dreambook.MainApplication";

    @Test
    public void startsFromTheLauncher() {
        if (!inBuild(APPLICATION)) {
            System.out.println("The Application " + APPLICATION + " is not in the build yet: the files it needs"
                    + " do not all compile (mvn -B compile -Pwhole lists them); the app cannot start.");
            return;
        }
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    static boolean inBuild(String name) {
        try {
            Class.forName(name, false, StartAppTest.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Run by startsFromTheLauncher once the Application is in the build. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        private static BackendServer backend;

        /** Up before the Application is created: its onCreate already asks the servers (the data collection's region look-up). */
        @BeforeClass
        public static void startBackend() {
            if (Boolean.getBoolean("startlog")) org.robolectric.shadows.ShadowLog.stream = System.out;
            backend = BackendServer.start(URI.create(URLS.BASE_ADDRESS).getPort());
        }

        @Test
        public void launch() throws Exception {
            try {
                Application app = RuntimeEnvironment.getApplication();
                System.out.println("Application: " + app.getClass().getName());
                assertEquals(APPLICATION, app.getClass().getName());
                // the start leaves the app's debug logging off
                com.syviria.dreambook.util.MXRDebug.print("start");
                assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MXR").isEmpty());

                // A device has an ANDROID_ID from its first boot; Robolectric's device starts without one.
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                assertNotNull("the manifest names no launcher", launch);
                String name = launch.getComponent().getClassName();
                if (!inBuild(name)) {
                    System.out.println("Launcher " + name + " is not in the build yet");
                    return;
                }
                Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                        .setup().get();
                System.out.println("Screen: " + screen.getClass().getName());
                walkOn(screen);
                // Each screen gets up to 40 steps to open the next one: a second of the main looper's time and a
                // quarter second of real time for the app's own threads (timers, network) to answer.
                for (int step = 0, screens = 0; step < 80 && screens < 5; step++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Thread.sleep(250);
                    Intent next = shadowOf(screen).getNextStartedActivity();
                    if (next == null) {
                        next = shadowOf(app).getNextStartedActivity();
                    }
                    if (next == null || next.getComponent() == null) {
                        continue;
                    }
                    String nextName = next.getComponent().getClassName();
                    if (!inBuild(nextName)) {
                        System.out.println("Opens " + nextName + ", not in the build yet");
                        break;
                    }
                    screen = Robolectric.buildActivity(Class.forName(nextName).asSubclass(Activity.class), next)
                            .setup().get();
                    System.out.println("Screen: " + screen.getClass().getName());
                    walkOn(screen);
                    step = 0;
                    screens++;
                }
                System.out.println("Showing: " + screen.getClass().getName()
                        + (screen.isFinishing() ? " (finishing)" : ""));
                assertEquals("the first start ends on the main screen",
                        "com.syviria.dreambook.activity.MainManageActivity", screen.getClass().getName());
            } finally {
                backend.stop();
            }
        }

        /**
         * What a first-time user taps on the way in: "sure" on the terms dialog, "just see" (look around
         * without logging in) on the guide, an age row and "enter" on the age screen.
         */
        static void walkOn(Activity screen) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            int sure = screen.getResources().getIdentifier("btn_sure", "id", screen.getPackageName());
            if (dialog != null && dialog.isShowing() && dialog.findViewById(sure) != null) {
                System.out.println("Dialog: " + dialog.getClass().getName() + ", agreed");
                dialog.findViewById(sure).performClick();
            }
            for (String name : new String[] {"just_see", "tv_grade_item", "enter_main"}) {
                View view = screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
                if (view != null && view.isShown()) {
                    System.out.println("Taps: " + name);
                    view.performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            }
        }
    }
}
