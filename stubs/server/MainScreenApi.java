// Stand-in for the app's backend servers: the main screen's calls (adverts, daily sign-in, coin gifts, login log, collection, external activation, uploads).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;

import java.util.Map;

/**
 * The paths of constant.URLS' ADVERT_URL, NEW_SING_IN, SIGN, GIVE_MXB, LOGIN_LOG, COLLECT_LIST and
 * GET_EXTERNAL_ACTIVATE_BOOK, the object store's PUT/GET upload/&lt;key&gt;, core/oss/* and its buckets'
 * files (preview/&lt;name&gt;). The caller is the user of the body or of the "mxr-key" header.
 */
class MainScreenApi {

    private final Store store;
    private final BackendServer server;

    MainScreenApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    private static BackendServer.Reply ok(Object body) {
        return BackendServer.Reply.ok(body);
    }

    private static BackendServer.Reply error(int code, String message) {
        return BackendServer.Reply.error(code, message);
    }

    /** A Base64 query value decrypted ("+" arrives as a space when the app did not escape it). */
    private static String decrypted(BackendServer.Request request, String name) {
        String value = request.query.get(name);
        return value == null ? "" : Cryption.decryption(value.replace(' ', '+'));
    }

    /**
     * The object-store buckets, both on this server, as the app reaches them: "models" by its name in a file name
     * ("models/key"), at its endpoint (by host name: the OSS client takes a numeric host for an IP endpoint); the
     * courses' bucket by its cdn in a file name (cdn/key), at "http://" + bucketName + "." + endpoint, so it is
     * named and placed to make that this server.
     */
    static JSONArray buckets(BackendServer server) {
        java.net.URI address = java.net.URI.create(server.getAddress());
        String host = address.getHost();
        String name;
        try {
            name = java.net.InetAddress.getByName(host).getHostName();
        } catch (java.net.UnknownHostException e) {
            name = host;
        }
        JSONArray buckets = new JSONArray();
        buckets.add(bucket("models", server.getAddress() + "oss/models", "http://" + name + ":" + address.getPort()));
        buckets.add(bucket(host.substring(0, host.indexOf('.')), server.getAddress() + "oss/courses",
                host.substring(host.indexOf('.') + 1) + ":" + address.getPort() + "/"));
        return buckets;
    }

    private static JSONObject bucket(String name, String cdn, String endpoint) {
        JSONObject bucket = new JSONObject(true);
        bucket.put("bucketName", name);
        bucket.put("cdn", cdn);
        bucket.put("endpoint", endpoint);
        return bucket;
    }

