package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Backend;
import server.BackendServer;
import server.Commerce;

/**
 * "more" on a store category opens the book list of that category (BooksActivity with the
 * category as tagId), which lists the category's books from the server; a press opens its own page of books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListJobTest {

    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() throws Exception {
        Commerce.stop(server);
    }

    /** Taps "more" beside the store's 绘本故事 category: the screen that asks to open. */
    private static Intent tapCategoryMore() throws Exception {
        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        final View root = main.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(root, "绘本故事") != null);
        View title = BookDetailJobTest.find(root, "绘本故事");
        ((ViewGroup) title.getParent()).findViewById(com.syviria.dreambook.R.id.tv_more).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoryMoreListsItsBooks() throws Exception {
        Intent list = tapCategoryMore();
        assertNotNull("more opens the category's list", list);
        assertEquals(BooksActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("tagId", 0));

        BooksActivity screen = Robolectric.buildActivity(BooksActivity.class, list).setup().get();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "海底两万里(儿童版)") != null);
        assertNotNull(BookDetailJobTest.find(page, "小熊的第一天"));
        assertNotNull(BookDetailJobTest.find(page, "海底两万里(儿童版)"));
    }

    /** Opened with no network, the list shows the failure view; retry once connected lists the books. */
    @Test
    public void retryAfterConnectingListsTheBooks() throws Exception {
        Intent list = tapCategoryMore();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        BooksActivity screen = Robolectric.buildActivity(BooksActivity.class, list).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(com.syviria.dreambook.R.id.load_failed).getVisibility());

        shadowOf(connectivity).setDefaultNetworkActive(true);
        screen.findViewById(com.syviria.dreambook.R.id.tv_load_failed).performClick();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "小熊的第一天") != null);
        assertNotNull("retry lists the category's books", BookDetailJobTest.find(page, "小熊的第一天"));
    }

    /** A press of the store's "all books" tab opens its own page, which lists that press's books only. */
    @Test
    public void pressListsItsOwnBooks() throws Exception {
        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        final View root = main.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(root, "小熊的第一天") != null);
        main.findViewById(com.syviria.dreambook.R.id.all_book).performClick();
        Backend.waitUntil(() -> root.findViewById(com.syviria.dreambook.R.id.viewpager_content) != null
                && ((android.support.v4.view.ViewPager) root.findViewById(com.syviria.dreambook.R.id.viewpager_content)).getAdapter() != null);
        ((android.support.v4.view.ViewPager) root.findViewById(com.syviria.dreambook.R.id.viewpager_content)).setCurrentItem(2);
        Backend.waitUntil(() -> MainScreenTabsJobTest.findText(root, "星河出版社") != null);
        View press = MainScreenTabsJobTest.findText(root, "星河出版社");
        while (!press.hasOnClickListeners()) {
            press = (View) press.getParent();
        }
        press.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishingCompanyActivity.class.getName(), opened.getComponent().getClassName());

        final View page = Robolectric.buildActivity(PublishingCompanyActivity.class, opened).setup().get().getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "太阳系大冒险") != null);
        assertNotNull(BookDetailJobTest.find(page, "ABC 动物园"));
        org.junit.Assert.assertNull("another press's book", BookDetailJobTest.find(page, "小熊的第一天"));

        // the category's 更多 on the press page: that press's books of it, a page of 9, the next when flung to the end
        View category = BookDetailJobTest.find(page, "科普百科");
        ((ViewGroup) category.getParent()).findViewById(com.syviria.dreambook.R.id.tv_more).performClick();
        BooksActivity more = Robolectric.buildActivity(BooksActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final View list = more.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(list, "太阳系大冒险") != null);
        org.junit.Assert.assertNull("another press's book", BookDetailJobTest.find(list, "恐龙在哪里"));
        org.junit.Assert.assertNull("the next page", BookDetailJobTest.find(list, "星空图鉴9"));
        final android.support.v7.widget.RecyclerView books = list.findViewById(com.syviria.dreambook.R.id.xrv_books);
        Backend.waitUntil(() -> {
            books.fling(0, 20000);
            return BookDetailJobTest.find(list, "星空图鉴9") != null;
        });
        assertNotNull("the second page", BookDetailJobTest.find(list, "星空图鉴9"));
    }

    /** A category of the "all books" tab tapped, then the screen left before the server answers: the late answer opens nothing. */
    @Test
    public void categoryAnsweredAfterLeavingOpensNothing() throws Exception {
        ActivityController<MainManageActivity> controller = openAllBooks();
        final View root = controller.get().getWindow().getDecorView();
        Backend.waitUntil(() -> MainScreenTabsJobTest.findText(root, "分类") != null);
        ((android.support.v4.view.ViewPager) root.findViewById(com.syviria.dreambook.R.id.viewpager_content)).setCurrentItem(1);
        tapThenLeaveBeforeTheAnswer(controller, "科普百科", "/core/book/category?id=2");
    }

    /** The same for an interest of the first tab: its tags answered after the screen was left open nothing. */
    @Test
    public void interestAnsweredAfterLeavingOpensNothing() throws Exception {
        tapThenLeaveBeforeTheAnswer(openAllBooks(), "故事阅读", "/core/tag/101/secondTag");
    }

    /** The main screen on its "all books" tab. */
    private static ActivityController<MainManageActivity> openAllBooks() throws Exception {
        ActivityController<MainManageActivity> controller = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup();
        final View root = controller.get().getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(root, "小熊的第一天") != null);
        controller.get().findViewById(com.syviria.dreambook.R.id.all_book).performClick();
        return controller;
    }

    /** Taps the item that shows the text, leaves the screen, and checks that the answer to the request opens no list. */
    private void tapThenLeaveBeforeTheAnswer(ActivityController<MainManageActivity> controller, String text, String request) throws Exception {
        final View root = controller.get().getWindow().getDecorView();
        Backend.waitUntil(() -> MainScreenTabsJobTest.findText(root, text) != null);
        View item = MainScreenTabsJobTest.findText(root, text);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        controller.pause().stop().destroy();
        Backend.waitUntil(() -> server.requests().toString().contains(request));
        Commerce.settle();
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            org.junit.Assert.assertNotEquals("the left screen opened the list", BooksActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    /** Old root: a zone's list opened while the server can't be reached shows the failure view; retry once it answers lists the books. */
    @Test
    public void unreachableServerShowsTheOldRootFailureView() throws Exception {
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.syviria.oldapp.dreambook.activity.BooksActivity.class)
                .putExtra("tagId", 3).putExtra("tagName", "恐龙时代").putExtra("special_icon", "icon").putExtra("special_desc", "desc");
        final com.syviria.oldapp.dreambook.activity.BooksActivity screen = Robolectric.buildActivity(
                com.syviria.oldapp.dreambook.activity.BooksActivity.class, intent).setup().get();
        final View failed = screen.findViewById(com.syviria.oldapp.dreambook.R.id.load_failed);
        Backend.waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals("the failure view shows", View.VISIBLE, failed.getVisibility());

        server = Backend.start();
        Commerce.tap(screen.findViewById(com.syviria.oldapp.dreambook.R.id.tv_load_failed));
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "恐龙在哪里") != null);
        assertNotNull("retry lists the zone's books", BookDetailJobTest.find(page, "恐龙在哪里"));
    }
}
