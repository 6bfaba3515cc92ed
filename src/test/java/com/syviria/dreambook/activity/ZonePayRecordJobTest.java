/*
 * Opens SpecialZonePurchaseRecordActivity for a user set up on a fresh BackendServer and reads the
 * zone names out of its XRecyclerView. shownZones measures the list and lays it out at 480 by 1600
 * so its children exist, then collects their tv_special_topic_name texts. The tests cover four
 * cases: a bought package listing its zones; the list filled again after its fragment is detached
 * and attached; later pages requested as the list is flung to its end; and the screen torn down
 * right after an offline retry.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/** History: the zones the user bought show in the purchase record list ("My" tab's entry). */
@RunWith(RobolectricTestRunner.class)
public class ZonePayRecordJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    @Test
    public void boughtZonesShowInTheRecordList() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000371", "secret", "小录");
        store.addZone(81, "Forest", 5);
        store.addZone(82, "River", 8);
        store.addZone(83, "Desert", 9);
        // The package holds zones 81 and 83. The expected list is therefore Forest then Desert,
        // and River (82) is bought by no one.
        store.addSuit(8, "Wild", "", 12, 81, 83);
        store.setMxz(user, 20);
        Commerce.signIn(user, 0);
        // the package bought with the user's 美学值, as ZonePackageDetailActivity buys it
        Commerce.page("core/zone/suit/buy", "{\"suitId\":8,\"userId\":" + user.id + "}", null);

        // The activity is built only after the purchase request has been sent, so its first load
        // can include the bought zones.
        SpecialZonePurchaseRecordActivity screen = Robolectric.buildActivity(SpecialZonePurchaseRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialZonePurchaseRecordActivity.class)).setup().get();
        final XRecyclerView list = (XRecyclerView) screen.findViewById(R.id.xrv_special_zone);
        Backend.waitUntil(() -> !shownZones(list).isEmpty());
        assertEquals(Arrays.asList("Forest", "Desert"), shownZones(list));
    }

    /** The record list's view made again (the fragment detached and attached) shows the records again. */
    @Test
    public void recordsShowAgainWhenTheViewIsMadeAgain() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000373", "secret", "小再");
        store.addZone(91, "Meadow", 5);
        store.giveZone(user.id, 91);
        Commerce.signIn(user, 0);
        SpecialZonePurchaseRecordActivity screen = Robolectric.buildActivity(SpecialZonePurchaseRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialZonePurchaseRecordActivity.class)).setup().get();
        final XRecyclerView first = (XRecyclerView) screen.findViewById(R.id.xrv_special_zone);
        Backend.waitUntil(() -> !shownZones(first).isEmpty());
        Fragment records = screen.getSupportFragmentManager().findFragmentById(R.id.fl_zone_pay_record);
        // Detaching and then attaching the same fragment destroys and recreates its view. The list
        // is looked up again below because the first reference belongs to the old view.
        screen.getSupportFragmentManager().beginTransaction().detach(records).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(records).commitNow();
        final XRecyclerView list = (XRecyclerView) screen.findViewById(R.id.xrv_special_zone);
        Backend.waitUntil(() -> !shownZones(list).isEmpty());
        assertEquals(Arrays.asList("Meadow"), shownZones(list));
    }

    /** With 25 zones bought, scrolling to the end loads the second page and then the third. */
    @Test
    public void laterPagesLoadAtTheListsEnd() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000372", "secret", "小页");
        // Gives the user 25 zones, ids 400 to 424, each registered and then given, so the record
        // list spans more than one page.
        for (int i = 0; i < 25; i++) {
            store.addZone(400 + i, "Zone" + i, 5);
            store.giveZone(user.id, 400 + i);
        }
        Commerce.signIn(user, 0);
        SpecialZonePurchaseRecordActivity screen = Robolectric.buildActivity(SpecialZonePurchaseRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialZonePurchaseRecordActivity.class)).setup().get();
        final XRecyclerView list = (XRecyclerView) screen.findViewById(R.id.xrv_special_zone);
        Backend.waitUntil(() -> !shownZones(list).isEmpty());
        // For each of pages 2 and 3, flings toward the end and waits until a request containing
        // "page=N&" reaches the server. The trailing & keeps page=2 from matching page=20 and up.
        for (int page = 2; page <= 3; page++) {
            final String asked = "page=" + page + "&";
            list.fling(0, 20000);
            Backend.waitUntil(() -> server.requests().toString().contains(asked));
            // Commerce.settle runs after each page request, before the next fling.
            Commerce.settle();
        }
        assertTrue("the third page is asked for", server.requests().toString().contains("page=3&"));
    }

    /** With no network the user taps retry and leaves the screen before its two seconds are up: nothing breaks. */
    @Test
    public void leavingRightAfterAnOfflineRetryDoesNotCrash() throws Exception {
        server = Backend.start();
        // Every network the ConnectivityManager reports is set to DISCONNECTED, so the screen
        // starts offline.
        for (android.net.NetworkInfo network : ((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            org.robolectric.Shadows.shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        org.robolectric.android.controller.ActivityController<SpecialZonePurchaseRecordActivity> screen = Robolectric.buildActivity(SpecialZonePurchaseRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialZonePurchaseRecordActivity.class)).setup();
        Commerce.tap(screen.get().findViewById(R.id.load_failed));
        // The screen is paused, stopped and destroyed right after the retry tap, before any
        // delayed work can run.
        screen.pause().stop().destroy();
        // Advancing the looper three seconds runs the work that comes due after the retry's two
        // seconds. The test passes if nothing throws.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    private static List<String> shownZones(RecyclerView list) {
        // Measuring with specs of 0 (UNSPECIFIED) and laying out at fixed bounds makes the
        // RecyclerView create children. Only rows that fit within 1600 px are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_special_topic_name);
            // Rows without a tv_special_topic_name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
