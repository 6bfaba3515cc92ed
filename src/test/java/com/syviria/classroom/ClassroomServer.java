package com.syviria.classroom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the course server at URLS' address: it records each request (path, query and
 * decrypted body) and answers what the test's Handler returns, in the servers' envelope.
 */
class ClassroomServer {
    interface Handler {
        /**
         * {errCode, body} for a request.
         */
        Object[] answer(String path, String query, String body);
    }

    final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    ClassroomServer(final Handler handler) throws Exception {
        URI base = URI.create(URLS.BASE_ADDRESS);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream stream = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    in.write(buffer, 0, n);
                }
            }
            String raw = in.toString("UTF-8");
            String body = raw.isEmpty() ? "" : Cryption.decryption(raw);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            synchronized (requests) {
                requests.add(path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            }
            Object[] answer = handler.answer(path, query, body);
            String text = "{\"Header\":{\"ErrCode\":" + answer[0] + ",\"ErrMsg\":\"refused\"},\"Body\":\""
                    + Cryption.encryptionToStr((String) answer[1], true) + "\"}";
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Runs the main looper until done reports true (at most about 10 s).
     */
    static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
