/*
 * Runs BookSearchActivity under Robolectric against a local backend that is started fresh before
 * each test and shut down with Commerce.stop afterwards. Each test builds the screen from an
 * intent, types into its SearchView and waits with Backend.waitUntil for the server's answer to
 * show, finding shown text with BookDetailJobTest.find. The tests cover opening the search from
 * the main screen, the hot words shown before a query, which books, zones and courses a query
 * finds, the query kept across focus changes, an offline search followed by an online one, a
 * failed next page of zones, and a guest's wish for a missing book.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.syviria.dreambook.activity.BookDetailJobTest;
import com.syviria.dreambook.activity.MainManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.Backend;
import server.BackendServer;
import server.Commerce;

/**
 * The store's search button opens the search, and a query lists the stored books whose
 * name holds it, with the zones and courses it finds; before a query it shows the server's hot words.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchJobTest {

    private BackendServer server;

    /**
     * A new backend per test keeps the added course, zones and wishes of one test out of the
     * others.
     */
    @Before
    public void startServer() {
        server = Backend.start();
    }

    /**
     * Some tests stop the server themselves partway through; this teardown still runs after them.
     */
    @After
    public void stopServer() throws Exception {
        Commerce.stop(server);
    }

    @Test
    @Config(qualifiers = "h1200dp") // a screen tall enough for the found courses and zones above the books
    public void storeSearchFindsBooksByName() throws Exception {
        // The main screen is given time to load its tags (the "绘本故事" text) before the search
        // button is tapped, so the tap hits a screen that has finished its first load.
        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        final View root = main.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(root, "绘本故事") != null);
        main.findViewById(com.syviria.dreambook.R.id.search_btn).performClick();
        // The shadow only records the intent; the search screen is built from that same intent
        // further down, which is how it gets whatever extras the main screen put in.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertNotNull("the search button opens the search", search);
        assertEquals(BookSearchActivity.class.getName(), search.getComponent().getClassName());

        // The course is added before the search screen exists, so the server already holds it when
        // the query runs; its name holds the query "恐龙".
        server.getStore().addCourse(31, "恐龙AR课", 1, 10, 0);
        BookSearchActivity screen = Robolectric.buildActivity(BookSearchActivity.class, search).setup().get();
        final View page = screen.getWindow().getDecorView();
        // the shown tab ("all") offers the server's hot words (its most read books) under the search bar
        final View allTab = (View) screen.findViewById(com.syviria.oldapp.dreambook.R.id.rvBook).getParent();
        // The expected hot word is the name of the store's single most read book, taken from the
        // same store the app asks.
        String hot = server.getStore().mostRead(1).get(0).name;
        Backend.waitUntil(() -> BookDetailJobTest.find(allTab, hot) != null);
        assertNotNull("the hot words show", BookDetailJobTest.find(allTab, hot));
        ((SearchView) screen.findViewById(com.syviria.oldapp.dreambook.R.id.search_view)).setQuery("恐龙", true);
        // The first result waited for is a book whose name holds "恐龙"; the assertions below only
        // run once it is shown.
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "恐龙在哪里") != null);
        assertNotNull(BookDetailJobTest.find(page, "恐龙在哪里"));
        // This check is made only in the all tab, where "小熊的第一天", which does not hold the query,
        // must be absent.
        assertNull("only the books whose name holds the query", BookDetailJobTest.find(allTab, "小熊的第一天"));
        // the zones and courses found head the results
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "恐龙AR课") != null);
        // The zone that holds the query shows, while the zone and the course that don't hold it
        // stay absent.
        assertNotNull(BookDetailJobTest.find(page, "恐龙时代"));
        assertNull(BookDetailJobTest.find(page, "海洋世界"));
        assertNull(BookDetailJobTest.find(page, "一年级数学AR课"));
    }

    @Test
    public void aQueryTypedAfterThePassedKeyStaysWhenTheScreenComesBack() throws Exception {
        // The "searchKey" extra puts "恐龙" into the search field when the screen opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchActivity.class)
                .putExtra("searchKey", "恐龙");
        ActivityController<BookSearchActivity> controller = Robolectric.buildActivity(BookSearchActivity.class, intent).setup();
        // Focus is given once before reading the field, as the passed key is expected to be in
        // place by then.
        controller.windowFocusChanged(true);
        SearchView search = (SearchView) controller.get().findViewById(com.syviria.oldapp.dreambook.R.id.search_view);
        assertEquals("恐龙", search.getQuery().toString());
        search.setQuery("小熊", true);
        // the user opens a result and comes back to the search
        controller.windowFocusChanged(false);
        // Losing and regaining focus stands for leaving to a result and coming back; the typed
        // "小熊" must not be replaced by the passed "恐龙".
        controller.windowFocusChanged(true);
        assertEquals("小熊", search.getQuery().toString());
    }

    /** The book tab: a search made with no network does not keep the next one, made online, from running. */
    @Test
    public void searchOfflineLetsTheNextSearchRun() throws Exception {
        // FROM_BOOK opens the screen on its book tab, where this search is made.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchActivity.class)
                .putExtra(BookSearchActivity.KEY_FROM, BookSearchActivity.FROM_BOOK);
        BookSearchActivity screen = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
        SearchView search = (SearchView) screen.findViewById(com.syviria.oldapp.dreambook.R.id.search_view);
        // Every network the connectivity service reports is marked disconnected through its
        // shadow, so the first query is made with no network at all.
        android.net.NetworkInfo[] networks = ((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (android.net.NetworkInfo network : networks) {
            shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        // This query runs while offline; the networks are set back to connected right after it.
        search.setQuery("恐龙", true);
        for (android.net.NetworkInfo network : networks) {
            shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.CONNECTED);
        }
        search.setQuery("小熊", true);
        // The server log must hold a search for "小熊", which appears percent-encoded as its UTF-8
        // bytes in the keyWord parameter.
        Backend.waitUntil(() -> server.requests().toString().contains("/core/search/home?keyWord=%E5%B0%8F%E7%86%8A"));
        assertTrue("the online search reaches the server",
                server.requests().toString().contains("/core/search/home?keyWord=%E5%B0%8F%E7%86%8A"));
    }

    /** The zone tab: when the next page can't be had (the server gone), the zones found so far stay shown. */
    @Test
    public void foundZonesStayWhenTheNextPageFails() throws Exception {
        // Twelve zones with ids 300 to 311, named "星空专区0" to "星空专区11", all matching the query, so
        // the list has more than the first page to ask for.
        for (int i = 0; i < 12; i++) {
            server.getStore().addZone(300 + i, "星空专区" + i, 10);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchActivity.class)
                .putExtra(BookSearchActivity.KEY_FROM, 2);
        BookSearchActivity screen = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
        ((SearchView) screen.findViewById(com.syviria.oldapp.dreambook.R.id.search_view)).setQuery("星空专区", true);
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "星空专区0") != null);
        View zones = BookDetailJobTest.find(page, "星空专区0");
        // The loop climbs from the shown zone name up to the list that holds it; that list's
        // parent is the tab whose views are checked.
        while (!(zones instanceof android.support.v7.widget.RecyclerView)) {
            zones = (View) zones.getParent();
        }
        final View tab = (View) zones.getParent();
        // The server is stopped only after the first page is shown, so only the later page
        // requests fail.
        server.stop();
        // Three hard flings, each followed by Commerce.settle, scroll the list to its end so the
        // screen asks for the next page.
        for (int i = 0; i < 3; i++) {
            ((android.support.v7.widget.RecyclerView) zones).fling(0, 20000);
            Commerce.settle();
        }
        // After the failure the results view stays visible and the no-results view does not show.
        assertEquals("the zones found stay shown", View.VISIBLE, tab.findViewById(com.syviria.oldapp.dreambook.R.id.rslt_view).getVisibility());
        assertNotEquals(View.VISIBLE, tab.findViewById(com.syviria.oldapp.dreambook.R.id.no_rslt_view).getVisibility());
    }

    /** The book and the all tabs: a guest (no user stored yet) wishes for a book the search did not find, and the wish is sent. */
    @Test
    public void aGuestsWishForABookNotFoundIsSent() throws Exception {
        // The book tab first, then the all tab; each call waits until its own wish arrives, so the
        // two wishes sit in the store in this order.
        wishAsGuest(BookSearchActivity.FROM_BOOK, com.syviria.oldapp.dreambook.fragment.SearchBookFragment.class, "月亮船");
        wishAsGuest(BookSearchActivity.FROM_ALL, com.syviria.oldapp.dreambook.fragment.SearchAllFragment.class, "星星船");
        // The store keeps each wish as text with the book name between "|" signs.
        assertTrue("the wishes reach the server", server.getStore().searchWishes().get(0).contains("|月亮船|")
                && server.getStore().searchWishes().get(1).contains("|星星船|"));
    }

    private void wishAsGuest(int from, Class<?> tabClass, String bookName) throws Exception {
        // The count before the wish; the wait at the end ends once one more wish is stored.
        int sent = server.getStore().searchWishes().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchActivity.class)
                .putExtra(BookSearchActivity.KEY_FROM, from);
        BookSearchActivity screen = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
        ((SearchView) screen.findViewById(com.syviria.oldapp.dreambook.R.id.search_view)).setQuery("没有这本书", true);
        // The tab's view is the view of the fragment of the given class; if no fragment matches,
        // tab stays null and the lookup below fails.
        View tab = null;
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment)) {
                tab = fragment.getView();
            }
        }
        final android.widget.TextView wish = (android.widget.TextView) tab.findViewById(com.syviria.oldapp.dreambook.R.id.txt_no_search_rslt_oclick);
        // The wish link shows only once the search for "没有这本书" has come back with nothing found.
        Backend.waitUntil(() -> wish.getVisibility() == View.VISIBLE);
        android.os.SystemClock.sleep(1000); // a tap of its own, not a double tap
        ((android.text.Spanned) wish.getText()).getSpans(0, wish.length(), android.text.style.ClickableSpan.class)[0].onClick(wish);
        // The wish dialog is the latest dialog shown after the link's span was clicked.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.syviria.oldapp.dreambook.R.id.et_book_name)).setText(bookName);
        android.os.SystemClock.sleep(1000); // a tap of its own, not a double tap
        dialog.findViewById(com.syviria.oldapp.dreambook.R.id.btn_confirm).performClick();
        // Returns only once the server has stored the new wish, so the next call starts after this
        // one is done.
        Backend.waitUntil(() -> server.getStore().searchWishes().size() > sent);
    }
}
