/*
 * Robolectric tests of the book detail against a local backend. They cover opening the detail from
 * the main screen and downloading the book, a missing book closing the screen, the route detail in
 * the oldapp package, and the publisher popup. GUID and find are shared with the other tests in
 * this package. Each test builds an activity and waits for a known text to show as the sign that
 * the server answered. It then checks views, toasts, a popup or the database.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.BackendServer;
import server.Commerce;

/**
 * A book tapped in the store opens its detail (GET_BOOK_DETAIL), and the download button
 * fetches the book's file list and files from the server into the shelf's database.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailJobTest {

    /**
     * This is the seeded book that the comment tests also use. missingBookClosesTheDetail passes a
     * guid of the same shape that the server does not hold.
     */
    public static final String GUID = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";

    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() throws Exception {
        Commerce.stop(server);
    }

    /** The shown text view of that text; the search bar's rotating words (MarqueeView) are not looked in. */
    public static View find(View view, String text) {
        if (view instanceof com.syviria.dreambook.view.widget.MarqueeView) {
            return null;
        }
        // A match needs the whole text, not a substring, and a view that is shown. A view with the
        // same text under a hidden parent is passed over, and the search goes on.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        // The search is depth-first in child order, so when the same text shows twice, the view
        // earlier in the tree is returned.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers test this null in their wait lambdas and assertions to mean that nothing shown
        // has the text.
        return null;
    }

    @Test
    public void storeBookOpensDetailAndDownloads() throws Exception {
        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        final View root = main.getWindow().getDecorView();
        Backend.waitUntil(() -> find(root, "小熊的第一天") != null);
        ((View) find(root, "小熊的第一天").getParent()).performClick();
        // The click above went to the name's parent, the item that holds the name. The intent it
        // started is read from the main screen's shadow.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertNotNull("the book opens its detail", detail);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(GUID, detail.getStringExtra("bookGUID"));

        // The detail is built from the captured intent, so it gets exactly the bookGUID extra that
        // the store screen passed.
        BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> find(page, "小熊第一次上幼儿园的故事。") != null);
        assertNotNull(find(page, "小熊的第一天"));
        assertNotNull("the publisher line", find(page, screen.getString(com.syviria.dreambook.R.string.publisher_placeholder, "晨光出版社")));
        assertFalse("no load-failed view beside the loaded book",
                MainScreenTabsJobTest.anyShown(page, com.syviria.dreambook.R.id.tv_load_failed));

        screen.findViewById(com.syviria.dreambook.R.id.pb_download).performClick();
        final android.content.Context app = RuntimeEnvironment.getApplication();
        // The database is read only after the download wait for this guid. The percent of 100
        // checked below shows that the whole file list arrived.
        Backend.waitUntilDownloaded(GUID);
        com.syviria.dreambook.model.Book book = com.syviria.dreambook.util.db.MXRDBManager.getInstance(app).getBook(GUID);
        assertNotNull("the download puts the book in the database", book);
        assertEquals("downloaded", 3, book.getLoadState());
        assertEquals(100f, book.getDownloadPercent(), 0.01f);
    }

    /** A book the server no longer has (GET_BOOK_PURCHASE_MODE answers 404): the screen says so and closes. */
    @Test
    public void missingBookClosesTheDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        // The store does not hold this guid, which leads to the 404 path.
        intent.putExtra("bookGUID", "4C2E3A10-0000-4B8E-9A51-6D2C1F0A0000");
        final BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // The screen finishing is the signal; the toast read next must then be the latest one it
        // showed.
        Backend.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(com.syviria.dreambook.R.string.book_missing),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * The other root's detail, as the book city's route "/oldApp/BookDetailActivity" opens it for the
     * signed-in guest: the book's name, text and category, and the zones that hold it.
     */
    @Test
    public void bookCityRouteDetailShowsTheBook() throws Exception {
        // A fixed ANDROID_ID is put in Robolectric's secure settings before the screen is built,
        // so the value the app can read is known.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        // The guest is saved with only user id 10001 and no login flag, unlike the user that
        // openDetailSignedIn stores.
        com.syviria.dreambook.model.User guest = new com.syviria.dreambook.model.User();
        guest.setUserID(10001);
        com.syviria.dreambook.util.db.MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(guest);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.syviria.oldapp.dreambook.activity.BookDetailActivity.class);
        intent.putExtra("bookGUID", GUID);
        final View page = Robolectric.buildActivity(com.syviria.oldapp.dreambook.activity.BookDetailActivity.class, intent)
                .setup().get().getWindow().getDecorView();
        // The wait needs both texts, so the zone list has filled in as well as the description.
        Backend.waitUntil(() -> find(page, "小熊第一次上幼儿园的故事。") != null && find(page, "动物王国") != null);
        assertNotNull(find(page, "小熊的第一天"));
        assertNotNull(find(page, "绘本故事"));
        assertNotNull("the zone that holds the book", find(page, "动物王国"));
        String mating = ((TextView) page.findViewById(com.syviria.oldapp.dreambook.R.id.tv_book_mating)).getText().toString();
        // The check matches a newline, the press name and a slash, which pins the press's place
        // inside the combined line rather than just its presence.
        assertTrue("the publisher line: " + mating, mating.contains("\n晨光出版社 /"));
    }
    /** The press under the book's name, tapped, shows the person behind it (PUBLISHER_INFO_URL) in a popup. */
    @Test
    public void publisherTapShowsThePublisher() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("bookGUID", GUID);
        BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> find(page, "小熊第一次上幼儿园的故事。") != null);
        // Tapping the publisher view starts the publisher request, and the popup is waited for
        // because it appears only after the answer.
        screen.findViewById(com.syviria.dreambook.R.id.tv_publisher).performClick();
        final org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Backend.waitUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        String info = ((TextView) app.getLatestPopupWindow().getContentView()
                .findViewById(com.syviria.dreambook.R.id.tv_publish_info)).getText().toString();
        // The popup text must carry the person's name and two further details from the server's
        // publisher record.
        assertTrue(info, info.contains("李晓晨") && info.contains("12") && info.contains("语文"));
    }
}
