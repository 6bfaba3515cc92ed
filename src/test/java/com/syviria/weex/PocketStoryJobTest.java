package com.syviria.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.weex.activity.PocketStoryActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

import server.Backend;
import server.BackendServer;

/**
 * Pocket story: the book city opens a Weex page (a ".js" URL) on the route
 * "/oldApp/PocketStoryActivity"; the page's module, registered at the app's start, gives it the user's
 * header and its goLogin opens the quick login for a result. (No Weex engine here: the page itself is not rendered.)
 */
@RunWith(RobolectricTestRunner.class)
public class PocketStoryJobTest {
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
    @SuppressWarnings("unchecked")
    public void storyPageGetsHeaderAndAsksForLogin() throws Exception {
        String url = server.getAddress() + "weex/pocket_story.js";
        // as BookCityFragment opens a lucky-bag entry whose URL is a Weex bundle
        ARouter.getInstance().build("/oldApp/PocketStoryActivity").withString("MessageUrl", url).navigation();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] opened = new Intent[1];
        Backend.waitUntil(() -> (opened[0] = app.getNextStartedActivity()) != null);
        assertNotNull("the route opened nothing", opened[0]);
        assertEquals(PocketStoryActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(url, opened[0].getStringExtra("MessageUrl"));
        PocketStoryActivity story = Robolectric.buildActivity(PocketStoryActivity.class, opened[0]).setup().get();

        // the page's calls, through the module the app registered with the engine at its start
        final Map<String, Object>[] header = new Map[1];
        WXSDKEngine.callModuleMethod("pocketStory", "getHeader", (JSCallback) data -> header[0] = (Map<String, Object>) data);
        assertNotNull(header[0]);
        assertEquals("0", header[0].get("isLogin"));
        assertEquals("2", header[0].get("osType"));

        WXSDKEngine.callModuleMethod("pocketStory", "goLogin");
        ShadowActivity.IntentForResult login = shadowOf(story).getNextStartedActivityForResult();
        assertNotNull("goLogin opened nothing", login);
        assertEquals(MobileQuickLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);
        assertEquals(1, login.intent.getIntExtra("type", 0));
    }
}
