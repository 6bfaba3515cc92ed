/*
 * Checks the VIP gift address screen against a local HTTP server listening on the host and port of
 * URLS.BASE_ADDRESS, so the screen's network calls reach it. The server answers every path with a
 * success envelope whose body is encrypted with Cryption: the stored receiver for the address
 * path, an empty body for any other path. It decrypts and records each update request. The test
 * clears the name, saves, and finds no update sent; it then edits the form, saves, and reads back
 * the one update that was recorded.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.syviria.common.base.BaseApplication;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The VIP gift address: the screen shows the stored receiver and saves the edited one to the
 * server; an incomplete form is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressWebViewActivityTest {

    private HttpServer server;
    /**
     * Decrypted bodies of the update calls, in arrival order. The handler adds to it off the test
     * thread, so adds synchronize on the list.
     */
    private final List<String> updates = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // what the Application sets up at start for the Retrofit calls
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        UserCacheManage.get().setHeaderKey("");
        URI base = URI.create(URLS.BASE_ADDRESS);
        // Backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream stream = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Drains the whole request body before replying; the update's body has to be read
                // in full before it can be decrypted.
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    in.write(buffer, 0, n);
                }
            }
            String path = exchange.getRequestURI().getPath();
            String body = "";
            if (path.endsWith("/core/user/address/update")) {
                synchronized (updates) {
                    updates.add(Cryption.decryption(in.toString("UTF-8")));
                }
            } else if (path.endsWith("/core/user/address")) {
                body = "{\"name\":\"Li Lei\",\"phone\":\"13800000000\",\"address\":\"1 Old Road\"}";
            }
            // Every reply uses the same envelope with ErrCode 0, so the screen sees each call
            // succeed.
            byte[] bytes = ("{\"Header\":{\"ErrCode\":0,\"ErrMsg\":\"\"},\"Body\":\""
                    + Cryption.encryptionToStr(body, true) + "\"}").getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string length, because the bytes are
            // what gets written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 100 times. Each round sleeps 50 ms of real time for the server thread, advances
     * Robolectric's clock by 50 ms and runs the main looper's queued tasks. It gives up silently
     * after about 5 s, so callers assert afterwards.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storedAddressIsShownAndTheEditedOneSaved() throws Exception {
        final AddressWebViewActivity activity = Robolectric.buildActivity(AddressWebViewActivity.class).setup().get();
        final EditText name = (EditText) activity.findViewById(R.id.address_name_edit);
        EditText address = (EditText) activity.findViewById(R.id.address_detail_edit);
        waitUntil(() -> "1 Old Road".equals(address.getText().toString()));
        assertEquals("Li Lei", name.getText().toString());

        name.setText("");
        activity.findViewById(R.id.address_save_btn).performClick();
        // With a condition that never holds, this runs all 100 rounds, giving any request the save
        // might send time to arrive before the test checks that none did.
        waitUntil(() -> false);
        assertTrue(updates.isEmpty());
        assertFalse(activity.isFinishing());

        name.setText("Han Meimei");
        address.setText("2 New Road");
        activity.findViewById(R.id.address_save_btn).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, updates.size());
        // The phone was not edited, so the sent value is the one loaded from the server.
        JSONObject sent = new JSONObject(updates.get(0));
        assertEquals("Han Meimei", sent.getString("name"));
        assertEquals("13800000000", sent.getString("phone"));
        assertEquals("2 New Road", sent.getString("address"));
        assertEquals(1, sent.getInt("sourceType"));
    }
}
