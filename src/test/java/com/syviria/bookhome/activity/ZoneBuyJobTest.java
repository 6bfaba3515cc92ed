/*
 * Buys one store zone from BooksActivity's zone bar against a local backend. openZoneAndConfirm
 * adds zone 91 priced 15, signs the user in, opens the list, taps the bar's pay button and
 * confirms the "zonePayDialog" fragment. With a balance of 20 the zone is bought, 5 remains and
 * the success message shows; with 10 the "PaySingleDialog" fragment opens and nothing changes.
 * tearDown stops the server through Commerce after each test.
 */
package com.syviria.bookhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BooksActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * One zone: a store zone's book list (BooksActivity as BookStoreNewFragment opens it) offers
 * the zone for its price; the pay dialog's confirm buys it from the user's 美学值 and says so; a short
 * balance opens PaySingleDialog and buys nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneBuyJobTest {
    /**
     * Started by each test itself, so the user and balance are set up before the screen loads.
     */
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    /**
     * The zone must be in the Store and the user signed in before the activity starts, because the
     * screen loads its data on creation.
     */
    private BooksActivity openZoneAndConfirm(Store.User user) throws Exception {
        server.getStore().addZone(91, "Jungle", 15);
        Commerce.signIn(user, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BooksActivity.class)
                .putExtra("tagId", 91).putExtra("tagName", "Jungle").putExtra("special_icon", "icon")
                .putExtra("special_desc", "desc").putExtra("download_source_type", 6);
        final BooksActivity screen = Robolectric.buildActivity(BooksActivity.class, intent).setup().get();
        // the zone's bar is on the list page, which the pager adds once the categories have come
        Backend.waitUntil(() -> screen.findViewById(R.id.ll_zone_pay) != null
                && screen.findViewById(R.id.ll_zone_pay).getVisibility() == View.VISIBLE);
        Commerce.tap(screen.findViewById(R.id.tv_zone_pay));
        Backend.waitUntil(() -> dialog(screen, "zonePayDialog") != null);
        Commerce.tap(dialog(screen, "zonePayDialog").getView().findViewById(R.id.tv_zone_pay_comfirm));
        return screen;
    }

    /**
     * Returns null until a fragment with that tag has been added, which lets waitUntil poll on it.
     */
    private static DialogFragment dialog(BooksActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the content text of the latest MaterialDialog only while it shows, else null, so
     * polling never reads a closed dialog.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getContentView() != null
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }

    @Test
    public void confirmBuysTheZone() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000391", "secret", "小专");
        store.setMxz(user, 20);
        final BooksActivity screen = openZoneAndConfirm(user);

        final String success = screen.getString(R.string.zone_pay_dialog_success);
        Backend.waitUntil(() -> success.equals(message()));
        assertEquals(success, message());
        assertTrue(store.ownsZone(user.id, 91));
        // 20 minus the zone's price of 15 leaves 5.
        assertEquals(5, user.mxz, 0.001);
    }

    @Test
    public void shortBalanceOffersTopUp() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000392", "secret", "小专");
        store.setMxz(user, 10);
        final BooksActivity screen = openZoneAndConfirm(user);

        // 10 is below the price of 15, so the top-up dialog opens in place of a purchase.
        Backend.waitUntil(() -> dialog(screen, "PaySingleDialog") != null);
        assertTrue(dialog(screen, "PaySingleDialog") != null);
        Commerce.settle();
        assertFalse(store.ownsZone(user.id, 91));
        // After Commerce.settle the zone must still be unowned and the balance unchanged at 10.
        assertEquals(10, user.mxz, 0.001);
    }
}
