/*
 * Checks that a banner's news link, opened through the ARouter route, starts WordLinkActivity. The
 * test finds the WebView in that page and checks the address it loaded. It then calls the bridge
 * registered as "message" the way the page's script would. The backend is started for each test so
 * the page's address points at it.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.oldapp.dreambook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;

import server.Backend;
import server.BackendServer;

/**
 * Web pages with a JS bridge: a banner's news link opens the route "/oldApp/WorldLinkActivity",
 * which shows the page, and the page's "message" bridge opens a book's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class WordLinkJobTest {
    /**
     * The book GUID handed to the bridge; the detail intent must carry it back as "bookGUID".
     */
    private static final String GUID = "4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003";
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        // Fixes ANDROID_ID, so every run sees the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Depth-first search that checks the view itself before its children in order, returning the
     * first WebView met, or null when the tree has none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newsLinkShowsThePageAndItsBridgeOpensABook() throws Exception {
        // The address already has a query string, so the page is expected to add its appId with
        // "&".
        String url = server.getAddress() + "h5/agreement.html?from=banner";
        // as classroom's BannerAdapter opens a banner of type URL
        ARouter.getInstance().build("/oldApp/WorldLinkActivity")
                .withString("MessageUrl", url)
                .withString("MessageImageUrl", "")
                .withString("MessageTitle", "新闻")
                .navigation();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] opened = new Intent[1];
        // ARouter starts the activity from the application context, so the started intent is read
        // from the application's shadow rather than from an activity's.
        Backend.waitUntil(() -> (opened[0] = app.getNextStartedActivity()) != null);
        assertNotNull("the route opened nothing", opened[0]);
        assertEquals(WordLinkActivity.class.getName(), opened[0].getComponent().getClassName());

        WordLinkActivity page = Robolectric.buildActivity(WordLinkActivity.class, opened[0]).setup().get();
        WebView web = webViewIn(page.findViewById(R.id.container));
        assertNotNull("no web view", web);
        // Expected: the given address plus "&appId=" plus MXR_APPID, for example
        // "…agreement.html?from=banner&appId=" followed by that id.
        assertEquals(url + "&appId=" + com.syviria.dreambook.constant.MXRConstant.MXR_APPID, shadowOf(web).getLastLoadedUrl());

        // the page calls message.openBookDetail(guid)
        Object bridge = shadowOf(web).getJavascriptInterface("message");
        assertNotNull("no message bridge", bridge);
        // The bridge's class is only known at run time, so the method is looked up by name and
        // String parameter and invoked as the page's script would.
        Method open = bridge.getClass().getMethod("openBookDetail", String.class);
        open.invoke(bridge, GUID);
        // The detail screen is started from the page, so its intent is read from the page's
        // shadow.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertNotNull("no book detail opened", detail);
        assertEquals(GUID, detail.getStringExtra("bookGUID"));
    }
}
