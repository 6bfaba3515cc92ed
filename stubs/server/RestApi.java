// Stand-in for the app's backend servers: the JSON services (launch, device, account, coins, book city, book detail, data collection).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths are those of constant.URLS, collection.constant.SDKURLS and the Retrofit interfaces,
 * relative to the base address. A path ending in "/" takes the rest of the request path as its
 * argument (e.g. GET_BOOK_DETAIL + guid).
 */
class RestApi {

    /** ErrCode / ErrMsg of the answers that refuse. */
    static final int NOT_FOUND = 404;
    static final String NOT_FOUND_MSG = "未找到数据";
    static final int BAD_REQUEST = 100001;
    static final int NOT_SIGNED_IN = 100002;
    static final int UNKNOWN_DEVICE = 100010;
    static final int ALREADY_GIVEN = 100040;
    static final int WRONG_PASSWORD = 208002;
    static final int NO_SUCH_USER = 208004;
    static final int MOBILE_EXISTS = 208009;
    /** BIND_LOGIN: the number is another user's; BindPhoneActivity opens HaveBoundActivity. */
    static final int PHONE_BOUND = 2;
    static final int WRONG_CODE = 208010;
    /** The app is older than the lowest version served: ResponseHelper opens the update screen. */
    static final int APP_TOO_OLD = 100038;

    static final String COVER_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII=";

    /** The web pages (URLS' H5 addresses) with their titles. */
    private static final Map<String, String> H5_PAGES = new LinkedHashMap<String, String>();

    static {
        H5_PAGES.put("agreement.html", "用户协议");
        H5_PAGES.put("declare.html", "免责声明");
        H5_PAGES.put("privacy.html", "隐私政策");
        H5_PAGES.put("scan/help.html", "扫描帮助");
        H5_PAGES.put("scan/purchase.html", "点读设备和绘本购买");
        H5_PAGES.put("egg/swing.html", "摇彩蛋");
        H5_PAGES.put("vip/protocol.html", "会员服务协议");
    }

    private final Store store;
    private final BackendServer server;
    private final Map<String, BackendServer.Handler> routes = new LinkedHashMap<String, BackendServer.Handler>();
    /** The launch ad (GET_AD_IMAGE) when one is running; none by default. */
    volatile JSONObject launchAd;
    /** The client configuration entries (configName to configValue) of /base/config/*. */
    final Map<String, String> config = new LinkedHashMap<String, String>();
    private final ClassroomApi classroom;
    private final StoreApi storeApi;

    RestApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
        // "0": the collected data is uploaded at once, no periodic upload
        config.put("data_collection_rule", "0");
        // book files are served over http here
        config.put("book_download_https", "0");
        config.put("can_mxz_to_mxb", "0");
        // minutes of reading before the rest reminder
        config.put("rest_remind_time", "30");
        classroom = new ClassroomApi(store, server);
        storeApi = new StoreApi(store, server);
        // the page where the scan-read device and its books are bought (DeviceAndBookBuyActivity)
        config.put("scan_guide_purchase_url", server.getAddress() + "h5/scan/purchase.html");
        launchRoutes();
        accountRoutes();
        bookRoutes();
        searchRoutes();
        homepageRoutes();
        listRoutes();
        readingRoutes();
        classroom.addTo(routes);
        new ShopApi(store, server).addTo(routes);
        new MainScreenApi(store, server).addTo(routes);
        new ReadingApi(store, server).addTo(routes);
        new OutsideApi(store).addTo(routes);
        new CommerceApi(store, server).addTo(routes);
        storeApi.addTo(routes);
        new QuizApi(store).addTo(routes);
        new CourseStudyApi(store).addTo(routes);
        new AccountApi(store, server).addTo(routes);
    }

    BackendServer.Reply handle(BackendServer.Request request) throws Exception {
        String version = request.key.getString("appVersion");
        if (version != null && olderThan(version, store.lowestVersion) && !request.path.equals("/core/app/version/check")) {
            return error(APP_TOO_OLD, "当前版本过低, 请升级");
        }
        BackendServer.Handler handler = routes.get(request.path);
        if (handler == null) {
            String best = null;
            for (String path : routes.keySet()) {
                if (path.endsWith("/") && request.path.startsWith(path) && (best == null || path.length() > best.length())) {
                    best = path;
                }
            }
            if (best != null) {
                request.query.put("", request.path.substring(best.length()));
                handler = routes.get(best);
            }
        }
        if (handler == null) {
            return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", ("no service at " + request.path).getBytes(BackendServer.UTF8));
        }
        return handler.handle(request);
    }

    /** Whether the dotted version (e.g. "6.0.1") comes before the other. */
    private static boolean olderThan(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i], 0) : 0;
            int y = i < b.length ? toInt(b[i], 0) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The argument after a route that ends in "/". */
    private static String tail(BackendServer.Request request) {
        String tail = request.query.get("");
        return tail == null ? "" : tail;
    }

    private static BackendServer.Reply ok(Object body) {
        return BackendServer.Reply.ok(body);
    }

    private static BackendServer.Reply error(int code, String message) {
        return BackendServer.Reply.error(code, message);
    }

    // ---------------------------------------------------------------- launch, device, collection

    private void launchRoutes() {
        routes.put("/core/advert/launch", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONObject ad = launchAd;
                return ad == null ? error(NOT_FOUND, NOT_FOUND_MSG) : ok(ad);
            }
        });
        routes.put("/core/advert/click", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int advertId = request.body.getIntValue("advertId");
                JSONObject ad = launchAd;
                if (ad == null || ad.getIntValue("advertId") != advertId) {
                    return error(NOT_FOUND, NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject();
                body.put("clicks", store.countAdClick(advertId));
                return ok(body);
            }
        });
        routes.put("/core/app/first/install", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String deviceId = request.deviceId();
                if (store.device(deviceId) == null) {
                    return error(UNKNOWN_DEVICE, "unknown device");
                }
                if (!store.giveInstallGift(deviceId)) {
                    return error(ALREADY_GIVEN, "already given");
                }
                JSONObject body = new JSONObject();
                body.put("coin", Store.GIFT_FIRST_INSTALL);
                return ok(body);
            }
        });
        routes.put("/core/statistic/install", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String source = request.body.getString("sourceID");
                if (source == null || source.length() == 0) {
                    return error(BAD_REQUEST, "sourceID missing");
                }
                JSONObject body = new JSONObject();
                body.put("installs", store.countInstall(source + "|" + request.body.getString("sourceType")));
                return ok(body);
            }
        });
        routes.put("/user/device/bind", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.body.getIntValue("userId");
                return store.bindDevice(userId, request.body.getString("deviceId"))
                        ? ok(null) : error(UNKNOWN_DEVICE, "unknown user or device");
            }
        });
        routes.put("/coin/gift/num", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONObject body = new JSONObject(true);
                body.put("tpos", Store.GIFT_TPOS);
                body.put("share", Store.GIFT_SHARE);
                body.put("register", Store.GIFT_REGISTER);
                body.put("qrcode", Store.GIFT_QRCODE);
                body.put("shareToFriends", Store.GIFT_SHARE_TO_FRIENDS);
                body.put("shareToMoment", Store.GIFT_SHARE_TO_MOMENT);
                return ok(body);
            }
        });
        // GetTemporaryId: the guest user of this device, the same one on every request
        routes.put("/user/temporary/id", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String deviceId = request.query.get("deviceId");
                if (deviceId == null || deviceId.length() == 0) {
                    return error(BAD_REQUEST, "deviceId missing");
                }
                JSONObject body = new JSONObject();
                body.put("userId", store.temporaryUser(deviceId).id);
                return ok(body);
            }
        });
        // TagListManager: every tag, {"list": [{"itemId", "name"}]}
        routes.put("/core/tag/all", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray list = new JSONArray();
                for (Store.Tag tag : store.tags()) {
                    JSONObject item = new JSONObject(true);
                    item.put("itemId", tag.id);
                    item.put("name", tag.name);
                    list.add(item);
                }
                JSONObject body = new JSONObject();
                body.put("list", list);
                return ok(body);
            }
        });
        routes.put("/core/tag/guides", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.Tag tag : store.tags()) {
                    body.add(tagJson(tag));
                }
                return ok(body);
            }
        });
        BackendServer.Handler config = new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Map.Entry<String, String> entry : RestApi.this.config.entrySet()) {
                    JSONObject item = new JSONObject(true);
                    item.put("configName", entry.getKey());
                    item.put("configValue", entry.getValue());
                    body.add(item);
                }
                return ok(body);
            }
        };
        routes.put("/base/config/client", config);
        routes.put("/base/config/all", config);
        BackendServer.Handler collect = new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (request.text.trim().length() == 0) {
                    return error(BAD_REQUEST, "no data");
                }
                store.collect(request.path + " " + request.text);
                return ok(null);
            }
        };
        routes.put("/datacollection/collection/behaviors", collect);
        routes.put("/datacollection/collection/oneminute", collect);
        // the IP look-up of the data collection: no region data is kept for any address
        routes.put("/service/getIpInfo.php", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONObject answer = new JSONObject(true);
                answer.put("code", 1);
                answer.put("msg", "no region known for " + request.query.get("ip"));
                return BackendServer.Reply.raw(200, "application/json; charset=utf-8", answer.toJSONString().getBytes(BackendServer.UTF8));
            }
        });
        routes.put("/h5/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (tail(request).equals("share/book.html")) {
                    return sharePage(request.query.get("bookGuid"));
                }
                String title = H5_PAGES.get(tail(request));
                if (title == null) {
                    return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", new byte[0]);
                }
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                        + "<body><h1>" + title + "</h1></body></html>";
                return BackendServer.Reply.raw(200, "text/html; charset=utf-8", html.getBytes(BackendServer.UTF8));
            }
        });
        routes.put("/image/cover/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String name = tail(request);
                String guid = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
                if (store.book(guid) == null) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                return BackendServer.Reply.raw(200, "image/png", java.util.Base64.getDecoder().decode(COVER_PNG));
            }
        });
    }

    /** A web page (plain HTML) with the title and the body's markup. */
    static BackendServer.Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return BackendServer.Reply.raw(200, "text/html; charset=utf-8", page.getBytes(BackendServer.UTF8));
    }

    /** The user a web page is for: its userId as UrlConfig adds it (Base64 of the encrypted id) or plain; 0 none. */
    static int pageUserId(BackendServer.Request request) {
        String id = request.query.get("userId") == null ? "" : request.query.get("userId").replace(' ', '+');
        return toInt(id, toInt(Cryption.decryption(id), 0));
    }

    /** The page ShareUtil links to: the stored book's name and description. */
    private BackendServer.Reply sharePage(String bookGuid) {
        Store.Book book = bookGuid == null ? null : store.book(bookGuid);
        if (book == null) {
            return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", new byte[0]);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + book.name + "</title></head>"
                + "<body><h1>" + book.name + "</h1><p>" + book.desc + "</p></body></html>";
        return BackendServer.Reply.raw(200, "text/html; charset=utf-8", html.getBytes(BackendServer.UTF8));
    }

    /** Reading records: failed downloads, reading time per book, the reading logs of BaseARService. */
    private void readingRoutes() {
        routes.put("/core/book/download/fail", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String guid = request.body.getString("bookGUID");
                if (guid == null || guid.length() == 0) {
                    return error(BAD_REQUEST, "bookGUID missing");
                }
                store.logRead("download/fail", request.userId(), request.text);
                return ok(null);
            }
        });
        // ConnectServerFacade.collectBookDurationData: [{"bookGuid", "duration" (seconds)}], added up per user and book
        routes.put("/core/book/read/duration", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(NOT_SIGNED_IN, "not signed in");
                }
                JSONArray list = entries(request);
                if (list == null) {
                    return error(BAD_REQUEST, "no data");
                }
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    String guid = item.getString("bookGuid");
                    long seconds = item.getLongValue("duration");
                    if (guid != null && guid.length() > 0 && seconds > 0) {
                        store.addReadDuration(user.id, guid, seconds);
                    }
                }
                return ok(null);
            }
        });
        routes.put("/core/read/out/log", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String guid = request.body.getString("bookGuid");
                if (guid == null || guid.length() == 0) {
                    return error(BAD_REQUEST, "bookGuid missing");
                }
                store.logRead("read/out", request.userId(), request.text);
                return ok(null);
            }
        });
        BackendServer.Handler logs = new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray list = entries(request);
                if (list == null || list.isEmpty()) {
                    return error(BAD_REQUEST, "no data");
                }
                String kind = request.path.substring("/core/".length());
                for (int i = 0; i < list.size(); i++) {
                    store.logRead(kind, request.userId(), list.getJSONObject(i).toJSONString());
                }
                return ok(null);
            }
        };
        routes.put("/core/read/book/logs", logs);
        routes.put("/core/read/res/logs", logs);
    }

    /** The request's body as a JSON array, or null when it is not one. */
    private static JSONArray entries(BackendServer.Request request) {
        try {
            return JSONArray.parseArray(request.text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- accounts and coins

    private void accountRoutes() {
        routes.put("/user/check/mobile", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String mobile = request.body.getString("mobile");
                if (mobile == null || mobile.length() == 0) {
                    return error(BAD_REQUEST, "mobile missing");
                }
                return ok(exists(store.userByMobile(mobile) != null));
            }
        });
        routes.put("/user/check/email", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return ok(exists(store.userByEmail(request.query.get("email")) != null));
            }
        });
        routes.put("/user/register/mobile", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String mobile = request.body.getString("mobile");
                String password = request.body.getString("password");
                if (mobile == null || mobile.length() == 0 || password == null || password.length() == 0) {
                    return error(BAD_REQUEST, "mobile or password missing");
                }
                Store.User user = store.register(mobile, password, request.body.getString("nickName"));
                if (user == null) {
                    return error(MOBILE_EXISTS, "该手机号已注册");
                }
                JSONObject body = userJson(user);
                body.put("isExists", 0);
                return ok(body);
            }
        });
        BackendServer.Handler login = new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = request.path.endsWith("/email")
                        ? store.userByEmail(request.body.getString("email"))
                        : store.userByMobile(request.body.getString("mobile"));
                if (user == null) {
                    return error(NO_SUCH_USER, "用户不存在");
                }
                if (!store.passwordMatches(user, request.body.getString("pwd"))) {
                    return error(WRONG_PASSWORD, "用户名或密码错误");
                }
                JSONObject body = userJson(user);
                body.put("isExists", 1);
                return ok(body);
            }
        };
        routes.put("/user/login/mobile", login);
        routes.put("/user/login/email", login);
        // the number was proven by an SMS code on the device: its user signs in, or a new one is made
        routes.put("/user/login/quick", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String mobile = request.body.getString("mobile");
                if (mobile == null || mobile.length() == 0) {
                    return error(BAD_REQUEST, "mobile missing");
                }
                Store.User user = store.userByMobile(mobile);
                boolean existed = user != null;
                if (!existed) {
                    user = store.register(mobile, null, "");
                }
                JSONObject body = userJson(user);
                body.put("isExists", existed ? 1 : 0);
                return ok(body);
            }
        });
        routes.put("/user/update/pwd", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.userByMobile(request.body.getString("mobile"));
                String password = request.body.getString("pwd");
                if (user == null) {
                    return error(NO_SUCH_USER, "用户不存在");
                }
                if (password == null || password.length() == 0) {
                    return error(BAD_REQUEST, "password missing");
                }
                store.setPassword(user, password);
                return ok(null);
            }
        });
        routes.put("/user/age/save", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                String age = request.body.getString("age");
                if (user == null) {
                    return error(NOT_SIGNED_IN, "not signed in");
                }
                if (age == null || age.length() == 0) {
                    return error(BAD_REQUEST, "age missing");
                }
                synchronized (store) {
                    user.age = age;
                }
                return ok(null);
            }
        });
        routes.put("/user/first/login", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.body.getIntValue("userId"));
                if (user == null) {
                    return error(NO_SUCH_USER, "用户不存在");
                }
                boolean first;
                synchronized (store) {
                    first = !user.firstLoginDone;
                    user.firstLoginDone = true;
                }
                store.bindDevice(user.id, request.body.getString("deviceId"));
                JSONObject body = new JSONObject();
                body.put("isFirst", first ? 1 : 0);
                return ok(body);
            }
        });
        routes.put("/user/mxb/all", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(NOT_SIGNED_IN, "not signed in");
                }
                JSONObject body = new JSONObject();
                synchronized (store) {
                    body.put("userMxb", user.coins);
                }
                return ok(body);
            }
        });
        // coins the app counted while the child rested its eyes: added to the user's coins
        routes.put("/coin/mxb/rest", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                int coin = request.body.getIntValue("coin");
                if (user == null) {
                    return error(NOT_SIGNED_IN, "not signed in");
                }
                if (coin <= 0) {
                    return error(BAD_REQUEST, "no coins");
                }
                store.addCoins(user, coin);
                JSONObject body = new JSONObject();
                synchronized (store) {
                    body.put("userMxb", user.coins);
                }
                return ok(body);
            }
        });
        routes.put("/user/sms/send", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String phone = request.query.get("phone");
                if (phone == null || phone.trim().length() == 0) {
                    return error(BAD_REQUEST, "phone missing");
                }
                store.sendSmsCode(phone.trim());
                return ok(null);
            }
        });
        routes.put("/user/sms/check", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String phone = request.query.get("phone");
                return store.checkSmsCode(phone == null ? "" : phone.trim(), request.query.get("code"))
                        ? ok(null) : error(WRONG_CODE, "验证码错误");
            }
        });
        routes.put("/user/login/exist", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String account = thirdPartyAccount(request);
                if (account == null) {
                    return error(BAD_REQUEST, "userToken missing");
                }
                Store.User user = store.thirdPartyUser(account);
                JSONObject body = user == null ? exists(false) : userJson(user);
                body.put("isExists", user == null ? 0 : 1);
                return ok(body);
            }
        });
        routes.put("/user/login/tpos", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String account = thirdPartyAccount(request);
                if (account == null) {
                    return error(BAD_REQUEST, "userToken missing");
                }
                Store.User user = store.thirdPartyUser(account);
                boolean existed = user != null;
                if (!existed) {
                    user = store.registerThirdParty(account, request.body.getString("nickName"),
                            request.body.getString("sex"), request.body.getString("icon"));
                }
                JSONObject body = userJson(user);
                body.put("isExists", existed ? 1 : 0);
                return ok(body);
            }
        });
        routes.put("/user/bind/mobile", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.body.getIntValue("UserId"));
                String mobile = request.body.getString("LgName");
                if (user == null) {
                    return error(NO_SUCH_USER, "用户不存在");
                }
                if (mobile == null || mobile.length() == 0) {
                    return error(BAD_REQUEST, "mobile missing");
                }
                int bindId = store.bindMobile(user, mobile);
                if (bindId == 0) {
                    return error(PHONE_BOUND, "该手机号已绑定");
                }
                JSONObject body = new JSONObject(true);
                body.put("Id", bindId);
                body.put("UserId", user.id);
                body.put("LgName", mobile);
                body.put("BindType", request.body.getString("BindType") == null ? "Phone" : request.body.getString("BindType"));
                return ok(body);
            }
        });
        // GET_USER_INFO + Base64(encrypted userId)
        routes.put("/user/info/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(toInt(Cryption.decryption(tail(request)), 0));
                if (user == null) {
                    return error(NO_SUCH_USER, "用户不存在");
                }
                JSONObject body = userJson(user);
                synchronized (store) {
                    body.put("userMXB", user.coins);
                }
                body.put("userMXZ", user.mxz);
                return ok(body);
            }
        });
        // the invite state of the user in the mxr-key header: 1 when their number took a friend's invite
        routes.put("/user/invite/state", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(NOT_SIGNED_IN, "not signed in");
                }
                JSONObject body = new JSONObject();
                body.put("state", store.invited(user) ? 1 : 0);
                return ok(body);
            }
        });
        // URL_INVITE: the user's invites and points, with the link to hand friends; a friend's page (?inviter=)
        // takes the invite for a mobile number (POST mobile=); a guest is asked to log in (BASE.goLogin)
        routes.put("/h5/invite/index.html", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
                Store.User inviter = store.user(toInt(request.query.get("inviter"), 0));
                if (inviter != null) {
                    Map<String, String> form = new LinkedHashMap<String, String>();
                    BackendServer.parseQuery(request.raw, form);
                    if ("POST".equals(request.method)) {
                        return html("邀请好友", store.invite(inviter.id, form.get("mobile"))
                                ? "<p>已接受邀请, 用此手机号登录即可</p>" : "<p>该手机号不能接受邀请</p>");
                    }
                    return html("邀请好友", "<p>" + inviter.nickName + " 邀请你一起读绘本</p><form method=\"post\">"
                            + "<input name=\"mobile\" type=\"tel\"><button type=\"submit\">接受邀请</button></form>");
                }
                Store.User user = store.user(pageUserId(request));
                if (user == null) {
                    return html("邀请好友", "<button onclick=\"BASE.goLogin()\">登录后邀请好友</button><script>"
                            + "function hasLogin(info) { location.search = '?userId=' + (info.charAt(0) == '{' ? JSON.parse(info).userId"
                            + " : parseInt(info)); }</script>");
                }
                int[] invites = store.invites(user.id);
                return html("邀请好友", "<p>已邀请 " + invites[0] + " 位好友, " + invites[1] + " 位已加入, 人气值 "
                        + invites[1] * Store.INVITE_POINTS + "</p><p>邀请链接: " + server.getAddress() + "h5/invite/index.html?inviter="
                        + user.id + "</p>");
            }
        });
    }

    /** "source|unionId" (WeChat) or "source|userToken" of a third-party sign-in, or null. */
    private static String thirdPartyAccount(BackendServer.Request request) {
        String source = request.body.getString("source");
        String union = request.body.getString("unionId");
        String token = request.body.getString("userToken");
        String id = union != null && union.length() > 0 ? union : token;
        if (id == null || id.length() == 0) {
            return null;
        }
        return (source == null ? "" : source) + "|" + id;
    }

    private static JSONObject exists(boolean exists) {
        JSONObject body = new JSONObject();
        body.put("isExists", exists ? 1 : 0);
        return body;
    }

    private JSONObject userJson(Store.User user) {
        JSONObject body = new JSONObject(true);
        synchronized (store) {
            body.put("userId", user.id);
            body.put("userNickName", user.nickName);
            body.put("userIcon", user.icon);
            body.put("userSex", user.sex);
            body.put("userGrade", user.grade);
            body.put("age", user.age);
            body.put("userMobile", user.mobile == null ? "" : user.mobile);
            body.put("isBindPhone", user.mobile == null || user.mobile.length() == 0 ? 0 : 1);
            body.put("userEmail", user.email);
            body.put("userAuthority", store.editorPresses(user.id).length() == 0 ? 0 : 1);
            body.put("userPressIds", store.editorPresses(user.id));
            body.put("userMxb", user.coins);
        }
        return body;
    }

    // ---------------------------------------------------------------- book city, books

    private void bookRoutes() {
        routes.put("/core/book/detail/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.book(tail(request));
                return book == null ? error(NOT_FOUND, NOT_FOUND_MSG) : ok(bookJson(book));
            }
        });
        routes.put("/core/bookcity/rank", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                List<Store.Book> books = store.books();
                Collections.sort(books, new Comparator<Store.Book>() {
                    public int compare(Store.Book a, Store.Book b) {
                        return a.reads == b.reads ? a.name.compareTo(b.name) : (a.reads > b.reads ? -1 : 1);
                    }
                });
                JSONArray body = new JSONArray();
                for (Store.Book book : page(books, request.query.get("pageIndex"), request.query.get("pageSize"), 1)) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookGuid", book.guid);
                    item.put("bookName", book.name);
                    item.put("bookIconUrl", coverUrl(server, book));
                    item.put("bookAuthor", book.author);
                    item.put("readCount", book.reads);
                    body.add(item);
                }
                return ok(body);
            }
        });
        routes.put("/core/bookcity/classify", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.Tag tag : store.tags()) {
                    body.add(tagJson(tag));
                }
                return ok(body);
            }
        });
        // the categories under a category id; the top ones are under 0, and they have none below them
        routes.put("/core/book/category", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int parent = toInt(request.query.get("id"), -1);
                JSONArray body = new JSONArray();
                if (parent == 0) {
                    for (Store.Tag tag : store.tags()) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", tag.id);
                        item.put("name", tag.name);
                        item.put("icon", "");
                        item.put("parentId", 0);
                        item.put("leaf", 1);
                        body.add(item);
                    }
                } else if (parent < 0) {
                    return error(BAD_REQUEST, "id missing");
                }
                return ok(body);
            }
        });
        // GET_BOOKS_BY_TAGID + "/" + tagId + "?page=&rows=": {total, list}
        routes.put("/core/tag/books/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                List<Store.Book> books = booksOfTag(toInt(tail(request), -1));
                JSONArray list = new JSONArray();
                for (Store.Book book : page(books, request.query.get("page"), request.query.get("rows"), 1)) {
                    list.add(bookJson(book));
                }
                JSONObject body = new JSONObject(true);
                body.put("total", books.size());
                body.put("list", list);
                return ok(body);
            }
        });
    }

    /**
     * A page's floors (type 1 lists): a page of zones (the scan-read zone) has one per zone it shows, whose "more"
     * (core/scanread/books) lists that zone; the book city one per category.
     */
    private void homepageRoutes() {
        routes.put("/core/homepage/floors", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                List<Integer> zones = store.pageZones.get(toInt(request.query.get("tempId"), -1));
                if (zones != null) {
                    for (int id : zones) {
                        Store.Zone zone = store.zone(id);
                        List<Store.Book> books = new ArrayList<Store.Book>();
                        synchronized (store) {
                            for (String guid : zone.bookGuids) {
                                books.add(store.book(guid));
                            }
                        }
                        body.add(floor(zone.id, zone.name, books, zone.vip));
                    }
                    return ok(body);
                }
                for (Store.Tag tag : store.tags()) {
                    body.add(floor(tag.id, tag.name, booksOfTag(tag.id), false));
                }
                return ok(body);
            }
        });
        // ?tempId=: the home page's banners are the store's (typeKey 1 a web page, 2 a book), a press page's its books
        routes.put("/core/homepage/banners", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int tempId = toInt(request.query.get("tempId"), -1);
                List<Store.Book> books = store.templateBooks(tempId);
                if (books == null) {
                    return error(NOT_FOUND, NOT_FOUND_MSG);
                }
                JSONArray body = new JSONArray();
                if (Store.isHomeTemplate(tempId)) {
                    for (Store.PressBanner banner : store.pressBanners()) {
                        body.add(pageEntry(banner.id, "", "bannerUrl", server.getAddress() + banner.picture, toInt(banner.type, 0), banner.content));
                    }
                } else {
                    for (Store.Book book : books) {
                        body.add(pageEntry(book.id, book.name, "bannerUrl", coverUrl(server, book), 2, book.guid));
                    }
                }
                return ok(body);
            }
        });
        // ?tempId=: the categories of the page's books (typeKey 5, a tag's books)
        routes.put("/core/homepage/navis", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                List<Store.Book> books = store.templateBooks(toInt(request.query.get("tempId"), -1));
                if (books == null) {
                    return error(NOT_FOUND, NOT_FOUND_MSG);
                }
                JSONArray body = new JSONArray();
                for (Store.Tag tag : store.tagsOf(books)) {
                    body.add(pageEntry(tag.id, tag.name, "icon", "", 5, String.valueOf(tag.id)));
                }
                return ok(body);
            }
        });
        // the search bar's words: the most read books' names
        routes.put("/core/homepage/wordlinks", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.Book book : store.mostRead(StoreApi.HOT_WORDS)) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", book.id);
                    item.put("name", book.name);
                    body.add(item);
                }
                return ok(body);
            }
        });
        // the first-charge bag on offer, while the caller has not bought it
        routes.put("/core/homepage/giftpackage", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.FirstCharge offer = store.firstCharge;
                if (offer == null || store.boughtFirstCharge(request.userId())) {
                    // none on offer: the code BaseObserver keeps from the user, so the home page leaves the gift row out
                    return error(100033, "暂无礼包");
                }
                Store.Book first = offer.bookGuids.isEmpty() ? null : store.book(offer.bookGuids.get(0));
                JSONObject body = new JSONObject(true);
                body.put("image", first == null ? "" : coverUrl(server, first));
                body.put("title", "首充礼包 ¥" + offer.price);
                return ok(body);
            }
        });
    }

    /** A banner or navigation entry of a book-city page, as PageBannerModel and HomepageNaviModel read it. */
    private static JSONObject pageEntry(int id, String name, String imageName, String image, int typeKey, String typeValue) {
        JSONObject item = new JSONObject(true);
        item.put("id", id);
        item.put("name", name);
        item.put(imageName, image);
        item.put("typeKey", typeKey);
        item.put("typeValue", typeValue);
        return item;
    }

    /** How a book of a list is paid for (itemPaymentMode): its id and unlock type. */
    static JSONObject paymentMode(Store.Book book) {
        JSONObject payment = new JSONObject(true);
        payment.put("bookGuid", book.guid);
        payment.put("unlockType", book.unlockType);
        return payment;
    }

    private JSONObject floor(int id, String name, List<Store.Book> books, boolean vip) {
        JSONArray items = new JSONArray();
        for (Store.Book book : books) {
            JSONObject item = new JSONObject(true);
            item.put("bookGuid", book.guid);
            item.put("bookName", book.name);
            item.put("bookIconUrl", coverUrl(server, book));
            item.put("bookDesc", book.desc);
            item.put("vipFlag", vip ? 1 : 0);
            item.put("itemPaymentMode", paymentMode(book));
            items.add(item);
        }
        JSONObject floor = new JSONObject(true);
        floor.put("moduleId", id);
        floor.put("moduleName", name);
        floor.put("type", 1);
        floor.put("items", items);
        return floor;
    }

    private void searchRoutes() {
        routes.put("/core/search/all", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONObject body = new JSONObject(true);
                body.put("book", searchPage(request, "pageSize"));
                body.put("course", coursesFound(request).get("list"));
                body.put("zone", zonesFound(request).get("list"));
                return ok(body);
            }
        });
        routes.put("/core/search/all/detail", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String type = request.query.get("type");
                if ("book".equals(type)) {
                    return ok(searchPage(request, "pageSize"));
                }
                if ("zone".equals(type)) {
                    return ok(zonesFound(request));
                }
                if ("course".equals(type)) {
                    JSONObject body = new JSONObject();
                    body.put("course", coursesFound(request));
                    return ok(body);
                }
                return error(BAD_REQUEST, "unknown type");
            }
        });
        routes.put("/core/search/home", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return ok(searchPage(request, null));
            }
        });
        // book-name suggestions in the search engine's form: suggest.bookNameSuggester.<q>.suggestions[].term
        routes.put("/core/search/lead", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String q = request.query.get("q") == null ? "" : request.query.get("q");
                JSONArray suggestions = new JSONArray();
                for (Store.Book book : store.search(q)) {
                    JSONObject term = new JSONObject();
                    term.put("term", book.name);
                    suggestions.add(term);
                }
                JSONObject entry = new JSONObject(true);
                entry.put("numFound", suggestions.size());
                entry.put("suggestions", suggestions);
                JSONObject suggester = new JSONObject();
                suggester.put(q, entry);
                JSONObject suggest = new JSONObject();
                suggest.put("bookNameSuggester", suggester);
                JSONObject header = new JSONObject();
                header.put("status", 0);
                JSONObject body = new JSONObject(true);
                body.put("responseHeader", header);
                body.put("suggest", suggest);
                return ok(body);
            }
        });
    }

    /** {list, hasNextPage}: a page (from 1) of pageSize items. */
    private static JSONObject foundPage(List<JSONObject> found, BackendServer.Request request) {
        int size = toInt(request.query.get("pageSize"), 0);
        JSONObject body = new JSONObject(true);
        body.put("list", new JSONArray(new ArrayList<Object>(page(found, request.query.get("page"), String.valueOf(size), 1))));
        body.put("hasNextPage", size > 0 && Math.max(1, toInt(request.query.get("page"), 1)) * size < found.size());
        return body;
    }

    /** The zones found for keyWord (Store.searchZones), as the search reads them. */
    private JSONObject zonesFound(BackendServer.Request request) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Store.Zone zone : store.searchZones(request.query.get("keyWord"))) {
            found.add(storeApi.zoneJson(zone, found.size() + 1));
        }
        return foundPage(found, request);
    }

    /** The AR courses (what a found course opens) found for keyWord, as the classroom lists them. */
    private JSONObject coursesFound(BackendServer.Request request) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Store.Course course : store.searchCourses(request.query.get("keyWord"), 1)) {
            found.add(classroom.courseJson(course, request.userId()));
        }
        return foundPage(found, request);
    }

    /** A page (from 1) of the books found for keyWord: {first, last, size, totalElements, content}. */
    private JSONObject searchPage(BackendServer.Request request, String sizeParameter) {
        List<Store.Book> found = store.search(request.query.get("keyWord"));
        int size = sizeParameter == null ? 10 : toInt(request.query.get(sizeParameter), 10);
        int page = Math.max(1, toInt(request.query.get("page"), 1));
        JSONArray content = new JSONArray();
        for (Store.Book book : page(found, String.valueOf(page), String.valueOf(size), 1)) {
            content.add(storeBookJson(server, book));
        }
        JSONObject body = new JSONObject(true);
        body.put("first", page == 1);
        body.put("last", page * size >= found.size());
        body.put("size", content.size());
        body.put("totalElements", found.size());
        body.put("content", content);
        return body;
    }

    /** A book as ARUtil.parseStoreBook and the search models read it. */
    static JSONObject storeBookJson(BackendServer server, Store.Book book) {
        JSONObject item = new JSONObject(true);
        item.put("BookID", String.valueOf(book.id));
        item.put("BookGUID", book.guid);
        item.put("BookName", book.name);
        item.put("BarCode", "");
        item.put("bookIconURL", coverUrl(server, book));
        item.put("PressID", String.valueOf(book.pressId));
        item.put("PressName", book.press);
        item.put("MAS_FullName", book.press);
        item.put("TotalSize", book.size);
        item.put("BookType", book.type);
        item.put("CreateDate", book.createTime);
        item.put("appDownloadPath", "");
        item.put("bookFileList", server.getAddress() + "book/files/" + book.guid + "/list.xml");
        item.put("BookDesc", book.desc);
        item.put("New", "0");
        item.put("bookGUID", book.guid);
        item.put("bookName", book.name);
        return item;
    }

    /** The books of a category (tag id). */
    private List<Store.Book> booksOfTag(int tagId) {
        List<Store.Book> books = new ArrayList<Store.Book>();
        for (Store.Book book : store.books()) {
            if (book.tagId == tagId) {
                books.add(book);
            }
        }
        return books;
    }

    /** {hasNextPage, list:[books as ARUtil.parseStoreBook reads them]}, pages from 1 of "rows" books. */
    private JSONObject storeBookPage(List<Store.Book> books, BackendServer.Request request) {
        int rows = toInt(request.query.get("rows"), 9);
        int page = Math.max(1, toInt(request.query.get("page"), 1));
        JSONArray list = new JSONArray();
        for (Store.Book book : page(books, String.valueOf(page), String.valueOf(rows), 1)) {
            JSONObject item = storeBookJson(server, book);
            item.put("bookCoverURL", coverUrl(server, book));
            item.put("bookCategory", book.tagId);
            item.put("vipFlag", 0);
            list.add(item);
        }
        JSONObject body = new JSONObject(true);
        body.put("hasNextPage", page * rows < books.size());
        body.put("total", books.size());
        body.put("list", list);
        return body;
    }

    private void listRoutes() {
        // GET_BOOK_INFOS ?id=tagId&page=
        routes.put("/core/book/infos", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int tagId = toInt(request.query.get("id"), -1);
                if (!store.tags.containsKey(tagId)) {
                    return error(NOT_FOUND, NOT_FOUND_MSG);
                }
                return ok(storeBookPage(booksOfTag(tagId), request));
            }
        });
        // GET_FLOOR_BOOKS + floor id (a floor of the book city is a category) ?tempId=: of that page's books (Store.templateBooks)
        routes.put("/core/floor/books/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int tagId = toInt(tail(request), -1);
                List<Store.Book> page = store.templateBooks(toInt(request.query.get("tempId"), 0));
                if (!store.tags.containsKey(tagId) || page == null) {
                    return error(NOT_FOUND, NOT_FOUND_MSG);
                }
                List<Store.Book> books = booksOfTag(tagId);
                books.retainAll(page);
                return ok(storeBookPage(books, request));
            }
        });
        // a publisher's books: a plain array as BooksPageFragment.parsePressBooks reads it
        routes.put("/core/book/display/getBookInfoByPressId", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int pressId = toInt(request.query.get("pressId"), -1);
                List<Store.Book> books = new ArrayList<Store.Book>();
                for (Store.Book book : store.books()) {
                    if (book.pressId == pressId) {
                        books.add(book);
                    }
                }
                JSONArray body = new JSONArray();
                for (Store.Book book : page(books, request.query.get("pageNo"), request.query.get("pageSize"), 1)) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookGuid", book.guid);
                    item.put("bookName", book.name);
                    item.put("bookIconUrl", coverUrl(server, book));
                    item.put("bookDesc", book.desc);
                    item.put("vipFlag", 0);
                    body.add(item);
                }
                return ok(body);
            }
        });
    }

    private JSONObject tagJson(Store.Tag tag) {
        JSONObject item = new JSONObject(true);
        item.put("tagId", tag.id);
        item.put("tagName", tag.name);
        item.put("tagIcon", "");
        return item;
    }

    static String coverUrl(BackendServer server, Store.Book book) {
        return server.getAddress() + "image/cover/" + book.guid + ".png";
    }

    private JSONObject bookJson(Store.Book book) {
        JSONObject item = new JSONObject(true);
        item.put("bookGUID", book.guid);
        item.put("bookName", book.name);
        item.put("bookDESC", book.desc);
        item.put("bookCoverURL", coverUrl(server, book));
        item.put("bookSize", book.size);
        item.put("bookType", book.type);
        item.put("qaId", store.bookQuizId(book.guid));
        item.put("bookCreateTime", book.createTime);
        item.put("bookFileList", server.getAddress() + "book/files/" + book.guid + "/list.xml");
        item.put("bookDownloadTimes", book.downloads);
        item.put("bookReadTimes", book.reads);
        item.put("bookUnlockType", book.unlockType);
        item.put("bookPublisherID", book.pressId);
        item.put("pressId", String.valueOf(book.pressId));
        item.put("pressName", book.press);
        item.put("bookPublisherName", book.press);
        item.put("bookStar", book.star);
        item.put("bookCategory", book.tagId);
        item.put("bookCommentCount", 0);
        return item;
    }

    /** The page (numbered from first) of pageSize items; all items when no size is given. */
    private static <T> List<T> page(List<T> items, String pageText, String sizeText, int first) {
        int size = toInt(sizeText, 0);
        if (size <= 0) {
            return items;
        }
        int from = Math.max(0, (toInt(pageText, first) - first) * size);
        if (from >= items.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
    }

    /** The text as an int; otherwise when it is none. */
    static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
