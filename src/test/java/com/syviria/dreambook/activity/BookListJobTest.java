package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
 * Job 15: "more" on a store category opens the book list of that category (BooksActivity with the
 * category as tagId), which lists the category's books from the server.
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

    @Test
    public void categoryMoreListsItsBooks() throws Exception {
        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        final View root = main.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(root, "绘本故事") != null);
        View title = BookDetailJobTest.find(root, "绘本故事");
        ((ViewGroup) title.getParent()).findViewById(com.syviria.dreambook.R.id.tv_more).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertNotNull("more opens the category's list", list);
        assertEquals(BooksActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("tagId", 0));

        BooksActivity screen = Robolectric.buildActivity(BooksActivity.class, list).setup().get();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "海底两万里(儿童版)") != null);
        assertNotNull(BookDetailJobTest.find(page, "小熊的第一天"));
        assertNotNull(BookDetailJobTest.find(page, "海底两万里(儿童版)"));
    }
}
