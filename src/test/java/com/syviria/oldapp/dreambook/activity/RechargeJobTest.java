package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.AliPay;
import com.syviria.bookhome.activity.SwingLuckyBagActivity;
import com.syviria.oldapp.dreambook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.Commerce;
import server.BackendServer;
import server.Store;

/**
 * Recharge and pay: the payment screen, opened as the lucky-bag page opens it, has the
 * server make an Alipay order and hands it to Alipay; only a paid order closes the screen with
 * RESULT_OK and asks for the recharge present.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        AliPay.answerForTests(AliPay.Answer.UNPAID);
        Commerce.stop(server);
    }


    private Activity openPayScreen(Store.User user) {
        Commerce.signIn(user, 0);
        // the lucky-bag page's "buy" (JS punch.punchFromWeb) opens the payment screen
        SwingLuckyBagActivity bag = Robolectric.buildActivity(SwingLuckyBagActivity.class).setup().get();
        bag.punchFromWeb("{\"price\":\"18\",\"luckyPackageId\":\"5\",\"bookGuids\":[]}");
        Intent intent = shadowOf(bag).getNextStartedActivity();
        return Robolectric.buildActivity(SelectRechargeActivity.class, intent).setup().get();
    }

    @Test
    public void alipayOrderIsPaidOnlyWhenAlipaySaysSo() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        Store.User user = store.register("13800000032", "secret", "小钱");

        final Activity screen = openPayScreen(user);
        Commerce.tap(screen.findViewById(R.id.btn_recharge));
        Backend.waitUntil(() -> store.orders().size() == 1);
        Store.Order order = store.orders().get(0);
        assertEquals(user.id, order.userId);
        assertEquals(3, order.type);
        assertEquals(18, order.price);
        // the stand-in Alipay answers unpaid: the screen stays, nothing is presented
        Commerce.settle();
        assertFalse(screen.isFinishing());
        assertFalse(order.presentGiven);

        // a second try that Alipay reports paid (and the server learns from Alipay)
        AliPay.answerForTests(AliPay.Answer.PAID);
        Commerce.tap(screen.findViewById(R.id.btn_recharge));
        // the server learns of the payment before the main looper runs the app's answer to it
        for (int i = 0; i < 200 && store.orders().size() < 2; i++) {
            Thread.sleep(50);
        }
        final Store.Order paid = store.orders().get(1);
        store.payOrder(paid.orderNo);
        Backend.waitUntil(() -> screen.isFinishing() && paid.presentGiven);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(paid.presentGiven);
        assertFalse(order.presentGiven);
    }

    @Test
    public void qqWalletWithoutQqMakesNoOrder() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Activity screen = openPayScreen(store.register("13800000033", "secret", "小钱"));
        Commerce.tap(screen.findViewById(R.id.rl_qq));
        Commerce.tap(screen.findViewById(R.id.btn_recharge));
        assertEquals("对不起，当前不支持QQ钱包支付", ShadowToast.getTextOfLatestToast());
        Commerce.settle();
        assertTrue(store.orders().isEmpty());
    }
}
