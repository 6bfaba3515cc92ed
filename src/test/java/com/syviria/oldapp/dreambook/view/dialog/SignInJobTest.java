package com.syviria.oldapp.dreambook.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MyCouponActivity;
import com.syviria.oldapp.dreambook.model.personal.SignResultModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Job 39 (daily check-in and coins): the sign-in dialog, opened as the main screen opens it, signs
 * the user in on the server and hands on the day's coins; a second sign-in the same day is refused
 * and gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    /** The dialog with the arguments MainManageActivity builds from NEW_SING_IN; taps "sign". */
    private static SignResultModel[] sign(MyCouponActivity host, int coinNum) throws Exception {
        final SignResultModel[] result = new SignResultModel[1];
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasSign", false);
        bundle.putInt("coinNum", coinNum);
        bundle.putInt("signDayNum", 0);
        bundle.putString("signRules", "");
        bundle.putInt("vipFlag", 0);
        SignInNewDialog dialog = SignInNewDialog.newInstance();
        dialog.setArguments(bundle);
        dialog.setDismissListener(new SignInNewDialog.SignDialogDismissListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onSign(SignResultModel resultModel) {
                result[0] = resultModel;
            }
        });
        dialog.show(host.getSupportFragmentManager(), "sign");
        Commerce.settle();
        Commerce.tap(dialog.getView().findViewById(R.id.new_sign));
        return result;
    }

    @Test
    public void signingInGivesTheDaysCoinsOncePerDay() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        final Store.User user = store.register("13800000039", "secret", "小签");
        Commerce.signIn(user, 0);
        final int coins = user.coins;
        MyCouponActivity host = Robolectric.buildActivity(MyCouponActivity.class).setup().get();

        final SignResultModel[] first = sign(host, 1);
        Backend.waitUntil(() -> first[0] != null);
        assertEquals(Store.SIGN_COINS[0], first[0].getNum());
        assertEquals(coins + Store.SIGN_COINS[0], user.coins);
        assertTrue(store.signedToday(user.id));

        final SignResultModel[] second = sign(host, 1);
        Backend.waitUntil(() -> host.getString(R.string.str_signed_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(host.getString(R.string.str_signed_failed), ShadowToast.getTextOfLatestToast());
        assertNull(second[0]);
        assertEquals(coins + Store.SIGN_COINS[0], user.coins);
    }
}
