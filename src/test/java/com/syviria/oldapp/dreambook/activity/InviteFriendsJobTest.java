package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Job 41 (invite friends): the invite page opens with the signed-in user's identity for the page
 * to credit the invitations to, and a guest gets it as user 0 (the older screen asks a guest to
 * log in first).
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    @Test
    public void signedInUserOpensTheInvitePageAsThemselves() throws Exception {
        server = Backend.start();
        Commerce.signIn(server.getStore().register("13800000041", "secret", "小邀"), 0);
        // as BookCityFragment's route opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5WebPopularityActivity.class)
                .putExtra("formInviteFriend", true);
        X5WebPopularityActivity page = Robolectric.buildActivity(X5WebPopularityActivity.class, intent).setup().get();
        String url = ((X5WebView) page.findViewById(R.id.x5_webview)).getUrl();
        assertTrue(url, url.startsWith(URLS.URL_INVITE + "?osType=android"));
        assertFalse(url, url.contains("&userId=0&") || url.endsWith("&userId=0"));
        assertTrue(url, url.contains("&vip=0"));
        assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void guestOpensItAsUserZero() throws Exception {
        server = Backend.start();
        X5WebPopularityActivity page = Robolectric.buildActivity(X5WebPopularityActivity.class).setup().get();
        String url = ((X5WebView) page.findViewById(R.id.x5_webview)).getUrl();
        assertTrue(url, url.startsWith(URLS.URL_INVITE) && url.endsWith("&userId=0"));

        com.syviria.dreambook.activity.X5WebPopularityActivity older = Robolectric
                .buildActivity(com.syviria.dreambook.activity.X5WebPopularityActivity.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(((X5WebView) older.findViewById(R.id.x5_webview)).getUrl().endsWith("&userId=0"));
    }
}
