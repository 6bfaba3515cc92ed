/*
 * Signs a server user in locally, opens WebViewActivity on a page URL, and calls getActivityMxb on
 * the page's ACTIVITY bridge twice by reflection. The first call must raise that user's coins on
 * the server by 100 and load javascript:changeBtnStatus(" 0") into the page. The second must only
 * show the already_get_mxb toast and leave the coins as they are. A fresh BackendServer runs for
 * each test, with a fixed ANDROID_ID.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Web pages with a JS bridge: a web page opened by a scanned code (WebViewActivity) claims
 * its activity coins through the ACTIVITY bridge: given once, and the page told; a second claim only
 * says they were taken.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityCoinsJobTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pageClaimsItsCoinsOnce() throws Exception {
        final Store.User reader = server.getStore().register("13800000097", "secret", "小明");
        // The same reader object is read again after each claim, and the assertions expect its
        // coins to reflect what the server credited.
        final int before = reader.coins;
        User user = new User();
        user.setUserID(reader.id);
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        // as ScanActivity opens a scanned web code
        String url = server.getAddress() + "h5/agreement.html?uid=0&islastday=0";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wb_webpage);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("ACTIVITY");
        assertNotNull("no ACTIVITY bridge", bridge);
        // The bridge is reached by reflection because its class is not named here. getMethod finds
        // only public methods.
        Method claim = bridge.getClass().getMethod("getActivityMxb");

        claim.invoke(bridge);
        // The wait is on the exact javascript URL, because the page load above already set a
        // different last URL.
        Backend.waitUntil(() -> "javascript:changeBtnStatus(\" 0\")".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("javascript:changeBtnStatus(\" 0\")", shadowOf(web).getLastLoadedUrl());
        assertEquals(before + 100, reader.coins);

        claim.invoke(bridge);
        // Any toast ends the wait. The next line checks that its text is the already_get_mxb
        // string.
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(page.getString(R.string.already_get_mxb), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 100, reader.coins);
    }
}
