/*
 * Fills RegistActivity's form and taps register, then follows the captcha dialog's SMS code to a
 * new account signed in on the device. The code is read from the "SMSSDK" log through
 * LoginJobTest.loggedCode. The refusal test covers a phone the Store already holds, which gets a
 * dialog other than the captcha, and passwords that differ, which are refused on the screen with
 * no account made.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.RegistActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.view.dialog.CaptchaDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.Store;

/** RegistActivity registers a phone account once its SMS code is confirmed, and signs the new user in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    @Rule
    public final JobRule job = new JobRule();

    /**
     * Resets ShadowDialog first so that getLatestDialog reflects only dialogs opened by this form.
     */
    private static RegistActivity fill(String phone, String password, String confirm, String nickName) {
        ShadowDialog.reset();
        RegistActivity screen = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_register_account)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_register_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_register_confirm_password)).setText(confirm);
        ((EditText) screen.findViewById(R.id.et_nick_name)).setText(nickName);
        screen.findViewById(R.id.btn_register).performClick();
        return screen;
    }

    @Test
    public void confirmedCodeRegistersAndSignsIn() throws Exception {
        RegistActivity screen = fill("13400000005", "secret5", "secret5", "Lily");
        // A free phone and matching passwords lead to the CaptchaDialog, where the SMS code is
        // asked for and confirmed.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog);
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha instanceof CaptchaDialog);
        captcha.findViewById(R.id.btn_get_code).performClick();
        Backend.waitUntil(() -> LoginJobTest.loggedCode("13400000005") != null);
        ((EditText) captcha.findViewById(R.id.et_code)).setText(LoginJobTest.loggedCode("13400000005"));
        captcha.findViewById(R.id.btn_confirm).performClick();

        Store store = job.server.getStore();
        // The wait holds until the server has the user and the device's login id equals that
        // user's id, since both happen after the confirm tap.
        Backend.waitUntil(() -> store.userByMobile("13400000005") != null
                && MXRDBManager.getInstance(screen).getLoginUserID() == store.userByMobile("13400000005").id);
        Store.User user = store.userByMobile("13400000005");
        assertNotNull(user);
        assertTrue(screen.isFinishing());
        assertEquals("Lily", user.nickName);
        assertEquals(user.id, MXRDBManager.getInstance(screen).getLoginUserID());
    }

    @Test
    public void takenPhoneOrMismatchedPasswordRegistersNothing() throws Exception {
        // The phone is registered beforehand, so the form's request meets a taken number.
        job.server.getStore().register("13400000006", "secret6", "Ann");
        fill("13400000006", "secret6", "secret6", "Anna");
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        // A taken phone gets some dialog, but not the captcha, so no code is ever sent.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof CaptchaDialog));

        // the passwords differ: refused on the screen, nothing is asked of the server
        fill("13400000007", "secret7", "secret8", "Bella");
        // No wait is needed here: the MaterialDialog is already showing right after the click, and
        // the Store holds no user for the phone.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertNull(job.server.getStore().userByMobile("13400000007"));
    }
}
