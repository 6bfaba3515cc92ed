package server;

import android.os.SystemClock;
import android.view.View;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.manager.OttoBus;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/** What the commerce job tests share: the signed-in user and a user's tap. */
public final class Commerce {

    private Commerce() {
    }

    /** The signed-in user, as the app keeps it after logging in (database, user cache, Retrofit key). */
    public static void signIn(Store.User player, int vipFlag) {
        User user = new User();
        user.setUserID(player.id);
        user.setName(player.nickName);
        user.setLogin(true);
        user.setVipFlag(vipFlag);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        UserCacheManage.get().setUserId(player.id);
        Backend.signIn(player.id, "device-" + player.id);
    }

    /** A tap the way a user makes it: not within MoreClickPreventUtil's 500 ms of the last one. */
    public static void tap(View view) {
        while (MoreClickPreventUtil.isDoubleClick()) {
            SystemClock.sleep(100);
        }
        SystemClock.sleep(600);
        view.performClick();
    }

    /** Lets the app's requests and the main looper run for a short while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * A request a web page's own script makes (the page is the outside part): the JSON encrypted as
     * the app's requests are, with the headers the page was loaded with; the answer's envelope
     * (Header, Body still encrypted as the page hands it on).
     */
    public static JSONObject page(String path, String json, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLS.BASE_ADDRESS + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        OutputStream out = connection.getOutputStream();
        out.write(Cryption.encryptionToStr(json, true).getBytes("UTF-8"));
        out.close();
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String answer = in.hasNext() ? in.next() : "";
        in.close();
        return JSON.parseObject(answer);
    }

    /**
     * Ends the test as the end of the app's process would: the next test's Application registers
     * the unlock manager on the process-wide bus again, opens its own database and starts signed out.
     */
    public static void stop(BackendServer server) throws Exception {
        OttoBus.getInstance().unregister(BookUnlockManager.getInstance());
        // the signed-in user's cache outlives the test's Application
        UserCacheManage.clear();
        if (server != null) {
            server.stop();
        }
        java.lang.reflect.Field db = MXRDBManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        MXRDBManager open = (MXRDBManager) db.get(null);
        if (open != null) {
            open.close();
            db.set(null, null);
        }
    }
}
