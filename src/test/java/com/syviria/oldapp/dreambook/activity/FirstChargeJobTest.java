/*
 * Robolectric tests that drive the first-charge bag screen and the promo web page against a local
 * backend from Backend.start. Each test fills that backend's Store before building a screen, so
 * the screen's request already sees the offer. startWithOffer seeds a six-coin offer with three
 * gifts. The tests read the screen's views, tap its buy button and inspect the intents Robolectric
 * recorded for SelectRechargeActivity. The shared server field is set by every test, and tearDown
 * hands it to Commerce.stop afterwards.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.bookhome.activity.ShowFirstChargeActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.CoinPrice;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Backend;
import server.Commerce;
import server.BackendServer;
import server.Store;

/**
 * First-charge and lucky-bag promos: the bag's price and gifts come from the server, buying
 * opens the payment screen for the bag's price, and a paid bag can't be bought again; the promo web
 * page's punchFromWeb opens the same payment.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstChargeJobTest {
    /**
     * Assigned by each test through Backend.start or startWithOffer; tearDown reads it, so a new
     * test must start its backend through one of them.
     */
    private BackendServer server;

    /**
     * JUnit runs this after every test, passed or failed, so no backend outlives its test.
     */
    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }


    /**
     * Puts the offer into the store before any screen is built: price 6, an end date far ahead and
     * three int-pair gifts. The store is returned so a test can add bag books or users before the
     * screen fetches the offer.
     */
    private Store startWithOffer() {
        server = Backend.start();
        Store store = server.getStore();
        Store.FirstCharge offer = new Store.FirstCharge();
        offer.price = 6;
        offer.endDate = "2099-01-01 00:00:00";
        offer.gifts.add(new int[]{1, 10});
        offer.gifts.add(new int[]{2, 30});
        offer.gifts.add(new int[]{3, 100});
        store.firstCharge = offer;
        return store;
    }

    @Test
    public void bagIsBoughtThroughThePaymentScreen() throws Exception {
        Store store = startWithOffer();
        // One guid is saved on the device shelf below and the other is not, so the shelf check
        // after payment shows how each case is handled.
        store.firstCharge.bookGuids.add("BAG-ON-SHELF");
        store.firstCharge.bookGuids.add("BAG-NOT-STORED");
        Store.User user = store.register("13800000133", "secret", "小福");
        Commerce.signIn(user, 0);
        MXRDBManager db = MXRDBManager.getInstance(RuntimeEnvironment.getApplication());
        String[] shelf = {"OLD-FIRST", "BAG-ON-SHELF"};
        for (int i = 0; i < shelf.length; i++) {
            Book book = new Book();
            book.setGUID(shelf[i]);
            book.setShelfType(7);
            // Order indexes start at 1, giving OLD-FIRST 1 and BAG-ON-SHELF 2, so the later check
            // can see the paid bag's book take 0 while OLD-FIRST keeps 1.
            book.setOrderIndex(i + 1);
            db.saveBook(book);
        }

        final FirstChargeBagActivity bag = Robolectric.buildActivity(FirstChargeBagActivity.class).setup().get();
        final TextView price = bag.findViewById(R.id.af_activity_price);
        // The offer arrives from the backend after setup returns, so the test waits for the
        // formatted price of 6 before asserting on it.
        Backend.waitUntil(() -> price.getText().toString().equals(bag.getString(R.string.first_charge_price, 6)));
        assertEquals(bag.getString(R.string.first_charge_price, 6), price.getText().toString());
        assertEquals(1, ((LinearLayout) bag.findViewById(R.id.gift_content)).getChildCount());

        TextView buy = bag.findViewById(R.id.af_buy);
        Commerce.tap(buy);
        // The buy tap must start SelectRechargeActivity for a result, flagged fromFirstChargeBag,
        // with a CoinPrice of 6, the offer's price.
        ShadowActivity.IntentForResult pay = shadowOf(bag).getNextStartedActivityForResult();
        assertEquals(SelectRechargeActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertTrue(pay.intent.getBooleanExtra("fromFirstChargeBag", false));
        assertEquals(6, ((CoinPrice) pay.intent.getSerializableExtra("CoinPrice")).getCoinPrice());

        // Feeds RESULT_OK back as if payment finished, then idles the main looper so work posted
        // by the result runs before the button and the shelf order are read.
        shadowOf(bag).receiveResult(pay.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(buy.isEnabled());
        assertEquals(bag.getString(R.string.zone_has_pay), buy.getText().toString());
        // the bag's stored book moves to the front; the one not stored yet takes no place
        assertEquals(0, db.getBook("BAG-ON-SHELF").getOrderIndex());
        assertEquals(1, db.getBook("OLD-FIRST").getOrderIndex());
    }

    @Test
    public void paidBagIsOfferedNoMore() throws Exception {
        Store store = startWithOffer();
        Store.User user = store.register("13800000134", "secret", "小福");
        Commerce.signIn(user, 0);
        // Creates and pays an order for this user before the screen opens, so the server already
        // knows the bag as paid.
        store.payOrder(store.newOrder(user.id, "alipay", 0, 6, 1, 0, 0).orderNo);

        FirstChargeBagActivity bag = Robolectric.buildActivity(FirstChargeBagActivity.class).setup().get();
        // Waits until the screen's request to /coin/first/charge/info reached the server, so the
        // tap below comes after the answer is handled.
        Backend.waitUntil(() -> server.requests().size() > 0 && server.requests().toString().contains("/coin/first/charge/info"));
        Commerce.settle();
        Commerce.tap(bag.findViewById(R.id.af_buy));
        // A null here means the tap started no payment screen.
        assertNull(shadowOf(bag).getNextStartedActivityForResult());
    }

    @Test
    public void promoPageOpensThePayment() {
        server = Backend.start();
        Commerce.signIn(server.getStore().register("13800000135", "secret", "小福"), 0);
        ShowFirstChargeActivity page = Robolectric.buildActivity(ShowFirstChargeActivity.class).setup().get();
        // The page passes price and id as JSON strings; "12" and "3" must come back as CoinPrice
        // 12 and list id 3.
        page.punchFromWeb("{\"price\":\"12\",\"id\":\"3\",\"bookGuids\":[\"B1\"]}");
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(SelectRechargeActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("fromFirstChargeBag", false));
        CoinPrice price = (CoinPrice) pay.getSerializableExtra(ShowFirstChargeActivity.COINPRICE);
        assertEquals(12, price.getCoinPrice());
        assertEquals(3, price.getListId());
    }
}
