package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.LoginOrRegisterActivity;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.Store;

/** The legacy login screen signs in through the .asmx UserLogin and links the user to the device. */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginJobTest {
    @Rule
    public final JobRule job = new JobRule();

    private LoginOrRegisterActivity logIn(String account, String password) {
        LoginOrRegisterActivity screen = Robolectric.buildActivity(LoginOrRegisterActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    @Test
    public void accountAndPasswordSignInAndLinkTheDevice() throws Exception {
        Store store = job.server.getStore();
        Store.User user = store.register("13200000004", "secret4", "Zoe");
        // the device id the launch got from the server for the visitor
        String deviceId = store.newDevice("2", "robolectric").id;
        MXRDBManager.getInstance(screenContext()).logoutBy(deviceId);

        LoginOrRegisterActivity wrong = logIn("13200000004", "wrong44");
        Backend.waitUntil(() -> shows("用户名或密码错误"));
        assertTrue("the server's message is not shown", shows("用户名或密码错误"));
        assertFalse(wrong.isFinishing());
        assertEquals(0, MXRDBManager.getInstance(wrong).getLoginUserID());

        LoginOrRegisterActivity screen = logIn("13200000004", "secret4");
        Backend.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(user.id, MXRDBManager.getInstance(screen).getLoginUserID());
        assertEquals(user.id, store.device(deviceId).userId);
    }

    /** The server can't link the user to the device: the login fails and its progress dialog goes. */
    @Test
    public void failedDeviceLinkClosesTheLoginDialog() throws Exception {
        job.server.getStore().register("13200000005", "secret5", "Max");
        // a device id the server never gave out
        MXRDBManager.getInstance(screenContext()).logoutBy("999999");

        LoginOrRegisterActivity screen = logIn("13200000005", "secret5");
        Backend.waitUntil(() -> shows("登录失败"));
        assertTrue("the failure is not shown", shows("登录失败"));
        assertFalse("the login dialog still blocks the screen", stillShows("正在登录…"));
        assertFalse(screen.isFinishing());
    }

    /** The user leaves while the login is on its way: its late answer signs no one in. */
    @Test
    public void loginAnsweredAfterLeavingSignsNoOneIn() throws Exception {
        Store store = job.server.getStore();
        store.register("13200000006", "secret6", "Ivy");
        MXRDBManager.getInstance(screenContext()).logoutBy(store.newDevice("2", "robolectric").id);

        LoginOrRegisterActivity screen = logIn("13200000006", "secret6");
        screen.findViewById(R.id.btn_back_login_register).performClick();
        Backend.waitUntil(() -> job.server.requests().contains("/service.asmx")); // UserLogin
        server.Commerce.settle();
        assertEquals(0, MXRDBManager.getInstance(screen).getLoginUserID());
    }

    /** QQ sign-in fails (no sign-in service here): the login dialog goes and the failure is shown. */
    @Test
    public void failedQQSignInClosesTheLoginDialog() throws Exception {
        LoginOrRegisterActivity screen = Robolectric.buildActivity(LoginOrRegisterActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        screen.findViewById(R.id.iv_login_qq).performClick();
        Backend.waitUntil(() -> shows("登录失败"));
        assertTrue("the failure is not shown", shows("登录失败"));
        assertFalse("the login dialog still blocks the screen", stillShows("正在登录…"));
    }

    /** Whether a toast dialog (MethodUtil.showToast) shows the text. */
    private static boolean shows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) dialog.findViewById(R.id.txt_toastcontent);
            if (content != null && text.contentEquals(content.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a toast dialog with the text is still on the screen. */
    private static boolean stillShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) dialog.findViewById(R.id.txt_toastcontent);
            if (dialog.isShowing() && content != null && text.contentEquals(content.getText())) {
                return true;
            }
        }
        return false;
    }

    private static android.content.Context screenContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