    /** A preview's file name as the app reads it: "models/key" as stored, a courses' file by its cdn address. */
    static String fileAddress(BackendServer server, String fileName) {
        return fileName.startsWith("courses/") ? server.getAddress() + "oss/" + fileName : fileName;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/advert/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.Advert advert : store.adverts()) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", advert.id);
                    item.put("name", advert.name);
                    item.put("bannerUrl", server.getAddress() + advert.bannerPath);
                    item.put("typeKey", advert.typeKey);
                    item.put("typeValue", advert.typeValue);
                    body.add(item);
                }
                return ok(body);
            }
        });
        routes.put("/coin/sign/new", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                boolean signed = store.signedToday(user.id);
                int days = store.signDays(user.id);
                // the days of the running 7-day cycle: those before today are signed
                int cycleDone = signed ? (days - 1) % Store.SIGN_COINS.length + 1 : days % Store.SIGN_COINS.length;
                JSONArray rules = new JSONArray();
                for (int i = 0; i < Store.SIGN_COINS.length; i++) {
                    JSONObject rule = new JSONObject(true);
                    rule.put("awardImage", "");
                    rule.put("awardName", Store.SIGN_COINS[i] + "梦想币");
                    rule.put("coinNum", Store.SIGN_COINS[i]);
                    rule.put("isHasAward", i < cycleDone ? 1 : 0);
                    rule.put("signDay", i + 1);
                    rule.put("type", 4);
                    rule.put("vipFlag", 0);
                    rule.put("noSignAwardImage", "");
                    rules.add(rule);
                }
                JSONObject body = new JSONObject(true);
                body.put("hasSigned", signed);
                body.put("coinNum", store.signCoinsToday(user.id));
                body.put("signDayNum", days);
                body.put("signRules", rules.toJSONString());
                body.put("noticeImage", "");
                return ok(body);
            }
        });
        // the coins come from the server's own rule, not from the coinNum the app sends. Success is the
        // string "True": the dreambook root's BookMyFragment compares with it, and SignInNewDialog,
        // finding no award object, counts it as the day's coins (NEW_SING_IN's coinNum)
        routes.put("/coin/sign", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                int coins = store.signIn(user);
                if (coins < 0) {
                    return error(Store.ALREADY_SIGNED, "今天已签到");
                }
                return ok("\"True\"");
            }
        });
        routes.put("/coin/mxb/give", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                JSONArray body = new JSONArray();
                for (Store.CoinGift gift : store.takeCoinGifts(request.userId())) {
                    JSONObject item = new JSONObject(true);
                    item.put("coinNum", String.valueOf(gift.coins));
                    item.put("presentCause", gift.cause);
                    body.add(item);
                }
                // nothing given: no body at all (the app iterates whatever list it parses)
                return ok(body.isEmpty() ? null : body);
            }
        });
        routes.put("/user/login/log", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                if (store.user(userId) == null) {
                    return error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                store.logLogin(userId, request.deviceId());
                return ok(null);
            }
        });
        // COLLECT_LIST ?userId=&deviceId= (each Base64 of the encrypted value): the user's collected books
        routes.put("/core/collect/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId;
                try {
                    userId = Integer.parseInt(decrypted(request, "userId").trim());
                } catch (NumberFormatException e) {
                    return error(RestApi.BAD_REQUEST, "userId missing");
                }
                if (store.user(userId) == null) {
                    return error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                JSONArray body = new JSONArray();
                for (Store.Book book : store.favourites(userId)) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookGUID", book.guid);
                    item.put("bookCoverURL", server.getAddress() + "image/cover/" + book.guid + ".png");
                    item.put("bookName", book.name);
                    item.put("bookSize", book.size);
                    item.put("bookType", book.type);
                    item.put("bookFileList", server.getAddress() + "book/files/" + book.guid + "/list.xml");
                    item.put("bookCreateTime", book.createTime);
                    item.put("bookCategory", book.tagId);
                    body.add(item);
                }
                return ok(body);
            }
        });
        // CollectUtils: {"userId", "deviceId", "bookGuid"} adds a stored book to the user's collection
        routes.put("/core/collect/add", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.body.getIntValue("userId");
                if (store.user(userId) == null) {
                    return error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                return store.addFavourite(userId, request.body.getString("bookGuid"))
                        ? ok(null) : error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
            }
        });
        // {"userId", "deviceId", "bookGuids": [...]} takes the books off the collection
        routes.put("/core/collect/cancel", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.body.getIntValue("userId");
                JSONArray guids = request.body.getJSONArray("bookGuids");
                if (store.user(userId) == null) {
                    return error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                if (guids == null || guids.isEmpty()) {
                    return error(RestApi.BAD_REQUEST, "bookGuids missing");
                }
                store.removeFavourites(userId, guids.toJavaList(String.class));
                return ok(null);
            }
        });
        // the books unlocked with the code handed over from a web page (deviceUnique), on this device or user
        routes.put("/core/book/external/activate", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String code = request.body.getString("deviceUnique");
                if (code == null || code.length() == 0) {
                    return error(RestApi.BAD_REQUEST, "deviceUnique missing");
                }
                JSONArray books = new JSONArray();
                for (Store.Book book : store.activatedWith(request.userId(), request.deviceId(), code)) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookName", book.name);
                    item.put("bookGuid", book.guid);
                    books.add(item);
                }
                JSONObject entry = new JSONObject(true);
                entry.put("deviceUnique", code);
                entry.put("unlockBooksList", books);
                JSONArray body = new JSONArray();
                body.add(entry);
                return ok(body);
            }
        });
        routes.put("/core/oss/buckets", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return ok(buckets(server));
            }
        });
        // temporary credentials for the bucket under the cdn (without "http://") asked
        routes.put("/core/oss/token", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                for (Object bucket : buckets(server)) {
                    if (((JSONObject) bucket).getString("cdn").replace("http://", "").equals(request.query.get("url"))) {
                        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        iso.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                        JSONObject body = new JSONObject(true);
                        body.put("accessKeyId", "STS." + store.newToken());
                        body.put("accessKeySecret", store.newToken());
                        body.put("securityToken", store.newToken());
                        body.put("expiration", iso.format(new java.util.Date(System.currentTimeMillis() + 3600000L)));
                        return ok(body);
                    }
                }
                return error(RestApi.NOT_FOUND, "no bucket " + request.query.get("url"));
            }
        });
        // the buckets' files, at the root of their endpoint (this server)
        routes.put("/preview/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Preview preview = store.previewFile("preview/" + request.query.get(""));
                return preview == null ? BackendServer.Reply.raw(404, "text/plain", new byte[0])
                        : BackendServer.Reply.raw(200, "application/zip", preview.file);
            }
        });
        routes.put("/upload/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String key = request.query.get("");
                if (key == null || key.length() == 0 || key.contains("..")) {
                    return BackendServer.Reply.raw(400, "text/plain", new byte[0]);
                }
                if ("PUT".equals(request.method)) {
                    store.putUpload(key, request.bytes);
                    return BackendServer.Reply.raw(201, "text/plain", new byte[0]);
                }
                byte[] bytes = store.upload(key);
                if (bytes == null) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                return BackendServer.Reply.raw(200, "application/octet-stream", bytes);
            }
        });
    }
}
