/*
 * Checks that a book written to the local database as downloaded appears on the shelf of both main
 * screens, MainManageActivity in this package and the one under oldapp. Each test gets a fresh
 * BackendServer, which is stopped through Commerce afterwards. saveDownloadedBook writes the Book
 * through MXRDBManager. openOldRootMain and openOldRootShelf open the old main screen, tap its
 * shelf tab and wait until the ShelfPageFragment's view holds the book's name. bookCell climbs
 * from that text up to the grid item. Text is looked up with BookDetailJobTest.find. The last test
 * builds a ShelfHeaderPageFragment alone inside a bare FragmentActivity.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.support.v4.app.Fragment;

import com.syviria.dreambook.fragment.ShelfHeaderPageFragment;
import com.syviria.dreambook.fragment.ShelfPageFragment;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import server.Backend;
import server.BackendServer;
import server.Commerce;

/**
 * A book the download has stored (downloaded, on the shelf) shows on the shelf tab of the
 * main screen, of either root.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobTest {

    /**
     * Assigned in startServer and stopped in stopServer. saveDownloadedBook and the sign-in test
     * read its store.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() throws Exception {
        Commerce.stop(server);
    }

    /**
     * Must run after startServer, because the create date is read from the running server's store.
     */
    private void saveDownloadedBook(Context app) {
        Book book = new Book();
        book.setGUID(BookDetailJobTest.GUID);
        book.setBookName("小熊的第一天");
        book.setBookType("1");
        book.setLoadState(3);
        book.setDownloadPercent(100);
        book.setShelfType(7); // as DownloadHelper stores a downloaded book
        book.setReadTime(System.currentTimeMillis()); // as MXRDownloadManager stores a new download
        book.setCreateDate(server.getStore().bookVersionTime(BookDetailJobTest.GUID)); // the version downloaded, as MXRDownloadManager stores it
        MXRDBManager.getInstance(app).saveBook(book);
    }

    private static com.syviria.oldapp.dreambook.activity.MainManageActivity openOldRootMain(Context app) {
        // A fixed, non-empty ANDROID_ID is written before the old main screen is built.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        return Robolectric.buildActivity(com.syviria.oldapp.dreambook.activity.MainManageActivity.class,
                new Intent(app, com.syviria.oldapp.dreambook.activity.MainManageActivity.class)).setup().get();
    }

    /** Opens the old root's shelf tab and waits for the downloaded book on it. */
    private static Fragment openOldRootShelf(final com.syviria.oldapp.dreambook.activity.MainManageActivity main) throws Exception {
        // idleFor moves the main looper's clock forward one second and runs whatever comes due in
        // that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // MoreClickPreventUtil drops an early tap
        main.findViewById(com.syviria.oldapp.dreambook.R.id.linear_bookshelf).performClick();
        // A one-element array lets the lambda pass back the fragment it found, since captured
        // locals must be effectively final.
        final Fragment[] shelf = new Fragment[1];
        Backend.waitUntil(() -> {
            shelf[0] = main.getSupportFragmentManager().findFragmentByTag("ShelfPageFragment");
            // The view is checked as well because a fragment can be found by tag before its view
            // is created, when getView is still null.
            return shelf[0] != null && shelf[0].getView() != null && BookDetailJobTest.find(shelf[0].getView(), "小熊的第一天") != null;
        });
        return shelf[0];
    }

    /** The shelf cell (the grid item) that shows the book's name. */
    private static View bookCell(Fragment shelf) {
        View view = BookDetailJobTest.find(shelf.getView(), "小熊的第一天");
        // Climbs from the text to the ancestor whose parent is the RecyclerView, which is the item
        // view. The text must therefore sit inside a RecyclerView item, or the climb runs past the
        // view tree.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void downloadedBookShowsOnTheShelf() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        saveDownloadedBook(app);

        final MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(app, MainManageActivity.class)).setup().get();
        final View root = main.getWindow().getDecorView();
        // The tap is only made once this text is on screen, so the tab bar exists when it is
        // clicked.
        Backend.waitUntil(() -> BookDetailJobTest.find(root, "绘本故事") != null);
        Thread.sleep(250); // the tab bar drops a tap within 200 ms of the last
        main.findViewById(com.syviria.dreambook.R.id.linear_bookshelf).performClick();
        final Fragment[] shelf = new Fragment[1];
        Backend.waitUntil(() -> {
            // This screen tags its shelf with the class's simple name. The old root's helper looks
            // up the literal "ShelfPageFragment".
            shelf[0] = main.getSupportFragmentManager().findFragmentByTag(ShelfPageFragment.class.getSimpleName());
            return shelf[0] != null && shelf[0].getView() != null && BookDetailJobTest.find(shelf[0].getView(), "小熊的第一天") != null;
        });
        assertNotNull("the shelf opens", shelf[0]);
        assertNotNull("the shelf shows the downloaded book", BookDetailJobTest.find(shelf[0].getView(), "小熊的第一天"));
    }

    /** The other root's main screen (where later starts land): its shelf tab's pages get the height and show the book. */
    @Test
    public void downloadedBookShowsOnTheOldRootShelf() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        saveDownloadedBook(app);
        final com.syviria.oldapp.dreambook.activity.MainManageActivity main = openOldRootMain(app);
        Fragment shelf = openOldRootShelf(main);
        assertNotNull("the shelf opens", shelf);
        View pager = shelf.getView().findViewById(com.syviria.oldapp.dreambook.R.id.shelf_view_pager);
        // A height above zero means layout has run on the pager. The height is put in the message
        // so a failure shows the value.
        assertTrue("the shelf's pages are " + pager.getHeight() + " px high", pager.getHeight() > 0);
        assertNotNull("the shelf shows the downloaded book", BookDetailJobTest.find(shelf.getView(), "小熊的第一天"));
    }

    /** The user taps each book tab of the old root's shelf (all but the colour eggs): each shows the downloaded book. */
    @Test
    public void everyBookPageOfTheOldRootShelfShowsTheDownloadedBook() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        saveDownloadedBook(app);
        Fragment shelf = openOldRootShelf(openOldRootMain(app));
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) shelf.getView().findViewById(com.syviria.oldapp.dreambook.R.id.shelf_tab_layout);
        final int pagerId = com.syviria.oldapp.dreambook.R.id.shelf_view_pager;
        // Visits every tab in order and skips the one whose text equals the shelf_page_egg string.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (app.getString(com.syviria.oldapp.dreambook.R.string.shelf_page_egg).equals(tabs.getTabAt(i).getText())) {
                continue;
            }
            tabs.getTabAt(i).select();
            final Fragment[] page = new Fragment[1];
            // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position,
            // so this finds the page of tab i.
            final String tag = "android:switcher:" + pagerId + ":" + i;
            // The assignment inside the condition keeps the found page for the assertion that
            // follows.
            Backend.waitUntil(() -> (page[0] = shelf.getChildFragmentManager().findFragmentByTag(tag)) != null
                    && BookDetailJobTest.find(page[0].getView(), "小熊的第一天") != null);
            assertNotNull("the page " + tabs.getTabAt(i).getText() + " shows the downloaded book", BookDetailJobTest.find(page[0].getView(), "小熊的第一天"));
        }
    }

    /** On the old root's shelf a signed-in user taps a downloaded book: it opens in the AR reader. */
    @Test
    public void tapOnABookOfTheOldRootShelfOpensIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        saveDownloadedBook(app);
        // Signing in comes before the main screen is built, so the screen opens as the signed-in
        // user.
        Commerce.signIn(server.getStore().register("13800000017", "secret", "小书"), 0);
        com.syviria.oldapp.dreambook.activity.MainManageActivity main = openOldRootMain(app);
        View cell = bookCell(openOldRootShelf(main));
        Commerce.tap(cell);
        // The intent must be an MXRARActivity carrying the saved book's GUID as its guid extra.
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("the tap opens something", opened);
        assertEquals(com.syviria.oldapp.dreambook.activity.MXRARActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BookDetailJobTest.GUID, opened.getStringExtra("guid"));
    }

    /** A shelf's header page shows the books it is handed in its grid. */
    @Test
    public void headerPageShowsTheBooksItIsHanded() throws Exception {
        Book book = new Book();
        book.setGUID(BookDetailJobTest.GUID);
        book.setBookName("小熊的第一天");
        book.setLoadState(3);
        java.util.List<Book> books = new java.util.ArrayList<>();
        books.add(book);
        // A bare FragmentActivity hosts the fragment in android.R.id.content. commitNow attaches
        // it synchronously, so its view exists once the call returns.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShelfHeaderPageFragment.newInstance(books, 0, null, null)).commitNow();
        // Runs the work queued on the main looper, such as binding the grid, before the text is
        // looked for.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the header page shows the book", BookDetailJobTest.find(host.getWindow().getDecorView(), "小熊的第一天"));
    }
}
