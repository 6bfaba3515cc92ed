// Stand-in for the app's backend servers: the .asmx (SOAP) services the app calls through ksoap2 and form posts.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A call names a method and one parameter "para": Cryption-encrypted JSON {"Para1":..,"Para2":..}
 * (ARUtil.getArgsValue). It comes as a SOAP envelope posted to the .asmx address, as a form post
 * to ".asmx/Method" or as a GET of ".asmx/Method?para=..". The answer is the encrypted JSON
 * {"HResult":..,"ResultMessage":..,"ResultData":[..]} in the element MethodResult (SOAP) or in a
 * .NET "&lt;string&gt;" document (form post and GET). An unknown method is a SOAP fault.
 */
class SoapApi {

    private static final String NAMESPACE = "http://tempuri.org/";

    private final Store store;

    private final BackendServer server;

    private final OutsideSoapApi outside;

    SoapApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
        this.outside = new OutsideSoapApi(store, server);
    }

    BackendServer.Reply handle(BackendServer.Request request) throws Exception {
        String method;
        Map<String, String> fields = new HashMap<String, String>();
        boolean soap = request.path.endsWith(".asmx") || request.soapAction != null;
        if (soap) {
            Element call = soapCall(request.raw);
            if (call == null) {
                return fault("no method in the SOAP body");
            }
            method = call.getLocalName() != null ? call.getLocalName() : call.getTagName();
            for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                    fields.put(name, child.getTextContent());
                }
            }
        } else {
            method = request.path.substring(request.path.lastIndexOf('/') + 1);
            fields.putAll(request.query);
            if ("POST".equals(request.method)) {
                BackendServer.parseQuery(request.raw, fields);
            }
        }
        JSONObject params = BackendServer.parseObject(Cryption.decryption(fields.get("para")));
        JSONObject result = call(method, params);
        if (result == null) {
            return fault("unknown method " + method);
        }
        String encrypted = Cryption.encryptionToStr(result.toJSONString(), true);
        if (!soap) {
            return asmxString(encrypted);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + encrypted
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        return BackendServer.Reply.raw(200, "text/xml; charset=utf-8", xml.getBytes(BackendServer.UTF8));
    }

    /** A .asmx GET/POST answer: the content in the service's "<string>" document. */
    static BackendServer.Reply asmxString(String content) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"" + NAMESPACE + "\">" + content + "</string>";
        return BackendServer.Reply.raw(200, "text/xml; charset=utf-8", xml.getBytes(BackendServer.UTF8));
    }

    /** The result of a method, or null when there is no such method. */
    JSONObject call(String method, JSONObject params) {
        String p1 = params.getString("Para1");
        String p2 = params.getString("Para2");
        String p3 = params.getString("Para3");
        JSONArray data = new JSONArray();
        if ("GetDeviceID".equals(method)) {
            Store.Device device = store.newDevice(p1, p2);
            JSONObject item = new JSONObject();
            item.put("deviceID", device.id);
            data.add(item);
            return result(0, "", data);
        }
        if ("LinkUserToDevice".equals(method)) {
            boolean linked = store.bindDevice(toInt(p1), p2);
            return linked ? result(0, "", data) : result(-1, "unknown user or device", data);
        }
        if ("ActivateBook".equals(method)) {
            int userId = toInt(p1);
            if (store.device(p2) == null) {
                return result(-1, "unknown device", data);
            }
            for (String pair : (p3 == null ? "" : p3).split(";")) {
                int comma = pair.indexOf(',');
                if (comma <= 0) {
                    continue;
                }
                String guid = pair.substring(0, comma).trim();
                JSONObject item = new JSONObject();
                item.put("BookGuid", guid);
                item.put("HResult", store.activate(userId, p2, guid, pair.substring(comma + 1)));
                data.add(item);
            }
            return result(0, "", data);
        }
        if ("CheckBookActivatedState".equals(method)) {
            String code = store.activationCode(toInt(p1), p2, p3);
            if (code == null) {
                return result(201000, "not activated", data);
            }
            JSONObject item = new JSONObject();
            item.put("activationCode", code);
            data.add(item);
            return result(0, "", data);
        }
        if ("GetActivationOfPosition".equals(method)) {
            Store.Book book = store.book(p1);
            if (book == null) {
                return result(-1, "未找到数据", data);
            }
            JSONObject item = new JSONObject();
            item.put("activationPosition", book.activationPosition);
            data.add(item);
            return result(0, "", data);
        }
        if ("BookScanning".equals(method)) {
            // Para2: the scanned barcode, or the GUID a book's QR code carries
            Store.Book book = store.bookByCode(p2);
            if (book == null) {
                return result(-1, "未找到数据", data);
            }
            JSONObject item = RestApi.storeBookJson(server, book);
            item.put("BarCode", book.barCode);
            data.add(item);
            return result(0, "", data);
        }
        if ("UserLogin".equals(method)) {
            Store.User user = store.userByAccount(p1);
            if (user == null) {
                return result(208004, "用户不存在", data);
            }
            if (!store.passwordMatches(user, p2)) {
                return result(208002, "用户名或密码错误", data);
            }
            data.add(legacyUser(user));
            return result(0, "", data);
        }
        if ("RegisteredUser".equals(method)) {
            // account, password, sex, birthday, nick name
            if (p1 == null || p1.trim().length() == 0 || p2 == null || p2.length() == 0) {
                return result(100001, "account or password missing", data);
            }
            Store.User user = store.registerAccount(p1.trim(), p2, params.getString("Para5"), p3);
            if (user == null) {
                return p1.contains("@") ? result(208008, "该邮箱已注册", data) : result(208009, "该手机号已注册", data);
            }
            JSONObject item = new JSONObject();
            item.put("userID", user.id);
            data.add(item);
            return result(0, "", data);
        }
        if ("ModifyInfo".equals(method)) {
            // user id, the new nick name
            Store.User user = store.user(toInt(p1));
            if (user == null) {
                return result(208004, "用户不存在", data);
            }
            if (p2 == null || p2.trim().length() == 0) {
                return result(100001, "昵称不能为空", data);
            }
            synchronized (store) {
                user.nickName = p2.trim();
            }
            return result(0, "", data);
        }
        if ("ForgotPassword".equals(method)) {
            Store.User user = store.userByEmail(p1);
            if (user == null) {
                return result(208004, "用户不存在", data);
            }
            // no mail leaves this machine: the reset mail is written to the log
            System.out.println("backend: password reset mail for user " + user.id + " to " + p1);
            return result(0, "", data);
        }
        if ("GetBookstoreTag".equals(method)) {
            // Para1: the template id; the store has one template, its categories
            for (Store.Tag tag : store.tags()) {
                JSONObject item = new JSONObject(true);
                item.put("tagId", String.valueOf(tag.id));
                item.put("tagName", tag.name);
                data.add(item);
            }
            return result(0, "", data);
        }
        if ("GetBookstoreTagStructure".equals(method)) {
            // Para1: tag id; one filter level, the presses of the tag's books (a relation each)
            JSONArray presses = new JSONArray();
            JSONArray relations = new JSONArray();
            for (Store.Book book : booksOfTag(p1, "all")) {
                JSONObject press = new JSONObject(true);
                press.put("propertyId", String.valueOf(book.pressId));
                press.put("propertyName", book.press);
                if (!presses.contains(press)) {
                    presses.add(press);
                    JSONArray relation = new JSONArray();
                    relation.add(press.clone());
                    relations.add(relation);
                }
            }
            if (!presses.isEmpty()) {
                JSONObject level = new JSONObject(true);
                level.put("levelName", "出版社");
                level.put("propertyList", presses);
                JSONObject item = new JSONObject(true);
                item.put("structureTable", new JSONArray(java.util.Collections.<Object>singletonList(level)));
                item.put("structureRelation", relations);
                data.add(item);
            }
            return result(0, "", data);
        }
        if ("GetBookstoreDataByTag".equals(method)) {
            // version, os, tag id: the tag's groups, hottest and newest first
            String[][] groups = {{"hot", "热门"}, {"new", "最新"}};
            for (String[] group : groups) {
                JSONObject item = new JSONObject(true);
                item.put("dataName", group[1]);
                item.put("dataType", group[0]);
                item.put("data", storeBooks(page(booksOfTag(p3, group[0]), 1), 0, ""));
                data.add(item);
            }
            return result(0, "", data);
        }
        if ("GetMoreBookstoreData".equals(method)) {
            // version, os, group type, tag id, page
            return result(0, "", storeBooks(page(booksOfTag(params.getString("Para4"), p3), toInt(params.getString("Para5"))), 0, ""));
        }
        if ("GetBookDataByPropertyList".equals(method)) {
            // version, os, tag id, chosen property (press) ids, page, user id, uuid
            List<String> chosen = new ArrayList<String>(java.util.Arrays.asList(String.valueOf(params.getString("Para4")).split(",")));
            chosen.remove("");
            chosen.remove("-1");
            chosen.remove("null");
            List<Store.Book> books = new ArrayList<Store.Book>();
            for (Store.Book book : booksOfTag(p3, "all")) {
                if (chosen.isEmpty() || chosen.contains(String.valueOf(book.pressId))) {
                    books.add(book);
                }
            }
            return result(0, "", storeBooks(page(books, toInt(params.getString("Para5"))),
                    toInt(params.getString("Para6")), params.getString("Para7")));
        }
        if ("GetBannerInformationByTagID".equals(method)) {
            // version, os, tag id: web banners, and the banners of the tag's books
            for (Store.PressBanner banner : store.pressBanners()) {
                Store.Book book = "2".equals(banner.type) ? store.book(banner.content) : null;
                if ("2".equals(banner.type) && (book == null || !String.valueOf(book.tagId).equals(p3))) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.put("bannerUrl", server.getAddress() + banner.picture);
                item.put("bannerType", banner.type);
                item.put("bannerContent", banner.content);
                item.put("BookInfo", storeBooks(book == null ? new ArrayList<Store.Book>() : java.util.Collections.singletonList(book), 0, ""));
                data.add(item);
            }
            return result(0, "", data);
        }
        if ("SearchBook".equals(method)) {
            // version, os, book name (or a GUID), press id (-1: any), uuid, page
            Store.Book byGuid = store.book(p3);
            List<Store.Book> books = new ArrayList<Store.Book>();
            for (Store.Book book : byGuid != null ? java.util.Collections.singletonList(byGuid) : store.search(p3)) {
                if ("-1".equals(params.getString("Para4")) || String.valueOf(book.pressId).equals(params.getString("Para4"))) {
                    books.add(book);
                }
            }
            return result(0, "", storeBooks(page(books, toInt(params.getString("Para6"))), 0, params.getString("Para5")));
        }
        if ("DownLoadBookBefore".equals(method)) {
            // book GUID, barcode: the book and the addresses of its files
            Store.Book book = store.book(p1) != null ? store.book(p1) : store.bookByCode(p2);
            if (book == null) {
                return result(-1, "未找到数据", data);
            }
            String base = server.getAddress() + "book/files/" + book.guid + "/";
            JSONObject item = RestApi.storeBookJson(server, book);
            item.put("BarCode", book.barCode);
            item.put("Publisher", String.valueOf(book.pressId));
            item.put("MarkersURL", base + StoreApi.MARKERS_ZIP);
            item.put("OthersURL", base + StoreApi.OTHERS_ZIP);
            item.put("BookModels", new JSONArray());
            data.add(item);
            return result(0, "", data);
        }
        if ("GetVolumeRanking".equals(method)) {
            // uuid, user id, the user's book volumes
            JSONObject item = new JSONObject();
            item.put("userRanking", store.volumeRanking(toInt(p2), toInt(p3)));
            data.add(item);
            return result(0, "", data);
        }
        if ("GuangGao".equals(method)) {
            // the physical-book dialog's adverts, under "advertising"
            for (Store.LinkAdvert advert : store.linkAdverts) {
                JSONObject item = new JSONObject(true);
                item.put("ID", String.valueOf(advert.id));
                item.put("Title", advert.title);
                item.put("Introduction", advert.introduction);
                item.put("Icon", server.getAddress() + advert.icon);
                item.put("BackGround", server.getAddress() + advert.background);
                item.put("Type", String.valueOf(advert.type));
                item.put("LinkData", advert.link);
                data.add(item);
            }
            JSONObject answer = result(0, "", new JSONArray());
            answer.put("advertising", data);
            return answer;
        }
        if ("GetPromptBoxPic".equals(method)) {
            // Para1: the box's place ("1" the share dialog)
            Store.PressBanner box = store.promptBox;
            if (box == null) {
                return result(-1, "未找到数据", data);
            }
            JSONObject item = new JSONObject(true);
            item.put("promptBoxPicUrl", server.getAddress() + box.picture);
            item.put("promptBoxPicLinkType", box.type);
            item.put("promptBoxPicLinkContent", box.content);
            data.add(item);
            return result(0, "", data);
        }
        if ("GetEggsByRandom".equals(method)) {
            // Para1: the guids of the eggs held, each followed by a comma; one egg not held yet
            List<Store.Book> eggs = new ArrayList<Store.Book>();
            for (String guid : new ArrayList<String>(store.colourEggs)) {
                if (store.book(guid) != null && !(p1 == null ? "" : p1).contains(guid + ",")) {
                    eggs.add(store.book(guid));
                }
            }
            if (!eggs.isEmpty()) {
                data.add(RestApi.storeBookJson(server, eggs.get(new java.util.Random().nextInt(eggs.size()))));
            }
            return result(0, "", data);
        }
        return outside.call(method, params);
    }

    /** Books of one store page (from 1). */
    private static final int PAGE_SIZE = 15;

    private static List<Store.Book> page(List<Store.Book> books, int page) {
        int from = (Math.max(1, page) - 1) * PAGE_SIZE;
        return from >= books.size() ? new ArrayList<Store.Book>() : books.subList(from, Math.min(books.size(), from + PAGE_SIZE));
    }

    /** The tag's books: "hot" most downloaded first, "new" newest first, else in store order. */
    private List<Store.Book> booksOfTag(String tagId, String order) {
        List<Store.Book> books = new ArrayList<Store.Book>();
        for (Store.Book book : store.books()) {
            if (String.valueOf(book.tagId).equals(tagId)) {
                books.add(book);
            }
        }
        if ("hot".equals(order)) {
            Collections.sort(books, new Comparator<Store.Book>() {
                public int compare(Store.Book a, Store.Book b) {
                    return Long.compare(b.downloads, a.downloads);
                }
            });
        } else if ("new".equals(order)) {
            Collections.sort(books, new Comparator<Store.Book>() {
                public int compare(Store.Book a, Store.Book b) {
                    return b.createTime.compareTo(a.createTime);
                }
            });
        }
        return books;
    }

    /** Books as ARUtil.parseStoreBook reads them; a paid book stays locked unless activated for the user or device. */
    private JSONArray storeBooks(List<Store.Book> books, int userId, String deviceId) {
        JSONArray list = new JSONArray();
        for (Store.Book book : books) {
            JSONObject item = RestApi.storeBookJson(server, book);
            item.put("BarCode", book.barCode);
            item.put("unlockType", String.valueOf(book.unlockType));
            boolean open = book.unlockType == 0 || store.activationCode(userId, deviceId, book.guid) != null;
            item.put("isLock", open ? 0 : 1);
            list.add(item);
        }
        return list;
    }

    private JSONObject legacyUser(Store.User user) {
        JSONObject item = new JSONObject(true);
        synchronized (store) {
            item.put("userID", user.id);
            // 1 is a school account; the accounts made here are ordinary ones
            item.put("userType", 0);
            item.put("userNickName", user.nickName);
            item.put("userIcon", user.icon);
            item.put("userSex", user.sex);
            item.put("userProvince", "");
            item.put("userCity", "");
            item.put("userArea", "");
            item.put("userSchool", "");
            item.put("userClass", "");
            item.put("userFullName", "");
            item.put("userAgeRange", user.age);
        }
        return item;
    }

    private static JSONObject result(int hResult, String message, JSONArray data) {
        JSONObject result = new JSONObject(true);
        result.put("HResult", hResult);
        result.put("ResultMessage", message);
        result.put("ResultData", data);
        return result;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Element soapCall(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Node body = null;
        for (Node child = document.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && "Body".equals(child.getLocalName())) {
                body = child;
            }
        }
        if (body == null) {
            return null;
        }
        for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static BackendServer.Reply fault(String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + message.replace("&", "&amp;").replace("<", "&lt;")
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        return BackendServer.Reply.raw(500, "text/xml; charset=utf-8", xml.getBytes(BackendServer.UTF8));
    }
}
