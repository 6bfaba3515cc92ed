/*
 * Buys suit 7 of zones 71 and 72, priced 30, from ZonePackageDetailActivity against a local
 * backend. openPackage sets up the Store, signs in, opens the screen, taps "buy" and waits for the
 * "ZonePackage" pay dialog. A balance of 40 pays the suit, leaving 10, and switches the screen to
 * its bought layout. A balance of 12 starts RechargeActivity with the needed and held amounts, and
 * ordering a recharge package there creates one unpaid order.
 */
package com.syviria.bookhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.bookhome.R;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Zone package purchase: "buy" on the package screen opens the pay dialog with the user's
 * balance; confirming pays the package from the balance and the screen turns to "bought"; a short
 * balance sends the user to recharge instead and buys nothing, where a package of the server's list is ordered.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonePurchaseJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    /**
     * The screen must show its unbought layout before "buy" is tapped, which means the suit's
     * status has loaded.
     */
    private ZonePackageDetailActivity openPackage(Store store, Store.User user) throws Exception {
        store.addZone(71, "Zoo", 5);
        store.addZone(72, "Sea", 25);
        // Suit 7 holds zones 71 and 72 at a price of 30 of its own; the zones' prices of 5 and 25
        // only feed the Store.
        store.addSuit(7, "Nature", "Animals", 30, 71, 72);
        Commerce.signIn(user, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZonePackageDetailActivity.class)
                .putExtra("suitId", 7).putExtra("suitName", "Nature");
        final ZonePackageDetailActivity screen = Robolectric.buildActivity(ZonePackageDetailActivity.class, intent)
                .setup().get();
        Backend.waitUntil(() -> screen.findViewById(R.id.unBuyLayout).getVisibility() == View.VISIBLE);
        Commerce.tap(screen.findViewById(R.id.btnBuy));
        Backend.waitUntil(() -> payDialog(screen) != null);
        return screen;
    }

    private static DialogFragment payDialog(ZonePackageDetailActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ZonePackage");
    }

    @Test
    public void packageIsPaidFromTheBalance() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        final Store.User user = store.register("13800000037", "secret", "小区");
        store.setMxz(user, 40);
        final ZonePackageDetailActivity screen = openPackage(store, user);

        Commerce.tap(payDialog(screen).getView().findViewById(R.id.rl_purchase));
        Backend.waitUntil(() -> screen.findViewById(R.id.allBuyLayout).getVisibility() == View.VISIBLE);
        assertTrue(store.ownsSuit(user.id, 7));
        // Buying the suit also makes its zones owned, checked here with zone 72.
        assertTrue(store.ownsZone(user.id, 72));
        // 40 minus the suit's 30 leaves 10.
        assertEquals(10, user.mxz, 0.001);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.allBuyLayout).getVisibility());
    }

    @Test
    public void shortBalanceGoesToRecharge() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000038", "secret", "小区");
        // 12 is below the suit's 30, so confirming must send the user to recharge.
        store.setMxz(user, 12);
        ZonePackageDetailActivity screen = openPackage(store, user);

        Commerce.tap(payDialog(screen).getView().findViewById(R.id.rl_purchase));
        // The start is read from the application's shadow, not the screen's, so a start made from
        // the dialog's context is seen as well.
        Intent recharge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // NEED_MXB carries the suit's price of 30 and TOTAL_MXB the balance of 12.
        assertEquals(30, recharge.getIntExtra("NEED_MXB", -1));
        assertEquals(12, recharge.getIntExtra("TOTAL_MXB", -1));
        Commerce.settle();
        assertFalse(store.ownsSuit(user.id, 7));

        // "recharge now": the server's packages are listed; the one chosen is ordered at its price
        store.addCoinPrice(9, 12, 120);
        RechargeActivity prices = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        final ViewGroup list = prices.findViewById(com.syviria.oldapp.dreambook.R.id.ll_recharge_prices);
        // The row count must equal the Store's package count before the last row, taken as package
        // 9, is tapped.
        Backend.waitUntil(() -> list.getChildCount() == store.coinPrices().size());
        Commerce.tap(list.getChildAt(list.getChildCount() - 1));
        Intent pay = shadowOf(prices).getNextStartedActivity();
        assertEquals(SelectRechargeActivity.class.getName(), pay.getComponent().getClassName());
        SelectRechargeActivity payScreen = Robolectric.buildActivity(SelectRechargeActivity.class, pay).setup().get();
        Commerce.tap(payScreen.findViewById(com.syviria.oldapp.dreambook.R.id.btn_recharge));
        Backend.waitUntil(() -> store.orders().size() == 1);
        assertEquals(9, store.orders().get(0).priceId);
        assertEquals(12, store.orders().get(0).price);
        // The order is recorded with package 9 and price 12, but it stays unpaid until the payment
        // completes.
        assertFalse(store.orders().get(0).paid);
    }
}
