// Stand-in for the app's backend servers: the book store of the main screen (categories, banners, word links, colour eggs, app version, purchase logs).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The paths of constant.URLS' GET_CATEGORY_DATA (core/category/&lt;tempId&gt;/books), GET_BANNER_LIST,
 * GET_WORD_LINK_LIST, GET_EGG_CHECK, the version check (core/app/version/check), UserApi's
 * core/user/book/logs, the book detail's GET_BOOK_PURCHASE_MODE, GET_BOOK_EXTENSION_INFO,
 * BOOK_COMMENT_LIST (a book's comments; others' replies to a user), COMMENT_BOOK_MOBILE, (CANCEL_)PRAISE_BOOK_COMMENT, COMMENT_COMMENT_DELETE,
 * COMMENT_REPLY_MOBILE/DELETE/REPORT, and the download: GET_NEW_DOWNLOAD_LIST (the book's file
 * list) and the files under book/files/&lt;guid&gt;/ (list.xml the same list, encrypted); and (browseRoutes) the
 * store's browsing: ZONE_CLICK, GIVE_BOOKS_URL, GET_ALL_TAG + id + "/secondTag", GET_ALL_BOOK, SEARCH_FEEDBACK,
 * SEARCH_TOPIC, GET_RECOMMEND_BOOK_LIST, GET_RECOMMEND_TOPIC, PUBLISHER_INFO_URL, VIP_GET_PRICE, INFORM_DYNAMIC_COMMENT.
 */
class StoreApi {

    /** The newest app version the server offers. */
    static final String APP_VERSION = "6.0.1";
    /** How many hot search words the search page gets. */
    static final int HOT_WORDS = 3;

    private final Store store;
    private final BackendServer server;

    StoreApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    private static BackendServer.Reply ok(Object body) {
        return BackendServer.Reply.ok(body);
    }

    private static BackendServer.Reply error(int code, String message) {
        return BackendServer.Reply.error(code, message);
    }

    private String coverUrl(Store.Book book) {
        return RestApi.coverUrl(server, book);
    }

    /** A book as ARUtil.parseStoreBook reads it, with its unlock type. */
    private JSONObject storeBookJson(Store.Book book) {
        JSONObject item = RestApi.storeBookJson(server, book);
        item.put("unlockType", String.valueOf(book.unlockType));
        return item;
    }

