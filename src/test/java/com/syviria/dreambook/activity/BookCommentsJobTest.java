package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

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
 * Job 19: the comments readers left on a book (BOOK_COMMENT_LIST) show on its detail; a rating
 * without text counts for the book but is not listed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCommentsJobTest {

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
    public void detailShowsTheBooksComments() throws Exception {
        int ann = server.getStore().register("13600000031", "pw", "Ann").id;
        int ben = server.getStore().register("13600000032", "pw", "Ben").id;
        server.getStore().addBookComment(ann, BookDetailJobTest.GUID, "孩子很喜欢小熊", 5);
        server.getStore().addBookComment(ben, BookDetailJobTest.GUID, "", 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("bookGUID", BookDetailJobTest.GUID);
        intent.putExtra("download_source_type", 7);
        BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "孩子很喜欢小熊") != null);
        assertNotNull("the comment shows", BookDetailJobTest.find(page, "孩子很喜欢小熊"));
        assertNotNull("with its writer", BookDetailJobTest.find(page, "Ann"));
        assertNull("a rating alone is no comment", BookDetailJobTest.find(page, "Ben"));
        assertEquals(1, server.getStore().bookComments(BookDetailJobTest.GUID).size());
    }
}
