/*
 * Drives MobileQuickLoginActivity against the test server that JobRule supplies, once by password
 * and once by SMS code. Each test seeds or reads the server's Store, fills the screen's fields and
 * taps, then checks the next started activity, the login kept by MXRDBManager and the Store.
 * codeFor and loggedCode are shared with the other account tests: the SMS code is never read from
 * the server but from the Robolectric log under the "SMSSDK" tag. The wrong-code test also needs
 * the clock moved past the send button's minute before a second code can be asked for.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.activity.SelecteAgeActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.SelecTagActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.Backend;
import server.Store;

/** Log in on MobileQuickLoginActivity as the intro's "login" button opens it, by password and by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Rule
    public final JobRule job = new JobRule();

    /**
     * Builds the screen with the extra fromNavigation=true and runs it through setup, so it is
     * created, started and resumed before any view is touched; the other account tests reuse it.
     */
    static MobileQuickLoginActivity open() {
        Intent intent = new Intent().putExtra("fromNavigation", true);
        return Robolectric.buildActivity(MobileQuickLoginActivity.class, intent).setup().get();
    }

    @Test
    public void passwordLoginStoresTheUserAndGoesToTags() throws Exception {
        // The age is set on the stored user before the login, so the assertion on getLoginAge
        // below checks that the login copies it from the server's answer.
        Store.User user = job.server.getStore().register("13800000011", "secret1", "Amy");
        user.age = "6";
        MobileQuickLoginActivity screen = open();
        ((EditText) screen.findViewById(R.id.edittext_quick_login_phone_number)).setText("13800000011");
        ((EditText) screen.findViewById(R.id.et_login_password)).setText("secret1");
        screen.findViewById(R.id.relativelayout_quick_login).performClick();

        // A user who already has an age goes to the tag picker rather than the age picker.
        assertEquals(SelecTagActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        MXRDBManager db = MXRDBManager.getInstance(screen);
        assertEquals(user.id, db.getLoginUserID());
        assertEquals("6", db.getLoginAge());
        // The login must also have recorded at least one device for this user on the server.
        assertTrue(job.server.getStore().user(user.id).devices.size() > 0);
    }

    /** Switches to the code login, asks for a code for the phone and types the code. */
    private static MobileQuickLoginActivity codeFor(String phone, boolean right) throws Exception {
        // The radio button switches the screen to code login; the phone must be typed before the
        // send button is tapped.
        MobileQuickLoginActivity screen = open();
        ((RadioButton) screen.findViewById(R.id.rb_code_login)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edittext_quick_login_phone_number)).setText(phone);
        screen.findViewById(R.id.button_get_varification).performClick();
        // The code only becomes known once it is written to the log, so the test waits on
        // loggedCode rather than reading it straight after the click.
        Backend.waitUntil(() -> loggedCode(phone) != null);
        String code = loggedCode(phone);
        ((EditText) screen.findViewById(R.id.edittext_quick_login_varification_code))
                .setText(right ? code : code.equals("0000") ? "0001" : "0000");
        // Moves Robolectric's clock a second forward between the send tap and the login tap.
        android.os.SystemClock.sleep(1000);
        screen.findViewById(R.id.relativelayout_quick_login).performClick();
        return screen;
    }

    @Test
    public void codeLoginMakesANewUserAndAsksTheAge() throws Exception {
        MobileQuickLoginActivity screen = codeFor("13800000012", true);
        // A phone with no account is registered by the code login, and the new user, having no age
        // yet, is sent to the age picker.
        assertEquals(SelecteAgeActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        Store.User user = job.server.getStore().userByMobile("13800000012");
        assertNotNull(user);
        assertEquals(user.id, MXRDBManager.getInstance(screen).getLoginUserID());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheServersCodesAreUsedNext() throws Exception {
        MobileQuickLoginActivity screen = codeFor("13800000013", false);
        // The refusal arrives as a MaterialDialog whose text is the identifying_code_error string;
        // no activity starts and no user is created.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(screen.getString(R.string.identifying_code_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(job.server.getStore().userByMobile("13800000013"));

        // a failed SMS check makes the screen turn to the server's code channel: a new code comes
        // from the server once the send button's minute is over
        android.os.SystemClock.sleep(61000);
        // Runs the main-looper tasks that came due once the clock moved, so the button's countdown
        // has ended before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button_get_varification).performClick();
        // This time the code is read from the server's pending SMS code for the phone, not from
        // the log.
        Backend.waitUntil(() -> job.server.getStore().pendingSmsCode("13800000013") != null);
        ((EditText) screen.findViewById(R.id.edittext_quick_login_varification_code))
                .setText(job.server.getStore().pendingSmsCode("13800000013"));
        android.os.SystemClock.sleep(1000);
        screen.findViewById(R.id.relativelayout_quick_login).performClick();
        assertEquals(SelecteAgeActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        assertEquals(job.server.getStore().userByMobile("13800000013").id, MXRDBManager.getInstance(screen).getLoginUserID());
    }

    /**
     * Scans every "SMSSDK" log entry and keeps the text after the last space of the last entry
     * that contains " <phone>: "; later entries override earlier ones, so a resent code wins. For
     * a message ending " 13800000012: 1234" it returns "1234". It returns null when no entry
     * matches.
     */
    static String loggedCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.contains(" " + phone + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
