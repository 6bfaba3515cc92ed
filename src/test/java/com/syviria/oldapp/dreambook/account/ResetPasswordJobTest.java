/*
 * Walks the "forgot password" flows from the login screens. By phone, the chain is ResetPswDialog,
 * then CheckCodeDialog with the SMS code from the log, then ResetPswFinishDialog, after which the
 * password is changed in the Store and the user is signed in on the device. By e-mail, askByEmail
 * opens a screen's popup through its private field, sends the address from PasswordFindDialog and
 * returns whichever dialog replaces it. The e-mail tests check a known address, an unknown one,
 * and that going back from the sent dialog leaves no dialog showing.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.view.PasswordFindDialog;
import com.syviria.dreambook.view.PasswordSendDialog;
import com.syviria.dreambook.view.dialog.ErrorDialog;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.view.dialog.CheckCodeDialog;
import com.syviria.oldapp.dreambook.view.dialog.ResetPswDialog;
import com.syviria.oldapp.dreambook.view.dialog.ResetPswFinishDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.Backend;
import server.Store;

/**
 * "forgot password" on the login screen, by phone: the number is checked, the SMS code
 * confirmed, the new password set on the server, and the user signed in with it. By e-mail, on the
 * quick-login and the N: login screen: the server's answer is shown, a sent dialog or an error.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void phoneCodeSetsANewPasswordAndSignsIn() throws Exception {
        Store store = job.server.getStore();
        // The account is made with an old password so that the later check can tell the new one
        // apart.
        Store.User user = store.register("13300000006", "oldpass6", "Max");
        // the launch left the device's visitor signed in
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).logoutBy(store.newDevice("2", "robolectric").id);
        MobileQuickLoginActivity screen = LoginJobTest.open();
        screen.findViewById(R.id.tv_forget_password).performClick();
        // the choice "by email / by phone / cancel" pops up over the screen
        Field field = MobileQuickLoginActivity.class.getDeclaredField("mPopup");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(screen);
        assertTrue(popup.isShowing());
        // Moves Robolectric's clock a second forward before each tap in this chain.
        android.os.SystemClock.sleep(1000);
        popup.getContentView().findViewById(R.id.tv_findpassword_phone).performClick();

        // The phone dialog is already the latest dialog after the popup tap, with no wait.
        Dialog reset = ShadowDialog.getLatestDialog();
        assertTrue(reset instanceof ResetPswDialog);
        ((EditText) reset.findViewById(R.id.et_phone_num)).setText("13300000006");
        android.os.SystemClock.sleep(1000);
        reset.findViewById(R.id.btn_next_step).performClick();
        // Only after the server accepts the number does the code dialog replace the phone dialog.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckCodeDialog);
        Dialog check = ShadowDialog.getLatestDialog();
        check.findViewById(R.id.btn_get_code).performClick();
        Backend.waitUntil(() -> LoginJobTest.loggedCode("13300000006") != null);
        ((EditText) check.findViewById(R.id.et_code)).setText(LoginJobTest.loggedCode("13300000006"));
        android.os.SystemClock.sleep(1000);
        check.findViewById(R.id.btn_next_step).performClick();

        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ResetPswFinishDialog);
        Dialog finish = ShadowDialog.getLatestDialog();
        ((EditText) finish.findViewById(R.id.et_psw)).setText("newpass6");
        ((EditText) finish.findViewById(R.id.et_confirm_psw)).setText("newpass6");
        android.os.SystemClock.sleep(1000);
        finish.findViewById(R.id.btn_finish).performClick();

        // The sign-in with the new password is the last step, so waiting for the device's login id
        // covers the server change too.
        Backend.waitUntil(() -> MXRDBManager.getInstance(screen).getLoginUserID() == user.id);
        assertTrue(store.passwordMatches(user, "newpass6"));
        assertEquals(user.id, MXRDBManager.getInstance(screen).getLoginUserID());
    }

    /** Forgot password, "by email" in the screen's popup, the address typed and sent: the dialog that answers. */
    private static Dialog askByEmail(Activity screen, String popupField, String mail) throws Exception {
        // The two login screens keep the popup in fields with different names, so the caller
        // passes the field name.
        screen.findViewById(R.id.tv_forget_password).performClick();
        Field field = screen.getClass().getDeclaredField(popupField);
        field.setAccessible(true);
        android.os.SystemClock.sleep(1000);
        ((PopupWindow) field.get(screen)).getContentView().findViewById(R.id.tv_findpassword_email).performClick();
        Dialog find = ShadowDialog.getLatestDialog();
        assertTrue(find instanceof PasswordFindDialog);
        ((EditText) find.findViewById(R.id.et_passwordtofind_mail)).setText(mail);
        find.findViewById(R.id.btn_passwordtofind_confirm).performClick();
        // Waits until some other dialog has become the latest, then returns that dialog, which may
        // be the sent dialog or an error.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != find);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void emailResetShowsTheSentDialogOnBothLoginScreens() throws Exception {
        // An e-mail account, registered with the trailing argument "0", is the only address the
        // server knows in this test.
        job.server.getStore().registerAccount("reader6@example.com", "oldpass6", "Mia", "0");
        Dialog sent = askByEmail(LoginJobTest.open(), "mPopup", "reader6@example.com");
        assertTrue(sent instanceof PasswordSendDialog);
        assertEquals("reader6@example.com", ((TextView) sent.findViewById(R.id.tv1_passwordtofind_alert)).getText().toString());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An unknown address is answered by an ErrorDialog carrying the server's message.
        Dialog error = askByEmail(login, "forgetPwdPopup", "nobody6@example.com");
        assertTrue(error instanceof ErrorDialog);
        assertEquals("用户不存在", ((TextView) error.findViewById(R.id.tv_error_message)).getText().toString());
        // The same LoginActivity, used again with the known address, still gets the sent dialog.
        assertTrue(askByEmail(login, "forgetPwdPopup", "reader6@example.com") instanceof PasswordSendDialog);
    }

    @Test
    public void theSentDialogOnTheQuickLoginScreenTakesThePlaceOfTheAddressDialog() throws Exception {
        job.server.getStore().registerAccount("reader7@example.com", "oldpass7", "Mia", "0");
        Dialog sent = askByEmail(LoginJobTest.open(), "mPopup", "reader7@example.com");
        // After the back tap each dialog shown in this test must be closed, the address dialog
        // included; a failing assertion names the dialog's class.
        sent.findViewById(R.id.btn_passwordtofind_alert_back).performClick();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.getClass().getSimpleName(), dialog.isShowing());
        }
    }
}
