/*
 * Robolectric tests of the limited-time free screen and the VIP book list, each run against a
 * backend whose Store is seeded with book guids before the screen is built. openLimitedFree sets
 * the offer's end relative to the current clock, so a positive or negative remaining time gives a
 * running or an ended offer. The inList helper lays out the whole window at 1080x1920 before
 * searching the list's attached rows, and firstTitle and scrollToEnd build on it. Results are read
 * after Backend.waitUntil because the data comes from the server, and tearDown stops the backend
 * each test stored in the shared field.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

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
 * Limited-time free and VIP books: the limited-free screen shows the offer's books and its
 * countdown, or "ended" once the offer is over; the VIP book screen lists the VIP books and opens a
 * book's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeAndVipBooksJobTest {
    /**
     * Guids of books the backend knows; the VIP test expects DINO's title 恐龙在哪里 in the first row
     * and DINO's guid in the detail intent.
     */
    static final String BEAR = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";
    static final String DINO = "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002";
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    /**
     * Builds the screen with BEAR and DINO as free books, ending remainingMs from now. It returns
     * once the books request was seen and the no-content view is gone, so callers can read list
     * rows at once.
     */
    private Activity openLimitedFree(long remainingMs) throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        store.limitedFreeBooks.add(BEAR);
        store.limitedFreeBooks.add(DINO);
        // An absolute end time from the current clock, e.g. now plus two days and an hour for the
        // running case, or now minus one second for the ended one.
        store.limitedFreeUntil = System.currentTimeMillis() + remainingMs;
        Commerce.signIn(store.register("13800000036", "secret", "小书"), 0);
        final Activity free = Robolectric.buildActivity(LimitedTimeFreeActivity.class).setup().get();
        Backend.waitUntil(() -> server.requests().toString().contains("/core/limited/time/books")
                && free.findViewById(R.id.rl_no_content).getVisibility() == View.GONE);
        return free;
    }

    private static RecyclerView list(Activity free) {
        return free.findViewById(R.id.limited_time_books);
    }

    @Test
    public void runningOfferShowsItsBooksAndCountdown() throws Exception {
        // 2*24*3600*1000 + 3600*1000 = 176,400,000 ms, two days and one hour, so the day digits
        // read "02". The extra hour keeps a few seconds of ticking from dropping them to "01".
        final Activity free = openLimitedFree(2 * 24 * 3600 * 1000L + 3600 * 1000L);
        // the countdown ticks once a second
        Backend.waitUntil(() -> ((TextView) inList(list(free), R.id.tv_day)).getText().length() > 0);
        assertEquals(View.GONE, free.findViewById(R.id.rl_no_content).getVisibility());
        assertEquals("02", ((TextView) inList(list(free), R.id.tv_day)).getText().toString());
        assertEquals(View.VISIBLE, inList(list(free), R.id.rl_title_span).getVisibility());
    }

    @Test
    public void endedOfferSaysSo() throws Exception {
        // -1000 puts the end one second in the past, so the ended text shows and the countdown
        // span is hidden.
        Activity free = openLimitedFree(-1000L);
        assertEquals(View.VISIBLE, inList(list(free), R.id.limited_end_txt).getVisibility());
        assertEquals(View.GONE, inList(list(free), R.id.rl_title_span).getVisibility());
    }

    @Test
    public void vipBookOpensItsDetail() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        store.vipBooks.add(DINO);
        store.vipBooks.add(BEAR);
        Commerce.signIn(store.register("13800000037", "secret", "小书"), 1);
        // as VipNewActivity opens it (route /oldApp/VipRecommendActivity)
        final Activity books = Robolectric.buildActivity(VIPBookActivity.class).setup().get();
        final RecyclerView list = books.findViewById(R.id.xr_recycler_view);
        Backend.waitUntil(() -> list.getAdapter() != null && firstTitle(list) != null);
        // DINO was added to vipBooks before BEAR and is expected in the first row.
        assertEquals("恐龙在哪里", firstTitle(list).getText().toString());

        View row = firstTitle(list);
        // Climbs from the title to the view that is a direct child of the RecyclerView, so the tap
        // lands on the whole row item.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        Commerce.tap(row);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DINO, detail.getStringExtra("bookGUID"));
        assertEquals(7, detail.getIntExtra("download_source_type", -1));
    }

    /** A load-more tried without network is not counted: once connected, the next one lists the second page. */
    @Test
    public void vipBooksLoadMoreWithoutNetworkKeepsItsPage() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        for (Store.Book book : store.books()) {
            store.vipBooks.add(book.guid); // 15 books: pages of 10 and 5
        }
        Commerce.signIn(store.register("13800000137", "secret", "小书"), 1);
        final Activity books = Robolectric.buildActivity(VIPBookActivity.class).setup().get();
        final RecyclerView list = books.findViewById(R.id.xr_recycler_view);
        Backend.waitUntil(() -> list.getAdapter() != null && firstTitle(list) != null);
        // The count after the first page includes whatever else the adapter holds, so the check
        // adds the 5 books of page two to it instead of expecting 15.
        final int rows = list.getAdapter().getItemCount();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first scroll runs with the default network off; once it is back on, the second
        // scroll must add exactly the 5 books of page two.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        scrollToEnd(list);
        shadowOf(connectivity).setDefaultNetworkActive(true);
        scrollToEnd(list);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == rows + 5);
        assertEquals(rows + 5, list.getAdapter().getItemCount());
    }

    /** The user's scroll to the end of the list, coming to rest there. */
    private static void scrollToEnd(RecyclerView list) {
        // Jumps to the last adapter position, lays the window out through inList so the rows
        // exist, then reports the idle scroll state by hand, as a real scroll coming to rest
        // would.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        inList(list, R.id.tv_vip_book_title);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static TextView firstTitle(RecyclerView list) {
        return (TextView) inList(list, R.id.tv_vip_book_title);
    }

    /** The view of this id in the first row (or header) of the list that holds one. */
    private static View inList(RecyclerView list, int id) {
        // the screen laid out on a phone-sized window, so the rows and the header exist
        View screen = list.getRootView();
        // A RecyclerView attaches its rows only during layout, so without this exact measure and
        // layout Robolectric would leave the list empty and every lookup would fail.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // Only attached children are searched, so rows scrolled out of the window are not found.
        // Null means no attached row holds the id, which the waits read as "not loaded yet".
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
