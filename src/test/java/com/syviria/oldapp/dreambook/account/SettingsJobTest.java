/*
 * Covers SettingActivity for a signed-in user and for the device's visitor. Switching account goes
 * through a confirm dialog to LoginActivity, and the login's result is handed back as the settings
 * screen's own result. The logout row shows only for a signed-in user, the 2G/3G switch is kept in
 * the "ecnu" preferences, and the password change goes through a dialog fragment to the Store. The
 * reminder test first loads the server config, as the main screen does, then taps a point on
 * SetReminderActivity's bar and checks that alarm_time and the bar's position are kept.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.view.widget.SetTextSizeView;
import com.syviria.oldapp.dreambook.activity.SetReminderActivity;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Settings: "switch account" opens the login and hands its result back; the switches and the reading reminder are kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void switchAccountOpensTheLoginAndReturnsItsResult() throws Exception {
        // The user is signed in only on MXRDBManager before the screen is built, which is enough
        // for the logout row to be visible.
        int userId = job.server.getStore().register("13000000011", "secret11", "Ray").id;
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).updateUserId(userId);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_logout).getVisibility());
        screen.findViewById(R.id.tv_logout).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        // Confirming the dialog starts LoginActivity with the extra fromswitch="hasLogin".
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("hasLogin", login.getStringExtra("fromswitch"));
        Intent signedIn = new Intent().putExtra("userId", userId);
        // A RESULT_OK carrying the userId is fed back as the login's answer; the settings screen
        // must then finish with RESULT_OK.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, signedIn);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aGuestHasNoLogoutAndTheSwitchesAreKept() throws Exception {
        // the visitor the launch made for the device
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).logoutBy(job.server.getStore().newDevice("2", "robolectric").id);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With only the visitor signed in, the logout row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_logout).getVisibility());
        android.content.SharedPreferences prefs = screen.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        // The switch starts off, is turned on by one tap and off by a second tap.
        assertFalse(prefs.getBoolean("allow_network_2g3g", false));
        screen.findViewById(R.id.allow_network_2g3g_imageview).performClick();
        assertTrue(prefs.getBoolean("allow_network_2g3g", false));
        // Real time passes between the two taps on the switch.
        Thread.sleep(850);
        screen.findViewById(R.id.allow_network_2g3g_imageview).performClick();
        assertFalse(prefs.getBoolean("allow_network_2g3g", false));
    }

    @Test
    public void aSignedInUserChangesThePassword() throws Exception {
        server.Store.User ray = job.server.getStore().register("13000000012", "secret12", "Ray");
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).updateUserId(ray.id);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.fl_alter_pwd).performClick();
        // The password dialog is added as a fragment through a transaction, so the main looper is
        // idled before it is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment change = (android.support.v4.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("changePwdDialog");
        View form = change.getView();
        ((android.widget.EditText) form.findViewById(R.id.et_new_pwd)).setText("newpass12");
        ((android.widget.EditText) form.findViewById(R.id.et_confirm_pwd)).setText("newpass12");
        form.findViewById(R.id.btn_confirm).performClick();
        // the server took it: the dialog closes
        server.Backend.waitUntil(() -> !change.isAdded());
        assertFalse(change.isAdded());
        assertTrue(job.server.getStore().passwordMatches(ray, "newpass12"));
        assertFalse(job.server.getStore().passwordMatches(ray, "secret12"));
    }

    @Test
    public void theReminderScreenKeepsTheChosenTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the server's rest reminder (30 minutes), fetched as the main screen does
        ((MainApplication) app).getConfigServer();
        // The server config is in once server_config_time is no longer 0; only then is the visitor
        // signed in and the settings screen built.
        server.Backend.waitUntil(() -> PreferenceKit.getInt(app, "server_config_time") != 0);
        MXRDBManager.getInstance(app).logoutBy(job.server.getStore().newDevice("2", "robolectric").id);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.fl_duration_reminder).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetReminderActivity.class.getName(), open.getComponent().getClassName());

        // the points are 30, 60 and 90 minutes and "no hint"; a tap on the third
        SetTextSizeView bar = reminder(open);
        // The bar starts at its first point (position 0).
        assertEquals(0, bar.getCurrentPosition());
        Field points = SetTextSizeView.class.getDeclaredField("points");
        points.setAccessible(true);
        // The x of the third entry in the bar's private points list is the target; the touch is
        // placed at y=10.
        float x = ((List<Point>) points.get(bar)).get(2).x;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // A down at time 0 and an up 50 ms later, both at that x, make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
        // The third point stores 90 × 60 = 5400 under alarm_time, and a newly built reminder
        // screen shows position 2.
        assertEquals(90 * 60, PreferenceKit.getInt(app, "alarm_time"));
        assertEquals(2, reminder(open).getCurrentPosition());
    }

    /** Opens the reminder screen and lays its bar out on a 480 px wide screen. */
    private static SetTextSizeView reminder(Intent open) {
        // Each call builds a new SetReminderActivity from the same intent, so the second call
        // checks what was kept rather than the same view.
        SetReminderActivity screen = Robolectric.buildActivity(SetReminderActivity.class, open).setup().get();
        SetTextSizeView bar = (SetTextSizeView) screen.findViewById(R.id.setCustomSeekBar);
        // Without a measure and layout pass the bar would have no size; it gets at most 480 px of
        // width and 800 px of height and is laid out at its measured size.
        bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        return bar;
    }
}
