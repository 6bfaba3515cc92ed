/*
 * Robolectric job tests of the two main screens against a BackendServer started before each test
 * and stopped through Commerce after it. The MainManageActivity tests wait for the store's server
 * data to show, tap the tab bar with 250 ms pauses and check which fragment is visible, or open
 * the all-books tab and follow an interest to BooksActivity. The old root's tests resolve view ids
 * by name, switch its four tabs and read the Intents its book city starts. The static finders walk
 * the view tree depth first; findText is also used by BookListJobTest, and visible and shown check
 * fragments by tag.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.fragment.BookMyFragment;
import com.syviria.dreambook.fragment.BookSecondFragment;
import com.syviria.dreambook.fragment.ShelfPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Backend;
import server.BackendServer;
import server.Commerce;

/**
 * The main screen, opened as SelecteAgeActivity opens it, shows the book store tab
 * with the server's categories (core/category/&lt;tempId&gt;/books) and hands the push tags on; the tab
 * bar switches to the shelf and to "my" and back; the other root's book city home shows the store's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTabsJobTest {

    /**
     * Replaced before each test; kept so tests can seed its store and read the requests it got.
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
     * Depth first, true once a shown TextView's text equals text; a view not shown ends its
     * branch, so texts in hidden fragments never count. contentEquals compares whatever
     * CharSequence getText returns, styled or not.
     */
    static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The fragment is looked up with its class's simple name as tag and counts only when added and
     * not hidden; a missing tag gives false.
     */
    static boolean visible(FragmentActivity screen, Class<? extends Fragment> type) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void storeShowsCategoriesAndTabsSwitch() throws Exception {
        // Button 1 is set to show with a page on this server, button 2 is a default LuckyBag; only
        // button 1 is checked once a user signs in below.
        server.Store.LuckyBag button = new server.Store.LuckyBag();
        button.show = true;
        button.content = server.getAddress() + "h5/egg/swing.html";
        server.getStore().activityButtons.put(1, button);
        server.getStore().activityButtons.put(2, new server.Store.LuckyBag());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class);
        final MainManageActivity screen = Robolectric.buildActivity(MainManageActivity.class, intent).setup().get();
        final View root = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> shows(root, "绘本故事") && shows(root, "小熊的第一天"));
        assertTrue("the store lists the server's categories", shows(root, "绘本故事"));
        assertTrue("and their books", shows(root, "小熊的第一天"));
        assertTrue(visible(screen, BookSecondFragment.class));
        // String.valueOf turns a null from getPendingPaths into "null", so the check fails instead
        // of throwing.
        assertTrue("the tags the push service took reach the application",
                String.valueOf(((com.syviria.dreambook.MainApplication) screen.getApplication()).getPendingPaths()).contains("dds_book_update"));

        Thread.sleep(250); // the tab bar drops a tap within 200 ms of the last
        // The shelf must take the store's place: one visible, the other no longer.
        screen.findViewById(R.id.linear_bookshelf).performClick();
        Backend.waitUntil(() -> visible(screen, ShelfPageFragment.class));
        assertTrue(visible(screen, ShelfPageFragment.class));
        assertFalse(visible(screen, BookSecondFragment.class));

        Thread.sleep(250); // the tab bar drops a tap within 200 ms of the last
        screen.findViewById(R.id.linear_bookmy).performClick();
        Backend.waitUntil(() -> visible(screen, BookMyFragment.class));
        assertTrue(visible(screen, BookMyFragment.class));
        assertFalse(visible(screen, ShelfPageFragment.class));

        // a user signs in meanwhile: back on the store, its activity button (number 1) is asked for and shown
        Commerce.signIn(server.getStore().register("13800000013", "secret", "小新"), 0);
        Thread.sleep(250); // the tab bar drops a tap within 200 ms of the last
        screen.findViewById(R.id.linear_bookstore).performClick();
        Backend.waitUntil(() -> visible(screen, BookSecondFragment.class));
        assertTrue(visible(screen, BookSecondFragment.class));
        Backend.waitUntil(() -> screen.findViewById(R.id.drag_image).getVisibility() == View.VISIBLE);
        // The request for button 1 must already have been made by the time the drag image shows.
        assertTrue(server.requests().toString().contains("/core/app/check/status?buttonNum=1"));
        assertTrue(screen.findViewById(R.id.drag_image).getVisibility() == View.VISIBLE);
    }

    /** With no shaking egg on offer, neither the recommend tab nor a return to the store tab shows the egg. */
    @Test
    public void noEggOnOfferShowsNoEgg() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class);
        final MainManageActivity screen = Robolectric.buildActivity(MainManageActivity.class, intent).setup().get();
        final View root = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> shows(root, "小熊的第一天"));
        // Taken from the store fragment's own view before the tabs change, so both checks read the
        // same egg view.
        final View egg = screen.getSupportFragmentManager().findFragmentByTag(BookSecondFragment.class.getSimpleName())
                .getView().findViewById(R.id.iv_shake_egg);
        screen.findViewById(R.id.all_book).performClick();
        screen.findViewById(R.id.recommended_you).performClick();
        assertFalse("the recommend tab shows no egg", egg.getVisibility() == View.VISIBLE);
        Thread.sleep(250); // the tab bar drops a tap within 200 ms of the last
        screen.findViewById(R.id.linear_bookshelf).performClick();
        Backend.waitUntil(() -> visible(screen, ShelfPageFragment.class));
        Thread.sleep(250);
        screen.findViewById(R.id.linear_bookstore).performClick();
        Backend.waitUntil(() -> visible(screen, BookSecondFragment.class));
        assertFalse("back on the store, no egg either", egg.getVisibility() == View.VISIBLE);
    }

    /** Whether a view with this id is on screen: the error views start hidden and show only on errors. */
    static boolean anyShown(View view, int id) {
        // isShown also looks at ancestors, so a match inside a hidden parent does not count; the
        // walk still goes into every child of every group.
        if (view.getId() == id && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (anyShown(((ViewGroup) view).getChildAt(i), id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first shown TextView with exactly this text in depth-first order, or null;
     * callers climb from it to the clickable item around it.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The store's "all books" tab shows the server's interests, categories and presses; an interest opens its tags' books. */
    @Test
    public void allBooksTabOpensAnInterestsTags() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class);
        final MainManageActivity screen = Robolectric.buildActivity(MainManageActivity.class, intent).setup().get();
        final View root = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> shows(root, "小熊的第一天"));
        screen.findViewById(R.id.all_book).performClick();
        Backend.waitUntil(() -> findText(root, "故事阅读") != null);
        assertTrue("the tabs of the server's settings", shows(root, "分类") && shows(root, "出版社"));
        assertFalse("no load-failed view beside the loaded tabs", anyShown(root, R.id.tv_load_failed));
        View item = findText(root, "故事阅读");
        // Parents are climbed until one has a click listener, and that view is tapped.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        final Intent[] started = new Intent[1];
        // Each poll drains the screen's started Intents and keeps the last one for BooksActivity,
        // so other activities started with it are ignored.
        Backend.waitUntil(() -> {
            for (Intent next; (next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(BooksActivity.class.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent books = started[0];
        assertNotNull("the interest opens its books", books);
        // Two tags go along as a parcelable list and are checked by position, 绘本故事 first.
        java.util.ArrayList<com.syviria.dreambook.model.BookCategory> tags = books.getParcelableArrayListExtra("subCategories");
        org.junit.Assert.assertEquals(2, tags.size());
        org.junit.Assert.assertEquals("绘本故事", tags.get(0).getName());
        org.junit.Assert.assertEquals("英语启蒙", tags.get(1).getName());
        // The list must open on the first tag's books.
        final View page = Robolectric.buildActivity(BooksActivity.class, books).setup().get().getWindow().getDecorView();
        Backend.waitUntil(() -> findText(page, "小熊的第一天") != null);
        assertNotNull("the first tag's books", findText(page, "小熊的第一天"));
    }

    /**
     * Like visible but with any tag string, for the old root whose fragments are found by names
     * such as BookCityFragment.
     */
    static boolean shown(FragmentActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /** The book city's home shows the store's search words, banners, categories and first-charge bag; a category opens its books. */
    @Test
    public void bookCityHomeServesTheStoresEntries() throws Exception {
        // Seeds the store with a press banner for a book and a first-charge offer priced 6 before
        // the screen asks for them.
        server.Store store = server.getStore();
        store.addPressBanner("image/cover/4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002.png", "2", "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002");
        server.Store.FirstCharge offer = new server.Store.FirstCharge();
        offer.price = 6;
        store.firstCharge = offer;
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        final Activity screen = Robolectric.buildActivity(com.syviria.oldapp.dreambook.activity.MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.syviria.oldapp.dreambook.activity.MainManageActivity.class)).setup().get();
        final View root = screen.getWindow().getDecorView();
        // The old root's ids are resolved by name with getIdentifier; a name that is not found
        // gives 0.
        final int navi = screen.getResources().getIdentifier("llNavi", "id", screen.getPackageName());
        final int gift = screen.getResources().getIdentifier("ivGiftPackage", "id", screen.getPackageName());
        // Loaded means: the navigation row has exactly three children, the gift package view
        // exists and the most read book's name shows, which the next check expects in the search
        // bar.
        Backend.waitUntil(() -> root.findViewById(navi) != null && ((ViewGroup) root.findViewById(navi)).getChildCount() == 3
                && root.findViewById(gift) != null && findText(root, store.mostRead(1).get(0).name) != null);
        assertNotNull("the search bar's word is the most read book", findText(root, "小熊的第一天"));
        assertNotNull("the first-charge bag", root.findViewById(gift));
        View banner = root.findViewById(screen.getResources().getIdentifier("ivBanner", "id", screen.getPackageName()));
        Thread.sleep(600);
        // The banner and the third navigation entry are both tapped before any Intent is read.
        banner.performClick();
        ((ViewGroup) root.findViewById(navi)).getChildAt(2).performClick();
        Intent book = null;
        Intent tag = null;
        // Drains the application's started Intents; book keeps the last with bookGUID and tag the
        // last with tagId, so the banner's book and the category's tagId 3 are told apart by their
        // extras.
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            book = next.hasExtra("bookGUID") ? next : book;
            tag = next.hasExtra("tagId") ? next : tag;
        }
        org.junit.Assert.assertEquals("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002", book.getStringExtra("bookGUID"));
        org.junit.Assert.assertEquals(3, tag.getIntExtra("tagId", 0));
    }

    /**
     * The other root's main screen (the launcher's way in after the first start): book city, shelf, me, classroom;
     * its start gives the guide book, and the book city's lucky bag and gift package, none on offer, toast no error.
     */
    @Test
    public void oldRootMainScreenSwitchesItsTabs() throws Exception {
        // a device has an ANDROID_ID from its first boot (the app's device id is made from it)
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.syviria.oldapp.dreambook.activity.MainManageActivity.class);
        final com.syviria.oldapp.dreambook.activity.MainManageActivity screen = Robolectric.buildActivity(
                com.syviria.oldapp.dreambook.activity.MainManageActivity.class, intent).setup().get();
        Backend.waitUntil(() -> shown(screen, "BookCityFragment"));
        assertTrue("the book city (route /bookCity/BookCityFragment) opens first", shown(screen, "BookCityFragment"));
        // The guide book's GUID; starting the old main screen must add it to the local database.
        final String guide = "6C0624EC629D4B8491D9ECAD5DA38E02";
        Backend.waitUntil(() -> com.syviria.dreambook.util.db.MXRDBManager.getInstance(screen).getBook(guide) != null);
        assertNotNull("the guide book is given", com.syviria.dreambook.util.db.MXRDBManager.getInstance(screen).getBook(guide));
        // Pairs of tab view id name and the fragment tag that tab must show; ending on the book
        // city leaves the classroom hidden for the check after the loop.
        String[][] taps = {{"linear_bookshelf", "ShelfPageFragment"}, {"linear_bookmy", "BookMyFragment"},
                {"linear_found", "ClassRoomFragment"}, {"linear_bookstore", "BookCityFragment"}};
        for (final String[] tap : taps) {
            // MoreClickPreventUtil drops a tap soon after the last (on the uptime clock)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            screen.findViewById(screen.getResources().getIdentifier(tap[0], "id", screen.getPackageName())).performClick();
            Backend.waitUntil(() -> shown(screen, tap[1]));
            assertTrue(tap[0] + " shows " + tap[1], shown(screen, tap[1]));
        }
        assertFalse(shown(screen, "ClassRoomFragment"));
        // The gift package must have been asked for even with none on offer.
        assertTrue(server.requests().toString().contains("/core/homepage/giftpackage"));
        // showedToast tells whether a toast with that exact text was shown during the test.
        assertFalse("no error toast", org.robolectric.shadows.ShadowToast.showedToast("未找到数据"));
    }

    /** The application of a build whose manifest turns the internal books off. */
    public static class InternalBooksOff extends com.syviria.dreambook.MainApplication {
        @Override
        public void onCreate() {
            // Puts DOWNLOAD_INTERNAL_BOOK as "false" into the manifest meta-data Robolectric keeps
            // for the package, before super.onCreate runs.
            org.robolectric.Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putString("DOWNLOAD_INTERNAL_BOOK", "false");
            super.onCreate();
        }
    }

    /** With the internal books turned off in the manifest, the main screen turns the smooth mode on. */
    @Test
    @Config(application = InternalBooksOff.class)
    public void internalBooksOffTurnsSmoothModeOn() throws Exception {
        Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup();
        // The main screen's setup must leave is_smooth_mode true in the ecnu preferences; with the
        // false default a missing value fails.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ecnu", 0).getBoolean("is_smooth_mode", false));
    }
}
