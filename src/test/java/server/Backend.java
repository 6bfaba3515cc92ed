package server;

import com.syviria.common.base.BaseApplication;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * The stand-in server for a test: started on the port of constant.URLS' address (URLS is read once
 * per test JVM, and other tests serve that port too, so each test starts and stops its own).
 */
public final class Backend {

    private Backend() {
    }

    public static BackendServer start() {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        UserCacheManage.get().setHeaderKey("");
        return BackendServer.start(URI.create(URLS.BASE_ADDRESS).getPort());
    }

    /** Signs the Retrofit requests in as the user, as LaunchActivity stores RequestHelper.getHeaderKey(). */
    public static void signIn(int userId, String deviceId) {
        UserCacheManage.get().setHeaderKey(Cryption.encryptionToStr(
                "{\"userId\":" + userId + ",\"deviceId\":\"" + deviceId + "\",\"osType\":2}", true));
    }

    /** The launch ad the server gives (GET_AD_IMAGE) from now on; null: none. */
    public static void launchAd(BackendServer server, com.alibaba.fastjson.JSONObject ad) {
        server.rest.launchAd = ad;
    }

    /** Runs the main looper until done reports true (at most about 20 s). */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            android.os.SystemClock.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the book's download is done, as the database records it (load state 3). */
    public static void waitUntilDownloaded(final String guid) throws Exception {
        waitUntil(() -> {
            com.syviria.dreambook.model.Book book = com.syviria.dreambook.util.db.MXRDBManager
                    .getInstance(RuntimeEnvironment.getApplication()).getBook(guid);
            return book != null && book.getLoadState() == 3;
        });
    }

    /**
     * The user leaves the screen (pause, stop, destroy), then waits until AsyncTask's serial queue runs a
     * marker: a loop the screen ran there (the AR reader's camera focus) has ended before later tests use it.
     */
    public static void leave(org.robolectric.android.controller.ActivityController<?> screen) throws Exception {
        screen.pause().stop().destroy();
        final boolean[] queueFree = new boolean[1];
        android.os.AsyncTask.execute(() -> queueFree[0] = true);
        // the focus loop ends within its current sleep (some 8 s): up to three waits on a slow machine
        for (int i = 0; i < 3 && !queueFree[0]; i++) {
            waitUntil(() -> queueFree[0]);
        }
    }

    /** A web page as a browser (or a web view) asks for it: GET, or POST of the form's fields when given. */
    public static String web(String url, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }
}
