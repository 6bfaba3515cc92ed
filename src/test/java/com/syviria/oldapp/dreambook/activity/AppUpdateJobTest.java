package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * App update: the server answers an app older than the lowest version it serves that it is too old
 * (ErrCode 100038), which opens the update screen; it shows the release the server offers, and "update now" has
 * UpdateService fetch the APK and hand it to the installer, also when the server has nothing more to send of it
 * (HTTP 416).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {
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
    public void tooOldAppIsOfferedTheReleaseAndDownloadsIt() throws Exception {
        byte[] apk = "PK a new release".getBytes("UTF-8");
        server.getStore().putUpload("release/DreamBook-6.1.0.apk", apk);
        Store.Release release = new Store.Release();
        release.version = "6.1.0";
        release.desc = "新的AR绘本";
        release.path = server.getAddress() + "upload/release/DreamBook-6.1.0.apk";
        server.getStore().release = release;

        // the app (6.0.1) is older than the lowest version the server serves: a book list's first request says so
        server.getStore().lowestVersion = "6.1.0";
        Intent list = new Intent(RuntimeEnvironment.getApplication(), BooksActivity.class).putExtra("tagId", 1).putExtra("tagName", "绘本故事");
        BooksActivity screen = Robolectric.buildActivity(BooksActivity.class, list).setup().get();
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the update screen did not open", open);
        assertEquals(VersionUpdateActivity.class.getName(), open.getComponent().getClassName());

        VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, open).setup().get();
        final View layout = update.findViewById(R.id.update_layout);
        Backend.waitUntil(() -> layout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("新的AR绘本", ((TextView) update.findViewById(R.id.update_desc)).getText().toString());

        update.findViewById(R.id.update_now).performClick();
        Intent start = shadowOf(update).getNextStartedService();
        assertNotNull("no download started", start);
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals(release.path, start.getStringExtra("url"));

        Intent install = download(start);
        assertNotNull("the APK was not handed to the installer", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(ARUtil.APK_NAME).toPath()));
    }

    @Test
    public void apkTheServerHasNoMoreOfIsInstalled() throws Exception {
        // a server answering 416: the range asked for is past the end, the file is complete
        HttpServer complete = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        complete.createContext("/", exchange -> {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
        });
        complete.start();
        try {
            String url = "http://127.0.0.1:" + complete.getAddress().getPort() + "/DreamBook-6.1.0.apk";
            Intent install = download(new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("url", url));
            assertNotNull("the APK was not handed to the installer", install);
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            complete.stop(0);
        }
    }

    /** The version check does not get through (the server can't be reached): the update screen, still blank, closes. */
    @Test
    public void blankUpdateScreenClosesWhenTheCheckFails() throws Exception {
        server.stop();
        final VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VersionUpdateActivity.class)).setup().get();
        Backend.waitUntil(update::isFinishing);
        assertTrue("the blank update screen stays open", update.isFinishing());
    }

    /** UpdateService fetching the APK as "update now" starts it; the installer's intent. */
    private static Intent download(Intent start) throws Exception {
        // the manifest's okdownload provider hands the library its context; Robolectric makes no providers by itself
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.syviria.dreambook.com.liulishuo.okdownload");
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] install = new Intent[1];
        Backend.waitUntil(() -> {
            for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
            }
            return install[0] != null;
        });
        return install[0];
    }
}
