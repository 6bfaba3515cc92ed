// Stand-in for the app's backend servers: a small HTTP server on this machine that answers the app's JSON and .asmx requests from its own in-memory data.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syviria.dreambook.util.Cryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1 only. JSON services answer {"Header":{"ErrCode":..,"ErrMsg":..},"Body":..}
 * with the Body encrypted by Cryption (as the app's MxrRequest, JsonRequest and Retrofit's
 * DecryptionConverterFactory read it); request bodies come encrypted the same way and the
 * "mxr-key" header carries the caller's userId and deviceId. Paths holding ".asmx" are SOAP
 * services (see SoapApi). Run by hand: {@code main} serves on port 8090, the app's default.
 */
public class BackendServer {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** A request as the handlers see it. */
    static class Request {
        String method;
        String path;
        final Map<String, String> query = new HashMap<String, String>();
        /** the body as sent. */
        String raw = "";
        byte[] bytes = new byte[0];
        /** the body's plain text: decrypted when it was encrypted. */
        String text = "";
        /** the body as a JSON object, or an empty one. */
        JSONObject body = new JSONObject();
        /** the decrypted "mxr-key" header, or an empty object. */
        JSONObject key = new JSONObject();
        String soapAction;
        String contentType = "";

        int userId() {
            int fromBody = body.getIntValue("userId");
            return fromBody != 0 ? fromBody : key.getIntValue("userId");
        }

        String deviceId() {
            String fromBody = body.getString("deviceId");
            return fromBody != null && fromBody.length() > 0 ? fromBody : key.getString("deviceId");
        }
    }

    /** An answer: an envelope (errCode, errMsg, plain body text) or raw bytes. */
    static class Reply {
        int status = 200;
        int errCode;
        String errMsg = "";
        String body;
        byte[] raw;
        String contentType = "application/json; charset=utf-8";

        static Reply ok(Object body) {
            Reply reply = new Reply();
            reply.body = body == null ? null : (body instanceof String ? (String) body : JSON.toJSONString(body));
            return reply;
        }

        static Reply error(int errCode, String errMsg) {
            Reply reply = new Reply();
            reply.errCode = errCode;
            reply.errMsg = errMsg;
            return reply;
        }

        static Reply raw(int status, String contentType, byte[] bytes) {
            Reply reply = new Reply();
            reply.status = status;
            reply.contentType = contentType;
            reply.raw = bytes;
            return reply;
        }

        byte[] bytes() {
            if (raw != null) {
                return raw;
            }
            JSONObject header = new JSONObject(true);
            header.put("ErrCode", errCode);
            header.put("ErrMsg", errMsg);
            JSONObject envelope = new JSONObject(true);
            envelope.put("Header", header);
            envelope.put("Body", body == null ? "" : Cryption.encryptionToStr(body, true));
            return envelope.toJSONString().getBytes(UTF8);
        }
    }

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    final RestApi rest;
    private final SoapApi soap;
    /** "path?query body" of each request served (body decrypted), oldest first. */
    private final List<String> served = new ArrayList<String>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        rest = new RestApi(store, this);
        soap = new SoapApi(store, this);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0: any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** The base address, e.g. "http://127.0.0.1:8090/". */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The server's data, for setting up cases (e.g. an activation code that a card carries). */
    public Store getStore() {
        return store;
    }

    /** The requests served so far, each as "path?query body" (the body decrypted; no "?" or body when empty). */
    public List<String> requests() {
        synchronized (served) {
            return new ArrayList<String>(served);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BackendServer server = start(port);
        System.out.println("backend serving at " + server.getAddress());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (served) {
                served.add(request.path + (query == null ? "" : "?" + query)
                        + (request.text.length() == 0 ? "" : " " + request.text));
            }
            if (request.path.contains(".asmx") || request.soapAction != null) {
                reply = soap.handle(request);
            } else {
                reply = rest.handle(request);
            }
        } catch (Exception e) {
            reply = Reply.raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        }
        byte[] bytes = reply.bytes();
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        parseQuery(exchange.getRequestURI().getRawQuery(), request.query);
        request.soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        request.contentType = type == null ? "" : type;
        request.bytes = readAll(exchange.getRequestBody());
        request.raw = new String(request.bytes, UTF8);
        String key = exchange.getRequestHeaders().getFirst("mxr-key");
        request.key = parseObject(Cryption.decryption(key));
        if (!request.path.contains(".asmx") && !request.path.startsWith("/upload/") && request.raw.trim().length() > 0) {
            String plain = Cryption.decryption(request.raw.trim());
            request.text = plain.length() > 0 ? plain : request.raw;
            request.body = parseObject(request.text);
        }
        return request;
    }

    /** The text as a JSON object; an empty object when it is no object. */
    static JSONObject parseObject(String text) {
        if (text == null || text.trim().length() == 0) {
            return new JSONObject();
        }
        try {
            Object parsed = JSON.parse(text);
            return parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.length() == 0) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
