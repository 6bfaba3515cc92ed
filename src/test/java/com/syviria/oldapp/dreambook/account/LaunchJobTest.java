package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BindPhoneActivity;
import com.syviria.oldapp.dreambook.activity.LaunchActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.NewNavigationActivity;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.share.LaunchSharePreference;
import com.syviria.oldapp.dreambook.view.dialog.LaunchDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Backend;
import server.Store;


/**
 * The first run from the launcher shows the terms, gets the device an id from the server and opens the intro;
 * later starts show the server's launch ad and open the main screen, once a signed-in user has a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {
    @Rule
    public final JobRule job = new JobRule();

    /** The launcher's intent, as the system starts the app. */
    private static Intent launch(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The screen the splash opens; it counts its seconds down in real time while the server answers. */
    private static Intent next(LaunchActivity screen) throws Exception {
        Intent next = null;
        for (int step = 0; step < 40 && next == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("nothing opened", next);
        return next;
    }

    @Test
    public void firstRunAgreesToTermsGetsDeviceIdAndOpensIntro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = launch(app);
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        LaunchActivity screen = launcher.get();

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof LaunchDialog && terms.isShowing());
        terms.findViewById(app.getResources().getIdentifier("btn_sure", "id", app.getPackageName())).performClick();

        Intent next = next(screen);
        assertEquals(NewNavigationActivity.class.getName(), next.getComponent().getClassName());
        String deviceId = DBUserManager.getInstance().getDeviceId(app, "0");
        assertNotNull("no device id saved", deviceId);
        assertNotNull("the server does not know the device " + deviceId, job.server.getStore().device(deviceId));
        // the splash's timers end with it
        launcher.pause().stop().destroy();
    }

    /** An emulator whose ANDROID_ID is null: the first run still makes its UUID and opens the intro. */
    @Test
    public void firstRunWithoutAndroidIdOpensIntro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = launch(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier("btn_sure", "id", app.getPackageName())).performClick();
        assertEquals(NewNavigationActivity.class.getName(), next(launcher.get()).getComponent().getClassName());
        launcher.pause().stop().destroy();
    }

    @Test
    public void aSignedInUserBindsAPhoneOnceThenStartsShowTheLaunchAdAndOpenTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = job.server.getStore();
        // agreed and past the intro before; signed in with an account that has no phone yet
        PreferenceKit.putBoolean(app, "isAgree", true);
        MethodUtil.getInstance().setFirstIn(app, false);
        User user = new User();
        user.setUserID(store.register("13800000021", "secret21", "Kit").id);
        user.setLogin(true);
        user.setAge("6");
        MXRDBManager.getInstance(app).saveUser(user);
        JSONObject ad = new JSONObject();
        ad.put("advertId", 7);
        ad.put("name", "spring books");
        ad.put("imageUrl", job.server.getAddress() + "image/cover/" + store.books().get(0).guid + ".png");
        ad.put("type", 1);
        ad.put("content", job.server.getAddress() + "agreement.html");
        ad.put("showSeconds", 2);
        Backend.launchAd(job.server, ad);

        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class, launch(app)).setup().get();
        Intent bind = next(first);
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // the analytics start (UMConfigure.init) finds its companion package and tells of no failure
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
        shadowOf(first).receiveResult(bind, 102, new Intent().putExtra("phone_number", "13800000021"));
        assertEquals(MainManageActivity.class.getName(), next(first).getComponent().getClassName());
        assertEquals(ad.getString("imageUrl"), LaunchSharePreference.getLaunchAds().getImageUrl());

        // the book city of the main screen made the app the store's own (publisher "0"), which shows the ad
        ARUtil.getInstance().setPublishID(app, "0");
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class, launch(app)).setup().get();
        assertEquals("2" + second.getString(R.string.pass_ad_second),
                ((TextView) second.findViewById(R.id.textview_launch_time)).getText().toString());
        assertEquals(MainManageActivity.class.getName(), next(second).getComponent().getClassName());
    }

    /** A partner's link to a book, for a signed-in user: the main screen opens once, after the book's details. */
    @Test
    public void aPartnersBookLinkOpensTheMainScreenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = job.server.getStore();
        PreferenceKit.putBoolean(app, "isAgree", true);
        MethodUtil.getInstance().setFirstIn(app, false);
        User user = new User();
        user.setUserID(store.register("13800000022", "secret22", "Lin").id);
        user.setLogin(true);
        user.setAge("6");
        user.setBindPhone("13800000022");
        MXRDBManager.getInstance(app).saveUser(user);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("multimediabook://open?GUID=" + store.books().get(0).guid + "&key=1"),
                app, LaunchActivity.class).putExtra("EcunTecherOpen", true);

        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, link).setup();
        // the splash's seconds stand still while the server answers the book's details
        for (int i = 0; i < 200 && FileKit.getObject(app, ".file_external_book") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int mains = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            mains += MainManageActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mains);
        launcher.pause().stop().destroy();
    }
}
