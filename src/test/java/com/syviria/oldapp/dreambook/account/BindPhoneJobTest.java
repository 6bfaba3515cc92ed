/*
 * enterCode opens BindPhoneActivity as the login screen does, with from_login and the user's id,
 * and types the phone. It asks for a code and waits until LoginJobTest.loggedCode finds the code
 * sent to that phone. It then types the code and taps bind. The two tests check which screen opens
 * next and the phone the server holds for the user: bound when the phone is free, unchanged when
 * another account already has it.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BindPhoneActivity;
import com.syviria.oldapp.dreambook.activity.HaveBoundActivity;
import com.syviria.oldapp.dreambook.activity.SetLoginPwdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.Store;

/** A user signed in without a phone binds one with the SMS code, as the login screen opens BindPhoneActivity. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobTest {
    @Rule
    public final JobRule job = new JobRule();

    private BindPhoneActivity enterCode(int userId, String phone) throws Exception {
        Intent intent = new Intent().putExtra("from_login", true).putExtra("userId", userId);
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_account_phone)).setText(phone);
        screen.findViewById(R.id.tv_send_code).performClick();
        // The code is sent asynchronously, so this polls until it is logged; reading it earlier
        // would type null.
        Backend.waitUntil(() -> LoginJobTest.loggedCode(phone) != null);
        ((EditText) screen.findViewById(R.id.et_identify_code)).setText(LoginJobTest.loggedCode(phone));
        // SystemClock.sleep moves Robolectric's clock a second forward, so the send tap and the
        // bind tap are not close together in uptime.
        android.os.SystemClock.sleep(1000);
        screen.findViewById(R.id.btn_bind).performClick();
        return screen;
    }

    @Test
    public void smsCodeBindsThePhoneToTheUser() throws Exception {
        // A third-party account with no mobile, so binding starts from an account with no phone.
        Store.User user = job.server.getStore().registerThirdParty("WX|u-7", "Tom", "1", "");
        BindPhoneActivity screen = enterCode(user.id, "13600000007");
        assertEquals(SetLoginPwdActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        // The server's lookup by this phone now returns the same user.
        assertEquals(user.id, job.server.getStore().userByMobile("13600000007").id);
    }

    @Test
    public void aPhoneOfAnotherUserOpensHaveBound() throws Exception {
        // The phone belongs to Ann before Bob tries to bind it.
        job.server.getStore().register("13600000008", "secret8", "Ann");
        Store.User user = job.server.getStore().registerThirdParty("QQ|u-8", "Bob", "1", "");
        BindPhoneActivity screen = enterCode(user.id, "13600000008");
        assertEquals(HaveBoundActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        // Bob's mobile stays null, so the existing binding was not moved.
        assertNull(job.server.getStore().user(user.id).mobile);
    }
}
