// Stand-in for the app's backend servers: book-city promotions, zone packages, the user's balance, VIP membership, coupons and addresses.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The paths of bookhome's IBookCity and IZonePackageDetail, and of user's VipWelfareService and
 * UserApiService. The caller is the user of the "mxr-key" header; buying is paid from the user's
 * 美学值 and only VIP members claim coupons.
 */
class ShopApi {

    private final Store store;
    private final BackendServer server;

    ShopApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    private static BackendServer.Reply ok(Object body) {
        return BackendServer.Reply.ok(body);
    }

    private static BackendServer.Reply error(int code, String message) {
        return BackendServer.Reply.error(code, message);
    }

    private static BackendServer.Reply notSignedIn() {
        return error(RestApi.NOT_SIGNED_IN, "not signed in");
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** The items of the page (from 1) of pageSize items. */
    private static <T> List<T> page(List<T> items, BackendServer.Request request) {
        int size = Math.max(1, RestApi.toInt(request.query.get("pageSize"), 20));
        int page = Math.max(1, RestApi.toInt(request.query.get("pageIndex"), 1));
        int from = Math.min(items.size(), (page - 1) * size);
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + size)));
    }

    private static boolean hasNextPage(List<?> items, BackendServer.Request request) {
        int size = Math.max(1, RestApi.toInt(request.query.get("pageSize"), 20));
        int page = Math.max(1, RestApi.toInt(request.query.get("pageIndex"), 1));
        return page * size < items.size();
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        bookCityRoutes(routes);
        vipRoutes(routes);
        routes.put("/image/course/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String name = request.query.get("") == null ? "" : request.query.get("");
                int id = RestApi.toInt(name.endsWith(".png") ? name.substring(0, name.length() - 4) : name, -1);
                if (store.course(id) == null) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                return BackendServer.Reply.raw(200, "image/png", java.util.Base64.getDecoder().decode(RestApi.COVER_PNG));
            }
        });
    }

    // ---------------------------------------------------------------- book city, zone packages

    private void bookCityRoutes(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/bookcity/luckybag/check", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.LuckyBag egg = store.shakingEgg;
                JSONObject body = new JSONObject(true);
                body.put("isShow", egg != null && egg.show ? 1 : 0);
                body.put("image", egg == null ? "" : egg.image);
                return ok(body);
            }
        });
        routes.put("/core/bookcity/luckybag/entry", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.LuckyBag entry = store.luckyBagEntry;
                if (entry == null) {
                    // none on offer: the code BookCityPresenter.getLuckyBag takes to hide the entry
                    return error(202037, "暂无福袋");
                }
                JSONObject body = new JSONObject(true);
                body.put("contentType", entry.contentType);
                body.put("content", entry.content);
                body.put("imageUrl", entry.imageUrl);
                return ok(body);
            }
        });
        routes.put("/core/bookcity/luckybag/click", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.luckyBagEntry == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(String.valueOf(store.countLuckyBagClick(request.userId())));
            }
        });
        routes.put("/core/zone/suit", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Suit suit = store.suit(RestApi.toInt(request.query.get("suitId"), -1));
                if (suit == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(suitJson(suit, request));
            }
        });
        routes.put("/core/zone/suit/buy", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int suitId = request.body.getIntValue("suitId");
                int result = store.buySuit(request.userId(), suitId);
                if (result == Store.NOT_ENOUGH_MXZ) {
                    return error(result, "美学值不足");
                }
                if (result != 0) {
                    return error(result, "购买失败");
                }
                return ok(suitJson(store.suit(suitId), request));
            }
        });
        routes.put("/core/user/info", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return notSignedIn();
                }
                JSONObject body = new JSONObject(true);
                synchronized (store) {
                    body.put("userId", user.id);
                    body.put("userMXZ", user.mxz);
                }
                return ok(body);
            }
        });
    }

    /** A package as ZonePackageDetailModel reads it, for the caller, with a page of its zones. */
    private JSONObject suitJson(Store.Suit suit, BackendServer.Request request) {
        int userId = request.userId();
        JSONArray zones = new JSONArray();
        for (Store.Zone zone : page(suit.zones, request)) {
            zones.add(zoneJson(zone));
        }
        int size = Math.max(1, RestApi.toInt(request.query.get("pageSize"), 20));
        JSONObject body = new JSONObject(true);
        body.put("suitId", suit.id);
        body.put("suitName", suit.name);
        body.put("desc", suit.desc);
        body.put("suitPrice", suit.price);
        body.put("alreadyDiscountPrice", store.suitDiscount(userId, suit));
        body.put("isPurchase", store.ownsSuit(userId, suit.id) ? 1 : 0);
        body.put("zoneCount", suit.zones.size());
        body.put("totalPage", (suit.zones.size() + size - 1) / size);
        body.put("zones", zones);
        return body;
    }

    private JSONObject zoneJson(Store.Zone zone) {
        JSONObject item = new JSONObject(true);
        item.put("zoneId", zone.id);
        item.put("zoneName", zone.name);
        item.put("zoneImage", "");
        item.put("zoneDesc", zone.desc);
        return item;
    }

    // ---------------------------------------------------------------- VIP, coupons, addresses

    private void vipRoutes(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/vip/user", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return notSignedIn();
                }
                boolean vip = store.isVip(user);
                boolean bought = store.boughtVip(user.id);
                JSONObject body = new JSONObject(true);
                synchronized (store) {
                    body.put("userId", user.id);
                    body.put("isVip", vip ? 1 : 0);
                    // "yyyy-MM-dd HH:mm:ss", as VipNewActivity cuts and parses it
                    body.put("endDate", user.vipUntil == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.vipUntil)));
                }
                body.put("isRechargeVip", bought ? 1 : 0);
                body.put("firstVipDiscountText", bought ? "" : "首次开通享优惠");
                return ok(body);
            }
        });
        routes.put("/core/vip/prices", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return ok(prices());
            }
        });
        vipPageRoutes(routes);
        routes.put("/core/vip/privileges", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                body.add(privilege("会员专区", "会员专区的图书免费读"));
                body.add(privilege("会员福利", "每月领取会员优惠券"));
                body.add(privilege("会员任务", "完成任务得会员天数"));
                return ok(body);
            }
        });
        routes.put("/core/vip/zones", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.Zone zone : page(store.vipZones(), request)) {
                    body.add(vipZoneJson(zone));
                }
                return ok(body);
            }
        });
        routes.put("/core/vip/zone/browse", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                int zoneId = RestApi.toInt(request.query.get("zoneId"), -1);
                if (user == null) {
                    return notSignedIn();
                }
                Store.Zone zone = store.zone(zoneId);
                if (zone == null || !zone.vip) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                store.browseZone(user.id, zoneId);
                store.completeTask(user.id, TASK_BROWSE_ZONE);
                return ok("");
            }
        });
        routes.put("/core/vip/task", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return notSignedIn();
                }
                synchronized (store) {
                    if (user.age != null && user.age.length() > 0 && user.nickName.length() > 0) {
                        store.completeTask(user.id, TASK_PROFILE);
                    }
                }
                JSONArray list = new JSONArray();
                int open = 0;
                int days = 0;
                synchronized (store) {
                    for (Store.VipTaskDef task : store.vipTasks) {
                        int state = store.taskState(user.id, task.conditionType);
                        if (state == 0) {
                            open++;
                        } else if (state == 2) {
                            days += task.awardDays;
                        }
                        JSONObject item = new JSONObject(true);
                        item.put("conditionType", task.conditionType);
                        item.put("status", state + 1);
                        item.put("awardNum", task.awardDays);
                        item.put("name", task.name);
                        item.put("desc", task.desc);
                        list.add(item);
                    }
                }
                JSONObject body = new JSONObject(true);
                body.put("unCompletionTaskNum", open);
                body.put("days", days);
                body.put("content", "");
                body.put("vipTaskList", list);
                return ok(body);
            }
        });
        routes.put("/core/vip/task/award", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return notSignedIn();
                }
                int conditionType = RestApi.toInt(request.query.get("conditionType"), -1);
                if (store.takeTaskAward(user, conditionType)) {
                    return ok("");
                }
                // VipTaskActivity: 201020 award already taken, 201021 task not done
                return store.taskState(user.id, conditionType) == 2
                        ? error(201020, "奖励已领取") : error(201021, "任务未完成");
            }
        });
        routes.put("/core/vip/receive", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return notSignedIn();
                }
                return store.takeVipTrial(user) ? ok("") : error(RestApi.ALREADY_GIVEN, "已领取过");
            }
        });
        routes.put("/core/vip/welfare", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return ok(welfarePage(request, request.userId()));
            }
        });
        routes.put("/core/vip/welfare/detail", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Coupon coupon = store.coupon(RestApi.toInt(request.query.get("couponId"), -1));
                if (coupon == null) {
                    return error(Store.NO_SUCH_COUPON, "优惠券不存在");
                }
                return ok(couponJson(coupon, store.userCoupon(request.userId(), coupon.id)));
            }
        });
        routes.put("/core/user/coupon/add", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                int result = store.claimCoupon(userId, request.body.getIntValue("couponId"));
                if (result == Store.NOT_VIP) {
                    return error(result, "开通会员后才能领取");
                }
                if (result == Store.COUPON_TAKEN) {
                    return error(result, "已领取");
                }
                if (result != 0) {
                    return error(result, "优惠券不存在");
                }
                return ok(welfarePage(request, userId));
            }
        });
        routes.put("/core/user/coupon/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                if (store.user(userId) == null) {
                    return notSignedIn();
                }
                JSONArray body = new JSONArray();
                List<Store.UserCoupon> own = store.userCoupons(userId, !"false".equals(request.query.get("available")));
                for (Store.UserCoupon entry : page(own, request)) {
                    body.add(couponJson(entry.coupon, entry));
                }
                return ok(body);
            }
        });
        routes.put("/core/user/address", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return notSignedIn();
                }
                Store.Address address = store.address(request.userId());
                if (address == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("name", address.name);
                body.put("phone", address.phone);
                body.put("address", address.address);
                body.put("sourceType", address.sourceType);
                return ok(body);
            }
        });
        routes.put("/core/user/address/update", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return notSignedIn();
                }
                Store.Address address = new Store.Address();
                address.name = request.body.getString("name");
                address.phone = request.body.getString("phone");
                address.address = request.body.getString("address");
                address.sourceType = request.body.getIntValue("sourceType");
                if (address.name == null || address.phone == null || address.address == null
                        || address.name.trim().length() == 0 || address.phone.trim().length() == 0
                        || address.address.trim().length() == 0) {
                    return error(RestApi.BAD_REQUEST, "请填写完整的收货信息");
                }
                store.setAddress(request.userId(), address);
                return ok("");
            }
        });
    }

    /** The VIP plans as VipPrice reads them. */
    private JSONArray prices() {
        JSONArray body = new JSONArray();
        synchronized (store) {
            for (Store.VipPlan plan : store.vipPlans) {
                JSONObject item = new JSONObject(true);
                item.put("type", plan.type);
                item.put("days", plan.days);
                item.put("price", plan.price);
                item.put("isDiscount", plan.discountPrice > 0 && plan.discountPrice < plan.price ? 1 : 0);
                item.put("discountPrice", plan.discountPrice);
                item.put("firstRechargePrice", plan.firstRechargePrice);
                item.put("presentDays", plan.presentDays);
                item.put("isHasGoods", 0);
                item.put("awardList", new JSONArray());
                body.add(item);
            }
        }
        return body;
    }

    private static JSONObject vipZoneJson(Store.Zone zone) {
        JSONObject item = new JSONObject(true);
        item.put("zoneId", String.valueOf(zone.id));
        item.put("name", zone.name);
        item.put("cover", "");
        item.put("description", zone.desc);
        return item;
    }

    private JSONObject vipBookJson(Store.Book book) {
        JSONObject item = new JSONObject(true);
        item.put("bookGuid", book.guid);
        item.put("bookName", book.name);
        item.put("bookIconUrl", server.getAddress() + "image/cover/" + book.guid + ".png");
        return item;
    }

    /** The books of the VIP zones, each once. */
    private List<Store.Book> vipBooks() {
        List<Store.Book> books = new ArrayList<Store.Book>();
        for (Store.Zone zone : store.vipZones()) {
            for (String guid : zone.bookGuids) {
                Store.Book book = store.book(guid);
                if (book != null && !books.contains(book)) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    private void vipPageRoutes(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/vip/homepage", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray links = new JSONArray();
                long now = System.currentTimeMillis();
                for (Store.User buyer : store.vipBuyers()) {
                    synchronized (store) {
                        if (buyer.vipUntil > now) {
                            String name = buyer.nickName.length() == 0 ? "用户" + buyer.id : buyer.nickName;
                            JSONObject link = new JSONObject(true);
                            link.put("userName", name.substring(0, 1) + "**");
                            link.put("days", String.valueOf((buyer.vipUntil - now + Store.DAY - 1) / Store.DAY));
                            links.add(link);
                        }
                    }
                }
                JSONArray books = new JSONArray();
                for (Store.Book book : vipBooks()) {
                    books.add(vipBookJson(book));
                }
                JSONObject body = new JSONObject(true);
                // no VIP activity is running
                body.put("vipActivityNotice", null);
                body.put("vipPriceList", prices());
                body.put("vipLinkList", links);
                body.put("vipBookList", books);
                JSONArray zones = new JSONArray();
                for (Store.Zone zone : store.vipZones()) {
                    zones.add(vipZoneJson(zone));
                }
                body.put("vipZoneList", zones);
                return ok(body);
            }
        });
        // the VIP center: a zone floor (type 2) with the VIP zones, then a book floor (type 1) per zone
        routes.put("/core/vip/center/modules", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray modules = new JSONArray();
                JSONArray zoneDetails = new JSONArray();
                List<Store.Zone> zones = store.vipZones();
                for (Store.Zone zone : zones) {
                    zoneDetails.add(detail(String.valueOf(zone.id), zone.name, zone.desc, 1));
                }
                modules.add(module(1, "会员专区", 2, zoneDetails));
                for (Store.Zone zone : zones) {
                    JSONArray bookDetails = new JSONArray();
                    for (String guid : zone.bookGuids) {
                        Store.Book book = store.book(guid);
                        if (book != null) {
                            JSONObject item = detail(book.guid, book.name, book.desc, 100 + zone.id);
                            item.put("detailImage", server.getAddress() + "image/cover/" + book.guid + ".png");
                            bookDetails.add(item);
                        }
                    }
                    modules.add(module(100 + zone.id, zone.name, 1, bookDetails));
                }
                JSONObject body = new JSONObject();
                body.put("list", modules);
                return ok(body);
            }
        });
        // no VIP banners are kept here
        routes.put("/core/vip/center/banners", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return ok(new JSONArray());
            }
        });
        // the books of a zone (itemId), narrowed to names holding bookName, pages from 1
        routes.put("/core/scanread/books", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Zone zone = store.zone(RestApi.toInt(request.query.get("itemId"), -1));
                if (zone == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                String name = request.query.get("bookName") == null ? "" : request.query.get("bookName").trim();
                List<Store.Book> books = new ArrayList<Store.Book>();
                synchronized (store) {
                    for (String guid : zone.bookGuids) {
                        Store.Book book = store.book(guid);
                        if (book != null && book.name.contains(name)) {
                            books.add(book);
                        }
                    }
                }
                JSONArray list = new JSONArray();
                for (Store.Book book : page(books, request)) {
                    JSONObject item = vipBookJson(book);
                    item.put("bookUrl", server.getAddress() + "book/files/" + book.guid + "/list.xml");
                    item.put("vipFlag", zone.vip ? 1 : 0);
                    item.put("itemPaymentMode", RestApi.paymentMode(book));
                    list.add(item);
                }
                JSONObject body = new JSONObject(true);
                body.put("list", list);
                body.put("hasNextPage", hasNextPage(books, request));
                return ok(body);
            }
        });
    }

    private static JSONObject module(int id, String name, int type, JSONArray details) {
        JSONObject module = new JSONObject(true);
        module.put("moduleId", id);
        module.put("moduleName", name);
        module.put("moduleType", type);
        module.put("remainTime", "");
        module.put("detailList", details);
        return module;
    }

    private static JSONObject detail(String id, String name, String desc, int moduleId) {
        JSONObject item = new JSONObject(true);
        item.put("detailId", id);
        item.put("detailName", name);
        item.put("detailImage", "");
        item.put("detailDesc", desc);
        item.put("moduleId", moduleId);
        return item;
    }

    /** VIP task condition types. */
    static final int TASK_PROFILE = 1;
    static final int TASK_BROWSE_ZONE = 2;

    private static JSONObject privilege(String name, String desc) {
        JSONObject item = new JSONObject(true);
        item.put("name", name);
        item.put("icon", "");
        item.put("desc", desc);
        return item;
    }

    /** {hasNextPage, list}: a page of the coupons on offer, with the user's state of each. */
    private JSONObject welfarePage(BackendServer.Request request, int userId) {
        List<Store.Coupon> all = store.coupons();
        JSONArray list = new JSONArray();
        for (Store.Coupon coupon : page(all, request)) {
            list.add(couponJson(coupon, store.userCoupon(userId, coupon.id)));
        }
        JSONObject body = new JSONObject(true);
        body.put("hasNextPage", hasNextPage(all, request));
        body.put("list", list);
        return body;
    }

    /** A coupon as VipWelfareItem reads it; status 4 claimable, 0 claimed and usable, 1 used, 2 expired. */
    private JSONObject couponJson(Store.Coupon coupon, Store.UserCoupon claimed) {
        JSONObject item = new JSONObject(true);
        item.put("couponId", coupon.id);
        item.put("name", coupon.name);
        item.put("desc", coupon.desc);
        item.put("imageUrl", "");
        item.put("type", coupon.type);
        item.put("zoneIds", coupon.zoneIds);
        item.put("coinNum", coupon.coinNum);
        item.put("conditionNum", coupon.conditionNum);
        item.put("effectiveDays", coupon.effectiveDays);
        int status = 4;
        synchronized (store) {
            if (claimed != null) {
                item.put("effectiveStartDate", date(claimed.from));
                item.put("effectiveEndDate", date(claimed.until));
                status = claimed.used ? 1 : claimed.until <= System.currentTimeMillis() ? 2 : 0;
            }
        }
        item.put("status", status);
        return item;
    }
}
