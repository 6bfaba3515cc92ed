package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.InviteState;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.DialogOrderManager;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Invite friends: the invite page opens with the signed-in user's identity and shows the user's invites
 * and points; a friend who takes the invite and signs up is, after logging in, invited (RefreshInviteManager), and
 * a guest gets the page as user 0 (the older screen asks a guest to log in first).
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
        Store store = server.getStore();
        Commerce.signIn(store.register("13800000041", "secret", "小邀"), 0);
        // as BookCityFragment's route opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5WebPopularityActivity.class)
                .putExtra("formInviteFriend", true);
        X5WebPopularityActivity page = Robolectric.buildActivity(X5WebPopularityActivity.class, intent).setup().get();
        String url = ((X5WebView) page.findViewById(R.id.x5_webview)).getUrl();
        assertTrue(url, url.startsWith(URLS.URL_INVITE + "?osType=android"));
        assertFalse(url, url.contains("&userId=0&") || url.endsWith("&userId=0"));
        assertTrue(url, url.contains("&vip=0"));
        assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());

        // the page as the web view loads it: the user's invites and the link for friends
        String mine = Backend.web(url, null);
        assertTrue(mine, mine.contains("已邀请 0 位好友"));
        Matcher link = Pattern.compile("邀请链接: (\\S+?)</p>").matcher(mine);
        assertTrue(mine, link.find());
        // a friend takes the invite on the link's page for a number, then signs up with it and logs in
        assertTrue(Backend.web(link.group(1), null).contains("小邀 邀请你"));
        assertTrue(Backend.web(link.group(1), "mobile=13800000042").contains("已接受邀请"));
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        Commerce.signIn(store.register("13800000042", "secret", "小友"), 0);
        assertEquals(Arrays.asList(InviteState.SUCCESS), refreshInviteStates()); // as the login asks
        String after = Backend.web(url, null);
        assertTrue(after, after.contains("已邀请 1 位好友, 1 位已加入, 人气值 10"));
    }

    /** Opened from the launch ad, the invite page's back key goes on to the main screen and leaves the page. */
    @Test
    public void invitePageFromLaunchGoesOnToTheMainScreen() throws Exception {
        server = Backend.start();
        X5WebPopularityActivity page = Robolectric.buildActivity(X5WebPopularityActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), X5WebPopularityActivity.class).putExtra("isFromLaunch", true)).setup().get();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainManageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the invite page stayed under the main screen", page.isFinishing());
    }

    /** The invite states that DialogOrderManager's listener is told once RefreshInviteManager has asked the server. */
    static List<InviteState> refreshInviteStates() throws Exception {
        final List<InviteState> states = new ArrayList<InviteState>();
        DialogOrderManager.IInvite waiting = new DialogOrderManager.IInvite() {
            public void inviteSuccess(InviteState type) {
                states.add(type);
            }

            public void inviteNotSuccess(InviteState type) {
                states.add(type);
            }
        };
        DialogOrderManager.getInstance().setIInvite(waiting);
        states.clear();
        new RefreshInviteManager(RuntimeEnvironment.getApplication()).refresh();
        Backend.waitUntil(() -> !states.isEmpty());
        DialogOrderManager.getInstance().removeInvite(waiting);
        return states;
    }

    @Test
    public void guestOpensItAsUserZero() throws Exception {
        server = Backend.start();
        X5WebPopularityActivity page = Robolectric.buildActivity(X5WebPopularityActivity.class).setup().get();
        String url = ((X5WebView) page.findViewById(R.id.x5_webview)).getUrl();
        assertTrue(url, url.startsWith(URLS.URL_INVITE) && url.endsWith("&userId=0"));
        assertTrue(Backend.web(url, null).contains("BASE.goLogin()"));

        com.syviria.dreambook.activity.X5WebPopularityActivity older = Robolectric
                .buildActivity(com.syviria.dreambook.activity.X5WebPopularityActivity.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(((X5WebView) older.findViewById(R.id.x5_webview)).getUrl().endsWith("&userId=0"));
    }
}
