package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Share to get a book free: the screen shows the activity's rule for the book from the
 * server; choosing a channel saves the share on the server and shares the activity's message on that channel,
 * with its link: the page that gives friends the book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookFreeGetJobTest {
    static final String DINO = "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002";
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    @Test
    public void sharingTheBookIsSaved() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        Store.User user = store.register("13800000040", "secret", "小享");
        Commerce.signIn(user, 0);
        BookInfo book = new BookInfo();
        book.setGUID(DINO);
        book.setBookName("恐龙在哪里");
        final BookFreeGetActivity screen = Robolectric.buildActivity(BookFreeGetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookFreeGetActivity.class).putExtra("BookInfo", book))
                .setup().get();
        final TextView rule = screen.findViewById(R.id.tv_free_book_rule);
        Backend.waitUntil(() -> rule.getText().length() > 0);
        assertEquals("分享给好友，好友即可免费领取《恐龙在哪里》", rule.getText().toString());

        Commerce.tap(screen.findViewById(R.id.ll_show_wechat));
        Backend.waitUntil(() -> !store.freeShares.isEmpty());
        assertEquals(user.id + "|" + DINO, store.freeShares.get(0));
        assertTrue(server.requests().toString().contains("/core/share/free/save"));
        // the chosen channel shares the activity's message at once, with no platform list
        Backend.waitUntil(() -> sharedOn("Wechat") != null);
        String shared = sharedOn("Wechat");
        assertTrue(shared, shared.contains("text 小享送你一本《恐龙在哪里》"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the link it carries opens the page that names the giver and the book
        Matcher link = Pattern.compile("url (http\\S+/h5/share/free\\.html\\?id=\\d+)").matcher(shared);
        assertTrue(shared, link.find());
        String page = Backend.web(link.group(1), null);
        assertTrue(page, page.contains("小享 送你一本《恐龙在哪里》"));
    }

    /** What the stand-in platform was asked to share. */
    private static String sharedOn(String platform) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
            if (item.msg.startsWith(platform + " share asked")) {
                return item.msg;
            }
        }
        return null;
    }
}
