// Stand-in for the app's backend servers: payment orders (Alipay, WeChat, QQ wallet), the present after a recharge and the first-charge bag.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;

import java.util.Map;

/**
 * The recharge packages (coin/price/list) and the paths of constant.URLS' COIN_ALIPAY_ORDER, MXZ_RODER_NUM (the WeChat order), QQ_PAT_ORDER,
 * USER_COUPON_PRESENT and FIRST_CHARGE_INFO, the coupon page's code exchange and ADD_DOWNLOAD_RECORD, SUCCESS_SHARE,
 * EXPIRING_COUPONNUM, UserApi's VIP records and TaskApi's daily tasks and reading devices. Query values are Base64 of Cryption.encryption; the
 * caller is the user of the "mxr-key" header. An order is paid only when its channel reports it
 * (Store.payOrder).
 */
class CommerceApi {

    static final int NOT_PAID = 100050;

    private final Store store;
    private final BackendServer server;

    CommerceApi(Store store, BackendServer server) {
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

    private static int toInt(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The order of a request as SelectRechargeActivity sends it: type 1/2/3 with pid = price, VIP
     * (vipDays) with pid = price, else pid = the id of a listed recharge package, which sets the price.
     */
    private BackendServer.Reply newOrder(BackendServer.Request request, String channel, String pidName) {
        Store.User user = store.user(request.userId());
        if (user == null) {
            return error(RestApi.NOT_SIGNED_IN, "not signed in");
        }
        int pid = toInt(decrypted(request, pidName));
        int type = toInt(decrypted(request, "type"));
        int vipDays = toInt(decrypted(request, "vipDays"));
        if (request.query.containsKey("vipDays")) {
            type = 4;
        }
        if (type == 0 && pid == 0 || type != 0 && pid <= 0) {
            return error(RestApi.BAD_REQUEST, "price missing");
        }
        Store.CoinPrice coinPrice = store.coinPrice(pid);
        if (type == 0 && coinPrice == null) {
            return error(RestApi.BAD_REQUEST, "no such recharge package");
        }
        if (type == 4 && !planSold(user, pid, vipDays)) {
            return error(RestApi.BAD_REQUEST, "no such VIP plan");
        }
        if (type == 1 && store.boughtFirstCharge(user.id)) {
            return error(RestApi.ALREADY_GIVEN, "first charge already bought");
        }
        return order(store.newOrder(user.id, channel, type == 0 ? pid : 0, type == 0 ? coinPrice.price : pid, type,
                toInt(decrypted(request, "itemId")), vipDays));
    }

    /** Whether a VIP plan of these days (with its present days) sells at this price to the user. */
    private boolean planSold(Store.User user, int price, int vipDays) {
        synchronized (store) {
            for (Store.VipPlan plan : store.vipPlans) {
                if (plan.days + plan.presentDays == vipDays && (price == plan.price || price == plan.discountPrice
                        || plan.firstRechargePrice > 0 && price == plan.firstRechargePrice && !store.boughtVip(user.id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A coupon as CouponModel reads it; the dates and state of the user's claim when claimed. */
    private static JSONObject coupon(Store.Coupon coupon, Store.UserCoupon claimed) {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject item = new JSONObject(true);
        item.put("couponId", coupon.id);
        item.put("name", coupon.name);
        item.put("desc", coupon.desc);
        item.put("type", coupon.type);
        item.put("zoneIds", coupon.zoneIds);
        item.put("coinNum", coupon.coinNum);
        item.put("conditionNum", coupon.conditionNum);
        if (claimed != null) {
            item.put("effectiveStartDate", day.format(new java.util.Date(claimed.from)));
            item.put("effectiveEndDate", day.format(new java.util.Date(claimed.until)));
            item.put("status", claimed.used ? 1 : 0);
        }
        item.put("isGet", claimed != null ? 1 : 0);
        return item;
    }

    private static BackendServer.Reply order(Store.Order order) {
        JSONObject body = new JSONObject();
        if ("wechat".equals(order.channel)) {
            // The appid and partnerid values are fixed strings here. WeChat Pay's app payment
            // instead expects the merchant's registered app ID and merchant number.
            body.put("appid", "wx-app");
            body.put("partnerid", "partner");
            body.put("prepayid", order.orderNo);
            body.put("packageValue", "Sign=WXPay");
            // The noncestr value is derived from the order number, so it is the same for every
            // request on that order. WeChat Pay's app payment expects a random string each time.
            body.put("noncestr", Integer.toHexString(order.orderNo.hashCode()));
            body.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign value is a Java hash of the order number and price. In WeChat Pay's app
            // payment, the sign is computed over all the payment fields using the merchant's API
            // key.
            body.put("sign", Integer.toHexString((order.orderNo + order.price).hashCode()));
        } else {
            body.put("orderSign", order.orderNo);
        }
        return ok(body);
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        // the recharge packages sold, as RechargeActivity lists them
        routes.put("/coin/price/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.CoinPrice coinPrice : store.coinPrices()) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", coinPrice.id);
                    item.put("price", coinPrice.price);
                    item.put("mxz", coinPrice.mxz);
                    body.add(item);
                }
                return ok(body);
            }
        });
        routes.put("/pay/alipay/coin/order", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return newOrder(request, "alipay", "pid");
            }
        });
        routes.put("/pay/alipay/mxz/order", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return newOrder(request, "wechat", "pid");
            }
        });
        // QQ_PAT_ORDER ends in "param=": the first value comes as param
        routes.put("/pay/qqpay/order", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return newOrder(request, "qq", "param");
            }
        });
        // USER_COUPON_PRESENT: the present for a paid recharge order, once per order
        routes.put("/coin/coupon/present", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Order order = store.order(request.body.getString("orderNo"));
                if (order == null || order.userId != request.userId()) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                if (!order.paid) {
                    return error(NOT_PAID, "order not paid");
                }
                synchronized (store) {
                    if (order.presentGiven) {
                        return error(RestApi.ALREADY_GIVEN, "already given");
                    }
                    order.presentGiven = true;
                }
                return ok(null);
            }
        });
        routes.put("/coin/first/charge/info", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.FirstCharge offer = store.firstCharge;
                if (offer == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                if (store.boughtFirstCharge(request.userId())) {
                    return error(RestApi.ALREADY_GIVEN, "first charge already bought");
                }
                JSONObject body = new JSONObject(true);
                body.put("price", offer.price);
                body.put("endDate", offer.endDate);
                JSONArray details = new JSONArray();
                for (int[] gift : offer.gifts) {
                    JSONObject item = new JSONObject(true);
                    item.put("type", gift[0]);
                    item.put("num", gift[1]);
                    details.add(item);
                }
                body.put("details", details);
                body.put("bookGuids", offer.bookGuids);
                return ok(body);
            }
        });
        // ZONE_COUPON_LIST: the coupons usable in a zone (zone coupons naming it, and money-off ones), isGet 1 when claimed
        routes.put("/coin/zone/coupon/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String zoneId = String.valueOf(toInt(String.valueOf(request.query.get("zoneId"))));
                JSONArray list = new JSONArray();
                for (Store.Coupon coupon : store.coupons()) {
                    if (coupon.type == 1 || java.util.Arrays.asList(coupon.zoneIds.split(",")).contains(zoneId)) {
                        list.add(coupon(coupon, store.userCoupon(request.userId(), coupon.id)));
                    }
                }
                return ok(list);
            }
        });
        // GET_SPECIAL_ZONE_PURCHASE_RECORD ?page&rows: a page of the zones the user bought (none for a visitor)
        routes.put("/coin/zone/purchase/record", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int size = Math.max(1, toInt(String.valueOf(request.query.get("rows"))));
                int page = Math.max(1, toInt(String.valueOf(request.query.get("page"))));
                java.util.List<Store.Zone> owned = store.ownedZones(request.userId());
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(owned.size(), page * size); i++) {
                    JSONObject item = new JSONObject(true);
                    item.put("zoneId", owned.get(i).id);
                    item.put("zoneName", owned.get(i).name);
                    item.put("cover", "");
                    item.put("coinNum", owned.get(i).price);
                    item.put("delFlag", 0);
                    list.add(item);
                }
                JSONObject body = new JSONObject(true);
                body.put("hasNextPage", page * size < owned.size());
                body.put("nextPage", page + 1);
                body.put("list", list);
                return ok(body);
            }
        });
        // PURCHASE_ZONE {coinNum, coinType, zoneId, zoneName, couponId}: one zone paid from the 美学值 at its own price
        routes.put("/coin/zone/purchase", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int result = store.buyZone(request.userId(), request.body.getIntValue("zoneId"),
                        request.body.getIntValue("couponId"));
                if (result == Store.NOT_ENOUGH_MXZ) {
                    return error(result, "美学值不足");
                }
                if (result == Store.NOTHING_TO_BUY) {
                    return error(result, "专区不存在");
                }
                if (result == Store.ALREADY_BOUGHT) {
                    return error(result, "专区已购买");
                }
                return result == 0 ? ok(null) : error(RestApi.NOT_SIGNED_IN, "not signed in");
            }
        });
        // SPECIAL_TOPIC_BOOK_URL/{zoneId}: the zone's head (price, bought or not); /{zoneId}/books?rows&page its books
        routes.put("/core/topic/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String[] tail = request.query.get("").split("/");
                Store.Zone zone = store.zone(toInt(tail[0]));
                if (zone == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                if (tail.length > 1) {
                    int size = Math.max(1, toInt(String.valueOf(request.query.get("rows"))));
                    int page = Math.max(1, toInt(String.valueOf(request.query.get("page"))));
                    JSONArray list = new JSONArray();
                    for (int i = (page - 1) * size; i < Math.min(zone.bookGuids.size(), page * size); i++) {
                        list.add(RestApi.storeBookJson(server, store.book(zone.bookGuids.get(i))));
                    }
                    body.put("hasNextPage", page * size < zone.bookGuids.size());
                    body.put("list", list);
                    return ok(body);
                }
                body.put("id", zone.id);
                body.put("name", zone.name);
                body.put("desc", zone.desc);
                body.put("cover", "");
                body.put("price", zone.price);
                body.put("priceOld", zone.price);
                body.put("priceType", 1);
                body.put("bookAveragePrice", zone.bookGuids.isEmpty() ? zone.price : zone.price / zone.bookGuids.size());
                body.put("bookNum", zone.bookGuids.size());
                body.put("hasBuy", store.ownsZone(request.userId(), zone.id));
                body.put("vipFlag", zone.vip ? 1 : 0);
                body.put("purchaseType", zone.price > 0 ? 2 : 0);
                return ok(body);
            }
        });
        // USER_COUPON_ADD: a VIP member claims a coupon once
        routes.put("/coin/coupon/add", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int result = store.claimCoupon(request.userId(), request.body.getIntValue("couponId"));
                if (result == Store.NOT_VIP) {
                    return error(result, "开通会员后才能领取");
                }
                if (result == Store.COUPON_TAKEN) {
                    return error(result, "已领取");
                }
                return result == 0 ? ok(null) : error(result, "优惠券不存在");
            }
        });
        // the coupon page's exchange (USER_COUPON_URL's script): an unused code gives its coins and
        // books; the books answer as ARUtil.parseStoreBook reads them, the page hands them to EXCHANGE
        routes.put("/coin/coupon/exchange", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                Store.ExchangeCode code = store.exchangeCode(request.body.getString("code"));
                if (code == null) {
                    return error(RestApi.NOT_FOUND, "兑换码不存在");
                }
                if (!store.exchange(user, request.deviceId(), code)) {
                    return error(RestApi.ALREADY_GIVEN, "兑换码已使用");
                }
                JSONArray books = new JSONArray();
                for (String guid : code.bookGuids) {
                    Store.Book book = store.book(guid);
                    JSONObject item = RestApi.storeBookJson(server, book);
                    item.put("unlockType", String.valueOf(book.unlockType));
                    books.add(item);
                }
                return ok(books);
            }
        });
        // ADD_DOWNLOAD_RECORD {deviceID, bookGUID, unlockType, codeID, userId}: counts the download;
        // lastCount is what the code that unlocked the book has left
        routes.put("/core/book/download/record", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String deviceId = request.body.getString("deviceID");
                Store.Book book = store.book(request.body.getString("bookGUID"));
                if (deviceId == null || deviceId.length() == 0) {
                    return error(RestApi.BAD_REQUEST, "deviceID missing");
                }
                if (book == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                synchronized (store) {
                    book.downloads++;
                }
                JSONObject body = new JSONObject(true);
                body.put("lastCount", store.unlocksLeft(request.userId(), deviceId, book.guid));
                return ok(body);
            }
        });
        // USER_COUPON_LIST: the user's coupons, usable ones unless available=false
        routes.put("/coin/coupon/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                int size = Math.max(1, toInt(String.valueOf(request.query.get("pageSize"))));
                int page = Math.max(1, toInt(String.valueOf(request.query.get("pageNo"))));
                java.util.List<Store.UserCoupon> own = store.userCoupons(request.userId(),
                        !"false".equals(request.query.get("available")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(own.size(), page * size); i++) {
                    list.add(coupon(own.get(i).coupon, own.get(i)));
                }
                return ok(list);
            }
        });
        // SHARE_BOOKFREEGET_INFO: the book a signed-in user shares to give it free, and the rules shown
        routes.put("/core/share/free/info", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                Store.Book book = store.book(request.body.getString("bookGuid"));
                if (book == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject bookModel = new JSONObject(true);
                bookModel.put("bookGuid", book.guid);
                bookModel.put("bookName", book.name);
                bookModel.put("bookCover", server.getAddress() + "image/cover/" + book.guid + ".png");
                JSONObject inviter = new JSONObject(true);
                inviter.put("activityId", Store.FREE_SHARE_ACTIVITY);
                inviter.put("activityName", "分享送书");
                inviter.put("userId", user.id);
                inviter.put("userName", user.nickName);
                inviter.put("logo", user.icon);
                inviter.put("awardPrice", 0);
                inviter.put("sex", toInt(user.sex));
                inviter.put("phone", user.mobile == null ? "" : user.mobile);
                JSONObject body = new JSONObject(true);
                body.put("noListRule", "分享给好友，好友即可免费领取《" + book.name + "》");
                body.put("noListMsg", user.nickName + "送你一本《" + book.name + "》");
                body.put("hasShowList", false);
                body.put("invitationBookModel", bookModel);
                body.put("inviterModel", inviter);
                return ok(body);
            }
        });
        // SHARE_BOOKFREEGET_SAVE: records the share and answers the link the friends get the book from
        routes.put("/core/share/free/save", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                String guid = request.body.getString("awardBookGuid");
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (store.book(guid) == null || request.body.getIntValue("activityId") != Store.FREE_SHARE_ACTIVITY) {
                    return error(RestApi.BAD_REQUEST, "no such book or activity");
                }
                int id;
                synchronized (store) {
                    store.freeShares.add(user.id + "|" + guid);
                    id = store.freeShares.size();
                }
                return ok(server.getAddress() + "h5/share/free.html?id=" + id);
            }
        });
        // the link a free share hands friends (?id: the share saved): who gives which book
        routes.put("/h5/share/free.html", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int id = toInt(String.valueOf(request.query.get("id")));
                String[] share;
                synchronized (store) {
                    share = id < 1 || id > store.freeShares.size() ? null : store.freeShares.get(id - 1).split("\\|");
                }
                Store.Book book = share == null ? null : store.book(share[1]);
                if (book == null) {
                    return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", new byte[0]);
                }
                return RestApi.html(book.name, "<p>" + store.user(toInt(share[0])).nickName + " 送你一本《" + book.name + "》</p><img src=\""
                        + RestApi.coverUrl(server, book) + "\"><p>" + book.desc + "</p>");
            }
        });
        // GET_SING_DAYS: whether the user signed in today, the days in a row and the day's coins
        routes.put("/coin/sign/days", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                if (userId == 0) {
                    userId = toInt(decrypted(request, "userId"));
                }
                if (store.user(userId) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                JSONObject body = new JSONObject(true);
                body.put("signState", store.signedToday(userId));
                body.put("signDays", String.valueOf(store.signDays(userId)));
                body.put("CoinNum", String.valueOf(store.signCoinsToday(userId)));
                return ok(body);
            }
        });
        // GET_LIMITED_TIME: the running limited-time free offer, remainTime in ms ("" once it ended)
        routes.put("/core/limited/time", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.limitedFreeBooks.isEmpty()) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                long remain = store.limitedFreeUntil - System.currentTimeMillis();
                JSONObject body = new JSONObject(true);
                body.put("imageUrl", "");
                body.put("remainTime", remain > 0 ? String.valueOf(remain) : "");
                body.put("advertImageUrl", "");
                body.put("advertText", "");
                return ok(body);
            }
        });
        routes.put("/core/limited/time/books", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int size = Math.max(1, toInt(String.valueOf(request.query.get("pageSize"))));
                int page = Math.max(1, toInt(String.valueOf(request.query.get("pageNo"))));
                java.util.List<String> guids = new java.util.ArrayList<String>(store.limitedFreeBooks);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(guids.size(), page * size); i++) {
                    Store.Book book = store.book(guids.get(i));
                    JSONObject item = new JSONObject(true);
                    item.put("bookGUID", book.guid);
                    item.put("bookName", book.name);
                    item.put("bookDesc", book.desc);
                    item.put("bookCoverURL", server.getAddress() + "image/cover/" + book.guid + ".png");
                    item.put("bookPrice", 0);
                    list.add(item);
                }
                JSONObject body = new JSONObject(true);
                body.put("isLastPage", page * size >= guids.size());
                body.put("list", list);
                return ok(body);
            }
        });
        // ALL_VIP_BOOK: a page of the VIP books; an empty page ends the list
        routes.put("/coin/vip/books", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int size = Math.max(1, toInt(String.valueOf(request.query.get("pageSize"))));
                int page = Math.max(1, toInt(String.valueOf(request.query.get("pageNo"))));
                java.util.List<String> guids = new java.util.ArrayList<String>(store.vipBooks);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(guids.size(), page * size); i++) {
                    Store.Book book = store.book(guids.get(i));
                    JSONObject item = new JSONObject(true);
                    item.put("bookId", book.id);
                    item.put("bookName", book.name);
                    item.put("bookDesc", book.desc);
                    item.put("bookGuid", book.guid);
                    item.put("bookIconUrl", server.getAddress() + "image/cover/" + book.guid + ".png");
                    list.add(item);
                }
                return ok(list);
            }
        });
        rcommRoutes(routes);
    }

    /** Days before its end from which a usable coupon counts as expiring (EXPIRING_COUPONNUM). */
    static final int EXPIRING_DAYS = 3;
    /** DeviceBindModel's error: the reading device's code is bound already. */
    static final int DEVICE_BOUND = 202029;

    private static JSONObject taskList(Store store, int userId) {
        JSONArray tasks = new JSONArray();
        for (Store.DailyTask task : store.dailyTasks) {
            JSONObject item = new JSONObject(true);
            item.put("conditionType", task.conditionType);
            item.put("status", store.didDailyTask(userId, task.conditionType) ? 1 : 0);
            item.put("award", task.award);
            tasks.add(item);
        }
        JSONObject body = new JSONObject(true);
        body.put("tasks", tasks);
        return body;
    }

    private void rcommRoutes(Map<String, BackendServer.Handler> routes) {
        // SUCCESS_SHARE ?type=2: the day's first shared challenge result gives cards {reliveCardNum, removeWrongCardNum}
        routes.put("/coin/share/success", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (!"2".equals(request.query.get("type"))) {
                    return error(RestApi.BAD_REQUEST, "no such share");
                }
                int[] cards = store.takeShareCards(request.userId());
                JSONObject body = new JSONObject(true);
                if (cards != null) {
                    body.put("reliveCardNum", cards[0]);
                    body.put("removeWrongCardNum", cards[1]);
                }
                return ok(body);
            }
        });
        // EXPIRING_COUPONNUM: how many of the user's usable coupons end within EXPIRING_DAYS (the Body is the number)
        routes.put("/coin/coupon/expiring/num", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                int count = 0;
                for (Store.UserCoupon own : store.userCoupons(request.userId(), true)) {
                    count += own.until - System.currentTimeMillis() <= EXPIRING_DAYS * Store.DAY ? 1 : 0;
                }
                return ok(String.valueOf(count));
            }
        });
        // UserApi.loadVipRecords: the user's paid VIP orders, newest first, as VipRecord reads them
        routes.put("/core/vip/records", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                JSONArray body = new JSONArray();
                for (Store.Order order : store.orders()) {
                    if (order.userId == request.userId() && order.type == 4 && order.paid) {
                        JSONObject item = new JSONObject(true);
                        item.put("name", "会员");
                        item.put("days", order.vipDays);
                        item.put("price", order.price);
                        item.put("createTime", time.format(new java.util.Date(order.createdAt)));
                        body.add(0, item);
                    }
                }
                return ok(body);
            }
        });
        // TaskApi: the daily tasks with today's state; submit {conditionType} records one done (its coins once a day)
        routes.put("/core/task/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                return ok(taskList(store, request.userId()));
            }
        });
        routes.put("/core/task/submit", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (!store.finishDailyTask(user, request.body.getIntValue("conditionType"))) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(taskList(store, user.id));
            }
        });
        // TaskApi: whether a reading device is bound to the phone; bind {deviceCode, uniqueDeviceId}
        routes.put("/core/device/status", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONObject body = new JSONObject(true);
                body.put("isBind", store.hasReadingDevice(request.query.get("deviceUnique")) ? 1 : 0);
                return ok(body);
            }
        });
        routes.put("/core/device/bind", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int result = store.bindReadingDevice(request.body.getString("deviceCode"), request.body.getString("uniqueDeviceId"));
                if (result < 0) {
                    return error(RestApi.NOT_FOUND, "设备码不存在");
                }
                if (result > 0) {
                    return error(DEVICE_BOUND, "设备已绑定");
                }
                JSONObject body = new JSONObject(true);
                body.put("isBind", 1);
                return ok(body);
            }
        });
    }
}
