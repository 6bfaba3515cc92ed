package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: settings: "switch account" opens the login and hands its result back; the switches are kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void switchAccountOpensTheLoginAndReturnsItsResult() throws Exception {
        int userId = job.server.getStore().register("13000000011", "secret11", "Ray").id;
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).updateUserId(userId);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_logout).getVisibility());
        screen.findViewById(R.id.tv_logout).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("hasLogin", login.getStringExtra("fromswitch"));
        Intent signedIn = new Intent().putExtra("userId", userId);
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, signedIn);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aGuestHasNoLogoutAndTheSwitchesAreKept() throws Exception {
        // the visitor the launch made for the device
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).logoutBy(job.server.getStore().newDevice("2", "robolectric").id);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_logout).getVisibility());
        android.content.SharedPreferences prefs = screen.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        assertFalse(prefs.getBoolean("allow_network_2g3g", false));
        screen.findViewById(R.id.allow_network_2g3g_imageview).performClick();
        assertTrue(prefs.getBoolean("allow_network_2g3g", false));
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
}