    private BackendServer.Handler praise(final boolean praise) {
        return new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                if (!store.praiseBookComment(request.body.getIntValue("bcId"), request.userId(), praise)) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(null);
            }
        };
    }

    /** One module (category) of the store page: its id, name and the first topNums books. */
    private JSONObject module(Store.Tag tag, List<Store.Book> books, int topNums) {
        JSONArray list = new JSONArray();
        JSONArray items = new JSONArray();
        for (Store.Book book : books) {
            if (list.size() < topNums) {
                list.add(storeBookJson(book));
                JSONObject item = new JSONObject(true);
                item.put("itemKey", "book");
                item.put("itemId", book.guid);
                item.put("itemName", book.name);
                item.put("itemIcon", coverUrl(book));
                item.put("itemDesc", book.desc);
                item.put("itemType", 1);
                item.put("itemReadTimes", book.reads);
                item.put("itemStar", book.star);
                item.put("itemUnlockType", String.valueOf(book.unlockType));
                items.add(item);
            }
        }
        // moduleType 1: the items are books, opened in the book detail
        JSONObject module = new JSONObject(true);
        module.put("moduleId", tag.id);
        module.put("moduleName", tag.name);
        module.put("moduleType", 1);
        module.put("hasMore", books.size() > topNums);
        module.put("items", items);
        module.put("books", list);
        return module;
    }

    /** How many pages a book of the stand-in has: page n is the marker markers/n.png. */
    static final int PAGES = 4;
    /** The archives the download unpacks into the book's folder, as DownLoadBookBefore's MarkersURL and OthersURL name them. */
    static final String MARKERS_ZIP = "markers.zip";
    static final String OTHERS_ZIP = "others.zip";
    /** The read-along audio in the book's folder: a short tone of the book's own pitch. */
    static final String READ_THROUGH_AUDIO = "others/read_through.wav";
    /** Its length in seconds. */
    static final float READ_THROUGH_SECONDS = 1.5f;

    /**
     * A book's files, each made from the book: its cover (the scan's recognition file), and the two
     * archives of its reader folder: markers.zip (markers/n.png, one page each in the book's own
     * colours, with color_n.png, the coloured page a hand-draw book (type 1) shows; other books'
     * readers pass it over, no marker has its path) and others.zip (others/config.xml, as XMLParse
     * reads it: the book's markers, one course of its pages; and the course's read-along audio).
     */
    static byte[] bookFile(Store.Book book, String name) {
        if ((book.guid + ".png").equals(name)) {
            return java.util.Base64.getDecoder().decode(RestApi.COVER_PNG);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            if (MARKERS_ZIP.equals(name)) {
                int colour = book.guid.hashCode() & 0x7f7f7f;
                for (int page = 1; page <= PAGES; page++) {
                    entry(zip, "markers/" + page + ".png", png(30, 40, colour + page * 0x201008));
                    entry(zip, "markers/color_" + page + ".png", png(30, 40, colour + page * 0x201008 + 0x204080));
                }
            } else if (OTHERS_ZIP.equals(name)) {
                entry(zip, "others/config.xml", config(book).getBytes(BackendServer.UTF8));
                entry(zip, READ_THROUGH_AUDIO, wav(book.guid.hashCode()));
            } else {
                return null;
            }
            zip.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** An entry of a fixed time, so that the same book gives the same bytes (and MD5) each time. */
    private static void entry(java.util.zip.ZipOutputStream zip, String name, byte[] bytes) throws java.io.IOException {
        java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(bytes);
    }

    /** The book's config.xml: its environment, a marker per page, the read-along audio, and a course holding
     * the pages in order (XMLParse links a course's pages to their markers under its read_through, whose
     * audio_id, play_begin and play_end name the part of the audio read along with the course). The
     * environment's template_id is 1, a plain book's: the reader compares it with "12" (textbook) and "30"
     * (new textbook), and for any other template its back button leaves the camera reading as a plain book's. */
    private static String config(Store.Book book) {
        String name = book.name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        StringBuilder markers = new StringBuilder();
        StringBuilder pages = new StringBuilder();
        for (int page = 1; page <= PAGES; page++) {
            markers.append("<marker><id>").append(page).append("</id><path>markers/").append(page).append(".png</path></marker>");
            pages.append("<page><id>").append(page).append("</id><page_index>").append(page)
                    .append("</page_index><marker_id>").append(page).append("</marker_id></page>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<book><environment><template_id>1</template_id><guid>" + book.guid + "</guid><project_name>" + name
                + "</project_name></environment><resources><markers>" + markers + "</markers><audios><audio><id>read_through_1</id><path>"
                + READ_THROUGH_AUDIO + "</path></audio></audios></resources><courses><course><id>1</id><name>" + name
                + "</name><read_through><audio_id>read_through_1</audio_id><play_begin>0</play_begin><play_end>" + READ_THROUGH_SECONDS
                + "</play_end></read_through><pages>" + pages + "</pages></course></courses><events/></book>\n";
    }

    /** A PCM WAV (8 kHz, 16 bit, mono) of READ_THROUGH_SECONDS: a sine tone whose pitch the seed picks. */
    private static byte[] wav(int seed) {
        int rate = 8000;
        int samples = (int) (rate * READ_THROUGH_SECONDS);
        double hertz = 220 + (seed & 0xff) * 2;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(BackendServer.UTF8)).putInt(36 + samples * 2).put("WAVE".getBytes(BackendServer.UTF8));
        wav.put("fmt ".getBytes(BackendServer.UTF8)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(BackendServer.UTF8)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000));
        }
        return wav.array();
    }

    /** A width x height PNG of one RGB colour. */
    private static byte[] png(int width, int height, int rgb) throws java.io.IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        java.io.ByteArrayOutputStream pixels = new java.io.ByteArrayOutputStream();
        java.util.zip.DeflaterOutputStream deflate = new java.util.zip.DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflate.write(row);
        }
        deflate.close();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(BackendServer.UTF8));
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(BackendServer.UTF8));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The file list as MXRFileListManager reads it: the book and its files with their addresses. */
    private JSONObject fileList(Store.Book book) {
        String base = server.getAddress() + "book/files/" + book.guid + "/";
        JSONArray files = new JSONArray();
        long total = 0;
        for (String name : new String[] {MARKERS_ZIP, OTHERS_ZIP}) {
            byte[] bytes = bookFile(book, name);
            JSONObject file = new JSONObject(true);
            file.put("fileName", name);
            file.put("url", base + name);
            file.put("fileMD5", md5(bytes));
            file.put("fileSize", bytes.length);
            file.put("fileState", 0);
            file.put("fileType", 0);
            file.put("publisher", String.valueOf(book.pressId));
            files.add(file);
            total += bytes.length;
        }
        JSONObject model = new JSONObject(true);
        model.put("fileList", files);
        JSONObject body = new JSONObject(true);
        body.put("bookGuid", book.guid);
        body.put("bookName", book.name);
        body.put("bookIconUrl", coverUrl(book));
        body.put("barCode", "");
        body.put("bookDesc", book.desc);
        body.put("bookType", book.type);
        body.put("createDate", book.createTime);
        body.put("publisher", String.valueOf(book.pressId));
        body.put("fileUrl", base);
        body.put("totalSize", total);
        body.put("needActivate", false);
        body.put("previewBook", false);
        body.put("bookModel", model);
        return body;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The zones that hold the book. */
    private List<Store.Zone> zonesOf(Store.Book book) {
        List<Store.Zone> found = new ArrayList<Store.Zone>();
        synchronized (store) {
            for (Store.Zone zone : store.zones.values()) {
                if (zone.bookGuids.contains(book.guid)) {
                    found.add(zone);
                }
            }
        }
        return found;
    }

    /** 1 when a VIP zone holds the book. */
    private int vipFlag(Store.Book book) {
        for (Store.Zone zone : zonesOf(book)) {
            if (zone.vip) {
                return 1;
            }
        }
        return 0;
    }

    /** A zone as the search's topic list reads it: its first book's cover, "1" when a coupon fits it. */
    JSONObject zoneJson(Store.Zone zone, int sort) {
        Store.Book first = zone.bookGuids.isEmpty() ? null : store.book(zone.bookGuids.get(0));
        boolean coupon = false;
        for (Store.Coupon item : store.coupons()) {
            coupon |= item.type == 1 ? zone.price >= item.conditionNum
                    : java.util.Arrays.asList(item.zoneIds.split(",")).contains(String.valueOf(zone.id));
        }
        JSONObject item = new JSONObject(true);
        item.put("zoneId", zone.id);
        item.put("zoneName", zone.name);
        item.put("zoneCover", first == null ? "" : coverUrl(first));
        item.put("couponFlag", coupon ? "1" : "0");
        item.put("vipFlag", zone.vip ? 1 : 0);
        item.put("sort", sort);
        return item;
    }

    /** One setting (tab) of the all-books page: {id, name, type, detailList: [{itemId, name, icon, sort}]}. */
    private static JSONObject displaySetting(int type, String name, List<Object[]> items) {
        JSONArray details = new JSONArray();
        for (Object[] entry : items) {
            JSONObject detail = new JSONObject(true);
            detail.put("id", details.size() + 1);
            detail.put("bookDisplaySettingId", type);
            detail.put("itemId", entry[0]);
            detail.put("itemType", type);
            detail.put("name", entry[1]);
            detail.put("icon", "");
            detail.put("sort", details.size() + 1);
            details.add(detail);
        }
        JSONObject setting = new JSONObject(true);
        setting.put("id", type);
        setting.put("name", name);
        setting.put("type", type);
        setting.put("detailList", details);
        return setting;
    }

    /** The routes named last in the class comment. */
    private void browseRoutes(Map<String, BackendServer.Handler> routes) {
        // {"zoneId"}: one more click on the zone
        routes.put("/core/zone/click", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int clicks = store.countZoneClick(request.body.getIntValue("zoneId"));
                if (clicks == 0) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject();
                body.put("clicks", clicks);
                return ok(body);
            }
        });
        // ?age=: the starter books the user may still take (RECORD_GIVE_BOOKS_URL takes them); no age is kept per book
        routes.put("/core/book/give", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (store.tookStarterBooks(user)) {
                    return error(AccountApi.BOOKS_GIVEN, "books given");
                }
                JSONArray list = new JSONArray();
                for (Store.Book book : store.starterBooks(user, AccountApi.STARTER_BOOKS)) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookGuid", book.guid);
                    item.put("bookName", book.name);
                    item.put("bookIconUrl", coverUrl(book));
                    item.put("bookUnlockType", book.unlockType);
                    item.put("bookLockedPage", "");
                    list.add(item);
                }
                JSONObject body = new JSONObject();
                body.put("list", list);
                return ok(body);
            }
        });
        // <group id>/secondTag: the tags of an interest, {"list": [{itemId, name, icon}]}
        routes.put("/core/tag/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String tail = request.query.get("");
                if (tail == null || !tail.endsWith("/secondTag")) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                Store.TagGroup group = store.tagGroup(RestApi.toInt(tail.substring(0, tail.length() - "/secondTag".length()), -1));
                if (group == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                List<Object[]> tags = new ArrayList<Object[]>();
                for (Store.Tag tag : store.tags()) {
                    if (group.tagIds.contains(tag.id)) {
                        tags.add(new Object[] {tag.id, tag.name});
                    }
                }
                JSONObject body = new JSONObject();
                body.put("list", displaySetting(1, group.name, tags).getJSONArray("detailList"));
                return ok(body);
            }
        });
        // the all-books page's tabs: interests (type 1), categories (4, GET_BOOK_CATEGORY) and presses (2, GET_CATEGORY_DATA
        // with the press's page template)
        routes.put("/core/book/all", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                List<Object[]> groups = new ArrayList<Object[]>();
                for (Store.TagGroup group : store.tagGroups()) {
                    groups.add(new Object[] {group.id, group.name});
                }
                List<Object[]> tags = new ArrayList<Object[]>();
                for (Store.Tag tag : store.tags()) {
                    tags.add(new Object[] {tag.id, tag.name});
                }
                List<Object[]> presses = new ArrayList<Object[]>();
                List<Integer> pressIds = new ArrayList<Integer>();
                for (Store.Book book : store.books()) {
                    if (!pressIds.contains(book.pressId)) {
                        pressIds.add(book.pressId);
                        presses.add(new Object[] {Store.PRESS_TEMPLATE + book.pressId, book.press});
                    }
                }
                JSONArray list = new JSONArray();
                list.add(displaySetting(1, "兴趣", groups));
                list.add(displaySetting(4, "分类", tags));
                list.add(displaySetting(2, "出版社", presses));
                JSONObject body = new JSONObject();
                body.put("list", list);
                return ok(body);
            }
        });
        // {"userName", "bookName", "bookAuthor"}: a book the search did not find, wished for
        routes.put("/core/search/feedback", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String bookName = request.body.getString("bookName");
                if (bookName == null || bookName.trim().length() == 0) {
                    return error(RestApi.BAD_REQUEST, "bookName missing");
                }
                store.addSearchWish(request.body.getString("userName"), bookName.trim(), request.body.getString("bookAuthor"));
                return ok(null);
            }
        });
        // ?keyWord=&pageSize=&page=: the zones named so or holding a book found so, {list, hasNextPage};
        // none found: an empty list and every zone as a suggestion ("zones")
        routes.put("/core/search/topic", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String key = request.query.get("keyWord") == null ? "" : request.query.get("keyWord").trim().toLowerCase();
                List<Store.Zone> all = new ArrayList<Store.Zone>();
                synchronized (store) {
                    all.addAll(store.zones.values());
                }
                List<Store.Zone> found = store.searchZones(key);
                int rows = Math.max(1, RestApi.toInt(request.query.get("pageSize"), 10));
                int page = Math.max(1, RestApi.toInt(request.query.get("page"), 1));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * rows; i < found.size() && i < page * rows; i++) {
                    list.add(zoneJson(found.get(i), i + 1));
                }
                JSONObject body = new JSONObject(true);
                body.put("list", list);
                body.put("hasNextPage", page * rows < found.size());
                if (found.isEmpty()) {
                    JSONArray zones = new JSONArray();
                    for (Store.Zone zone : all) {
                        zones.add(zoneJson(zone, zones.size() + 1));
                    }
                    body.put("zones", zones);
                }
                return ok(body);
            }
        });
        // ?bookGuid=: the books to read next, those of the same category first
        routes.put("/core/book/recommend", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.book(request.query.get("bookGuid"));
                if (book == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                List<Store.Book> others = new ArrayList<Store.Book>();
                for (boolean sameTag : new boolean[] {true, false}) {
                    for (Store.Book other : store.books()) {
                        if (other != book && (other.tagId == book.tagId) == sameTag) {
                            others.add(other);
                        }
                    }
                }
                JSONArray body = new JSONArray();
                for (Store.Book other : others) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookGUID", other.guid);
                    item.put("bookName", other.name);
                    item.put("bookDESC", other.desc);
                    item.put("bookCoverURL", coverUrl(other));
                    item.put("bookStar", other.star);
                    item.put("vipFlag", vipFlag(other));
                    body.add(item);
                }
                return ok(body);
            }
        });
        // the store's recommendation entries: all books, then a label and one entry per category
        // (search and param as core/category/<tempId>/books takes them)
        routes.put("/core/recommend/topic", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray list = new JSONArray();
                list.add(recommendEntry("推荐", "", "normal", 0));
                list.add(recommendEntry("", "推荐", "normal", 0));
                list.add(recommendEntry("分类", "", "normal", 0));
                for (Store.Tag tag : store.tags()) {
                    list.add(recommendEntry("", tag.name, "tag", tag.id));
                }
                JSONObject body = new JSONObject();
                body.put("list", list);
                return ok(body);
            }
        });
        // ?bookGuid=: the person behind the book's press
        routes.put("/core/publisher/info", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.book(request.query.get("bookGuid"));
                Store.Publisher publisher = book == null ? null : store.publisher(book.pressId);
                if (publisher == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("publisher", publisher.name);
                body.put("publisherSex", publisher.sex);
                body.put("publisherTeachingAge", publisher.teachingAge);
                body.put("subject", publisher.subject);
                return ok(body);
            }
        });
        // the VIP plans as VipPrice reads them (priceId: the plan's type)
        routes.put("/coin/vip/price", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                synchronized (store) {
                    for (Store.VipPlan plan : store.vipPlans) {
                        boolean discount = plan.discountPrice > 0 && plan.discountPrice < plan.price;
                        JSONObject item = new JSONObject(true);
                        item.put("type", plan.type);
                        item.put("price", plan.price);
                        item.put("priceId", plan.type);
                        item.put("priceBindId", "");
                        item.put("isDiscount", discount ? 1 : 0);
                        item.put("discountPrice", plan.discountPrice);
                        item.put("discountPriceId", plan.type);
                        item.put("discountPriceBindId", "");
                        item.put("presentDays", plan.presentDays);
                        item.put("isHasGoods", 0);
                        item.put("awardList", new JSONArray());
                        body.add(item);
                    }
                }
                return ok(body);
            }
        });
        // {"userId", "reportId" (a book comment), "reportReason"}
        routes.put("/comment/inform", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                if (!store.reportBookComment(request.userId(), request.body.getIntValue("reportId"), request.body.getString("reportReason"))) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(null);
            }
        });
    }

    private static JSONObject recommendEntry(String name, String detailName, String search, int param) {
        JSONObject item = new JSONObject(true);
        item.put("name", name);
        item.put("detailName", detailName);
        item.put("icon", "");
        item.put("search", search);
        item.put("param", param);
        item.put("tempId", 1);
        return item;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        browseRoutes(routes);
        // GET_NEW_DOWNLOAD_LIST + guid (the "type" query): the book's file list
        routes.put("/core/book/download/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.book(request.query.get("type"));
                return book == null ? error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG) : ok(fileList(book));
            }
        });
        routes.put("/book/files/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String tail = request.query.get("");
                int slash = tail == null ? -1 : tail.indexOf('/');
                Store.Book book = slash < 0 ? null : store.book(tail.substring(0, slash));
                if (book == null) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                String name = tail.substring(slash + 1);
                if ("list.xml".equals(name)) {
                    return BackendServer.Reply.raw(200, "text/plain; charset=utf-8", com.syviria.dreambook.util.Cryption
                            .encryptionToStr(fileList(book).toJSONString(), true).getBytes(BackendServer.UTF8));
                }
                byte[] bytes = bookFile(book, name);
                return bytes == null ? BackendServer.Reply.raw(404, "text/plain", new byte[0])
                        : BackendServer.Reply.raw(200, "application/octet-stream", bytes);
            }
        });
        // GET_BOOK_PURCHASE_MODE + guid: no activity (activityId 0) and no price; a book locked by
        // code (unlockType 2) is unlocked with an activation code
        routes.put("/core/book/purchase/mode/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.book(request.query.get(""));
                if (book == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("activityId", 0);
                body.put("payMoney", false);
                body.put("payActivationCode", book.unlockType == 2);
                body.put("activationType", book.unlockType == 2 ? 1 : -1);
                return ok(body);
            }
        });
        // GET_BOOK_EXTENSION_INFO/guid: the book's category as its tag, the stars the user gave it,
        // and the other books of its category
        routes.put("/core/book/extension/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.book(request.query.get(""));
                if (book == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONArray tags = new JSONArray();
                JSONArray recommends = new JSONArray();
                for (Store.Tag tag : store.tags()) {
                    if (tag.id == book.tagId) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", tag.id);
                        item.put("name", tag.name);
                        tags.add(item);
                    }
                }
                for (Store.Book other : store.books()) {
                    if (other.tagId == book.tagId && other != book) {
                        JSONObject item = new JSONObject(true);
                        item.put("bookGUID", other.guid);
                        item.put("bookName", other.name);
                        item.put("bookDESC", other.desc);
                        item.put("bookCoverURL", coverUrl(other));
                        item.put("bookStar", other.star);
                        recommends.add(item);
                    }
                }
                int stars = 0;
                for (Store.BookComment comment : store.bookComments(book.guid)) {
                    if (comment.userId == request.userId() && stars == 0) {
                        stars = Math.round(comment.stars);
                    }
                }
                JSONObject body = new JSONObject(true);
                body.put("bookTags", tags);
                body.put("userClickedStarsNum", stars);
                body.put("recommendBooks", recommends);
                return ok(body);
            }
        });
        // BOOK_COMMENT_LIST/guid/list?page=&rows=: {total, list}
        routes.put("/comment/book/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String tail = request.query.get("");
                if (tail == null || !tail.endsWith("/list")) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                Store.Book book = store.book(tail.substring(0, tail.length() - "/list".length()));
                if (book == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                List<Store.BookComment> comments = store.bookComments(book.guid);
                int rows = Math.max(1, RestApi.toInt(request.query.get("rows"), 10));
                int page = Math.max(1, RestApi.toInt(request.query.get("page"), 1));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * rows; i < comments.size() && i < page * rows; i++) {
                    Store.BookComment comment = comments.get(i);
                    Store.User user = store.user(comment.userId);
                    JSONObject item = new JSONObject(true);
                    item.put("commentId", comment.id);
                    item.put("creatorId", comment.userId);
                    item.put("creatorName", user == null ? "" : user.nickName);
                    item.put("creatorIcon", user == null ? "" : user.icon);
                    item.put("starNum", Math.round(comment.stars));
                    item.put("commentContent", comment.content);
                    item.put("createTime", comment.time);
                    List<Store.CommentReply> replies = store.commentReplies(comment.id);
                    item.put("replyCount", replies.size());
                    item.put("commentStatus", 0); // 0: shown to everyone
                    item.put("isPraisedComment", store.commentPraisers(comment.id).contains(request.userId()));
                    item.put("praisedNum", store.commentPraisers(comment.id).size());
                    JSONArray replyList = new JSONArray();
                    for (Store.CommentReply reply : replies) {
                        Store.User replier = store.user(reply.userId);
                        Store.User replied = store.user(reply.repliedUserId);
                        JSONObject replyItem = new JSONObject(true);
                        replyItem.put("commentId", comment.id);
                        replyItem.put("replyId", reply.id);
                        replyItem.put("replierId", reply.userId);
                        replyItem.put("replierName", replier == null ? "" : replier.nickName);
                        replyItem.put("oldReplierName", replied == null ? "" : replied.nickName);
                        replyItem.put("replyContent", reply.content);
                        replyItem.put("replyStatus", 0);
                        replyList.add(replyItem);
                    }
                    item.put("commentReplyList", replyList);
                    list.add(item);
                }
                JSONObject body = new JSONObject(true);
                body.put("total", comments.size());
                body.put("list", list);
                return ok(body);
            }
        });
        // COMMENT_BOOK_MOBILE {"BCBookGuid", "BCUserId", "BCContent", "starNum"}: a rating, with text or none
        routes.put("/comment/book/mobile", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.body.getIntValue("BCUserId");
                if (store.user(userId) == null) {
                    return error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                Store.BookComment comment = store.addBookComment(userId, request.body.getString("BCBookGuid"),
                        request.body.getString("BCContent"), request.body.getFloatValue("starNum"));
                if (comment == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("commentId", comment.id);
                return ok(body);
            }
        });
        // PRAISE_BOOK_COMMENT and CANCEL_PRAISE_BOOK_COMMENT {"bcId", "userId"}: the user's like of a comment
        routes.put("/comment/praise", praise(true));
        routes.put("/comment/praise/cancel", praise(false));
        // BOOK_COMMENT_LIST ?userId=&type=(2 books; 1 articles, 3 dream moments: none kept here)&replyTime=&pageSize=
        // &direction=(0 newer, 1 older than replyTime): others' replies to the user, {comments, loadFlag}
        routes.put("/comment/book", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String time = request.query.get("replyTime") == null ? "" : request.query.get("replyTime");
                int direction = RestApi.toInt(request.query.get("direction"), 0);
                int rows = Math.max(1, RestApi.toInt(request.query.get("pageSize"), 20));
                JSONArray comments = new JSONArray();
                for (Store.CommentReply reply : RestApi.toInt(request.query.get("type"), 0) != 2 ? new ArrayList<Store.CommentReply>()
                        : store.repliesTo(RestApi.toInt(request.query.get("userId"), 0))) {
                    if (comments.size() == rows || (time.length() > 0 && (direction == 0) != (reply.time.compareTo(time) > 0))) {
                        continue;
                    }
                    Store.BookComment comment = store.bookComment(reply.commentId);
                    Store.Book book = store.book(comment.bookGuid);
                    Store.User replier = store.user(reply.userId);
                    JSONObject item = new JSONObject(true);
                    item.put("msgType", 2);
                    item.put("commentId", comment.id);
                    item.put("replyMessageID", reply.id);
                    item.put("replierUserId", reply.userId);
                    item.put("replayerID", reply.userId);
                    item.put("replyerNickName", replier == null ? "" : replier.nickName);
                    item.put("userIcon", replier == null ? "" : replier.icon);
                    item.put("replyContent", reply.content);
                    item.put("content", comment.content);
                    item.put("replyTime", reply.time);
                    item.put("bookGUID", book.guid);
                    item.put("bookName", book.name);
                    item.put("bookImage", coverUrl(book));
                    item.put("bookStar", Math.round(comment.stars));
                    comments.add(item);
                }
                JSONObject body = new JSONObject(true);
                body.put("comments", comments);
                body.put("loadFlag", direction);
                return ok(body);
            }
        });
        // COMMENT_COMMENT_DELETE {"bcId", "userId"}: the author takes the comment back
        routes.put("/comment/delete", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (!store.deleteBookComment(request.body.getIntValue("bcId"), request.userId())) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(null);
            }
        });
        // COMMENT_REPLY_MOBILE {"BPC_BCId", "BPCCContent", "BPCUserId", "BPCReplyedId", "BPClientId"}: {BPCId, BPClientId}
        routes.put("/comment/reply/mobile", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.CommentReply reply = store.addCommentReply(request.body.getIntValue("BPC_BCId"),
                        request.body.getIntValue("BPCUserId"), request.body.getIntValue("BPCReplyedId"),
                        request.body.getString("BPCCContent"), request.body.getString("BPClientId"));
                if (reply == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("BPCId", reply.id);
                body.put("BPClientId", reply.clientId);
                return ok(body);
            }
        });
        // COMMENT_REPLY_REPORT {"msgId" (the reply), "userId", "repType", "repReason"}
        routes.put("/comment/reply/report", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (!store.reportCommentReply(request.userId(), request.body.getIntValue("msgId"), request.body.getString("repReason"))) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(null);
            }
        });
        // COMMENT_REPLY_DELETE {"bpcId", "userId"}: the writer takes the reply back
        routes.put("/comment/reply/delete", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (!store.deleteCommentReply(request.body.getIntValue("bpcId"), request.userId())) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return ok(null);
            }
        });
        // core/category/<tempId>/books ?search=normal|tag &param=<tag id> &page= &rows= &topNums=: the template's books
        // (Store.templateBooks); "normal" lists a module per category holding some, "tag" the one category param names
        routes.put("/core/category/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String tail = request.query.get("");
                if (tail == null || !tail.endsWith("/books")) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                int tempId = RestApi.toInt(tail.substring(0, tail.length() - "/books".length()), -1);
                if (tempId < 0) {
                    return error(RestApi.BAD_REQUEST, "tempId missing");
                }
                String search = request.query.get("search");
                search = search == null || search.length() == 0 ? "normal" : search;
                int param = RestApi.toInt(request.query.get("param"), 0);
                int topNums = Math.max(1, RestApi.toInt(request.query.get("topNums"), 20));
                int rows = Math.max(1, RestApi.toInt(request.query.get("rows"), 20));
                int page = Math.max(1, RestApi.toInt(request.query.get("page"), 1));
                List<Store.Book> all = store.templateBooks(tempId);
                if (all == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                List<Store.Tag> tags = new ArrayList<Store.Tag>();
                for (Store.Tag tag : store.tagsOf(all)) {
                    if (!"tag".equals(search) || tag.id == param) {
                        tags.add(tag);
                    }
                }
                if ("tag".equals(search) && tags.isEmpty()) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * rows; i < tags.size() && i < page * rows; i++) {
                    List<Store.Book> books = new ArrayList<Store.Book>();
                    for (Store.Book book : all) {
                        if (book.tagId == tags.get(i).id) {
                            books.add(book);
                        }
                    }
                    list.add(module(tags.get(i), books, topNums));
                }
                JSONObject body = new JSONObject(true);
                body.put("templateName", "推荐");
                body.put("recommendName", "tag".equals(search) ? tags.get(0).name : "推荐");
                body.put("search", search);
                body.put("param", param);
                body.put("tempId", tempId);
                body.put("list", list);
                return ok(body);
            }
        });
        // the store's press banners (ConnectServerFacade.parseBanners); no word links are kept here
        routes.put("/core/banner/list/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray list = new JSONArray();
                for (Store.PressBanner banner : store.pressBanners()) {
                    JSONObject item = new JSONObject(true);
                    item.put("bannerId", String.valueOf(banner.id));
                    item.put("bannerUrl", server.getAddress() + banner.picture);
                    item.put("bannerType", banner.type);
                    item.put("bannerContent", banner.content);
                    list.add(item);
                }
                return ok(list);
            }
        });
        // the search bar's word links: the hot words (position 5, a search for positionContent)
        routes.put("/core/wordlink/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.Book book : store.mostRead(HOT_WORDS)) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", book.id);
                    item.put("position", 5);
                    item.put("name", book.name);
                    item.put("positionContent", book.name);
                    body.add(item);
                }
                return ok(body);
            }
        });
        // CHECK_STATUE ?buttonNum=: the store's activity button of that number (status 0 shows it)
        routes.put("/core/app/check/status", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int buttonNum = RestApi.toInt(request.query.get("buttonNum"), -1);
                if (buttonNum < 0) {
                    return error(RestApi.BAD_REQUEST, "buttonNum missing");
                }
                Store.LuckyBag button;
                synchronized (store) {
                    button = store.activityButtons.get(buttonNum);
                }
                JSONObject body = new JSONObject(true);
                body.put("status", button != null && button.show ? 0 : 1);
                body.put("skipUrl", button == null ? "" : button.content);
                body.put("activityIcon", button == null ? "" : button.imageUrl);
                return ok(body);
            }
        });
        // the hot search words (ServerSearchManager.getKeywords): the names of the most read books, the
        // JSON envelope in a .asmx "<string>" document as ARUtil.connServerGet reads it
        routes.put("/search/hot/words", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.Book book : store.mostRead(HOT_WORDS)) {
                    JSONObject item = new JSONObject(true);
                    item.put("hotSearchWord", book.name);
                    body.add(item);
                }
                return SoapApi.asmxString(new String(ok(body).bytes(), BackendServer.UTF8));
            }
        });
        // BookDetailApi: the zones (专区) that hold the book
        routes.put("/core/book/zones", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.book(request.query.get("bookGuid"));
                if (book == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONArray body = new JSONArray();
                synchronized (store) {
                    for (Store.Zone zone : store.zones.values()) {
                        if (zone.bookGuids.contains(book.guid)) {
                            JSONObject item = new JSONObject(true);
                            item.put("id", zone.id);
                            item.put("name", zone.name);
                            item.put("cover", coverUrl(book));
                            item.put("description", zone.desc);
                            body.add(item);
                        }
                    }
                }
                return ok(body);
            }
        });
        // ?userId= (else the mxr-key's user): the shaking egg on offer, for a known user (status 0: waiting); else an empty body
        routes.put("/core/egg/check", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.LuckyBag egg = store.shakingEgg;
                if (egg == null || !egg.show || store.user(RestApi.toInt(request.query.get("userId"), request.userId())) == null) {
                    return ok(null);
                }
                JSONObject body = new JSONObject(true);
                body.put("status", 0);
                body.put("icon", egg.image);
                body.put("swingEggUrl", server.getAddress() + "h5/egg/swing.html");
                return ok(body);
            }
        });
        routes.put("/core/app/version/check", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONObject body = new JSONObject(true);
                Store.Release release = store.release;
                body.put("version", release == null ? APP_VERSION : release.version);
                body.put("desc", release == null ? "" : release.desc);
                body.put("path", release == null ? "" : release.path);
                body.put("isForce", release != null && release.force);
                return ok(body);
            }
        });
        // {"deviceID", "userID"}: the books unlocked for the user or on the device, as Gson fills PurchaseBook
        routes.put("/core/user/book/logs", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.body.getIntValue("userID");
                String deviceId = request.body.getString("deviceID");
                if (deviceId == null || deviceId.length() == 0) {
                    return error(RestApi.BAD_REQUEST, "deviceID missing");
                }
                JSONArray body = new JSONArray();
                for (Store.Book book : store.books()) {
                    if (store.activationCode(userId, deviceId, book.guid) == null) {
                        continue;
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("mGUID", book.guid);
                    item.put("mBookName", book.name);
                    item.put("mCoverImagePath", coverUrl(book));
                    item.put("mBookDesc", book.desc);
                    item.put("mPublisherName", book.press);
                    item.put("mBookSize", book.size);
                    item.put("mFileListURL", server.getAddress() + "book/files/" + book.guid + "/list.xml");
                    item.put("mUnlockType", book.unlockType);
                    body.add(item);
                }
                return ok(body);
            }
        });
    }
}
