// Stand-in for the app's backend servers: the .asmx calls of messages (GetUserMessage) and of the old statistics (DataCollection).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Answered through SoapApi, the result {"HResult","ResultMessage","ResultData"} like the other .asmx
 * calls: the message service (MessageServer's URL, a SOAP service at the root of its path) and
 * service.asmx's DataCollection (NewBookServer.sendDataCollection).
 */
class OutsideSoapApi {

    private final Store store;

    /** The server whose address starts the links answered (covers, book files, icons). */
    private final BackendServer server;

    OutsideSoapApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    private String address() {
        return server.getAddress();
    }

    /** The result of a method, or null when it is none of this service's. */
    JSONObject call(String method, JSONObject params) {
        if ("GetUserMessage".equals(method)) {
            // userID, type ("new": only what this device has not received yet), phoneID, userType
            int userId = toInt(params.getString("Para1"));
            boolean onlyNew = "new".equals(params.getString("Para2"));
            JSONArray data = new JSONArray();
            for (Store.Message message : store.messagesFor(userId, String.valueOf(params.getString("Para3")), onlyNew)) {
                JSONObject item = new JSONObject(true);
                item.put("messageID", String.valueOf(message.id));
                item.put("messageTitle", message.title);
                item.put("messageUrl", message.url);
                item.put("userIcon", message.icon);
                item.put("createDate", message.createDate);
                item.put("userName", message.sender);
                data.add(item);
            }
            return result(0, "", data);
        }
        if ("DataCollection".equals(method)) {
            // Para1..4: the downloads, UGC clicks, hot-point clicks and book openings collected, JSON arrays or ""
            store.collect("DataCollection " + params.toJSONString());
            return result(0, "", new JSONArray());
        }
        JSONObject served = coinCall(method, params);
        return served != null ? served : userCall(method, params);
    }

    /** coinservice/default.asmx (CoinServer): coins, reading level, share coins and the books bought. */
    private JSONObject coinCall(String method, JSONObject params) {
        // Para1 userID, Para2 deviceID
        Store.User user = store.user(toInt(params.getString("Para1")));
        String deviceId = String.valueOf(params.getString("Para2"));
        JSONArray data = new JSONArray();
        JSONObject item = new JSONObject(true);
        boolean coinMethod = method.startsWith("MyCoin_") || method.startsWith("PurchaseHistory_");
        if (coinMethod && user == null) {
            return result(208004, "用户不存在", data);
        }
        if ("MyCoin_All_Query".equals(method)) {
            item.put("coinNumByAll", String.valueOf(user.coins));
        } else if ("MyCoin_GetCoinWay".equals(method)) {
            // what each way of earning gives this user now; DreamMoneyActivity lists every key
            item.put("signIn", store.signedToday(user.id) ? 0 : store.signCoinsToday(user.id));
            item.put("share", Store.GIFT_SHARE);
            item.put("qrcode", Store.GIFT_QRCODE);
            item.put("tpos", Store.GIFT_TPOS);
        } else if ("MyCoin_Read_Query".equals(method)) {
            // BookMyFragment: level = coinNum / 500, ratio = the share of users with fewer coins
            item.put("coinNum", user.coins);
            item.put("ratio", store.coinRankRatio(user));
        } else if ("MyCoin_Share_Add".equals(method)) {
            // the share coins once a day
            if (store.takeActivityCoins(user, shareKey(), Store.GIFT_SHARE) == 0) {
                return result(300002, "今天已获得分享金币", data);
            }
            item.put("coinNum", Store.GIFT_SHARE);
        } else if ("PurchaseHistory_Add".equals(method)) {
            // Para3 book GUID, Para4 the coins the client says it paid: only a book the server unlocked for
            // this user or device is recorded; no call grants one
            Store.Book book = store.book(params.getString("Para3"));
            if (book == null || store.activationCode(user.id, deviceId, book.guid) == null) {
                return result(700004, "未购买", data);
            }
            return result(0, "", data);
        } else if ("PurchaseHistory_Query".equals(method)) {
            // the books unlocked for the user or on the device, as CoinServer.parseBooks reads them
            for (Store.Book book : store.books()) {
                if (store.activationCode(user.id, deviceId, book.guid) == null) {
                    continue;
                }
                JSONObject bought = new JSONObject(true);
                bought.put("bookName", book.name);
                bought.put("bookGuid", book.guid);
                bought.put("bookIconUrl", address() + "image/cover/" + book.guid + ".png");
                bought.put("totalSize", book.size);
                bought.put("publisherName", book.press);
                bought.put("bookFileList", address() + "book/files/" + book.guid + "/list.xml");
                bought.put("bookDesc", book.desc);
                data.add(bought);
            }
            return result(0, "", data);
        } else {
            return null;
        }
        data.add(item);
        return result(0, "", data);
    }

    /** service.asmx (NewBookServer, OldBookServer) and fileservice/service.asmx (FileServer): user, share, mail, uploads. */
    private JSONObject userCall(String method, JSONObject params) {
        String p1 = params.getString("Para1");
        String p2 = params.getString("Para2");
        JSONArray data = new JSONArray();
        JSONObject item = new JSONObject(true);
        if ("UserLoginByTpos".equals(method)) {
            // open id, source ("QQ"/"WB"), nick name, sex, icon: the account, made on its first login
            if (p1 == null || p1.length() == 0) {
                return result(100001, "open id missing", data);
            }
            String account = p2 + "|" + p1;
            Store.User user = store.thirdPartyUser(account);
            if (user == null) {
                user = store.registerThirdParty(account, params.getString("Para3"), params.getString("Para4"),
                        params.getString("Para5"));
            }
            item.put("userID", user.id);
            // hot points kept for offline use: the server keeps none for a user
            item.put("userOfflineHotPoint", 0);
            item.put("userIcon", user.icon);
        } else if ("HandleUserInfo".equals(method)) {
            // userID, device UUID, {"userAgeRange":"3|6","userSex":"1"}
            Store.User user = store.user(toInt(p1));
            JSONObject info = params.getJSONObject("Para3");
            if (user == null || info == null) {
                return result(208004, "用户不存在", data);
            }
            synchronized (store) {
                user.age = info.containsKey("userAgeRange") ? info.getString("userAgeRange") : user.age;
                user.sex = info.containsKey("userSex") ? info.getString("userSex") : user.sex;
            }
            return result(0, "", data);
        } else if ("UploadUserIcon".equals(method)) {
            // userID, the picture as Base64
            Store.User user = store.user(toInt(p1));
            byte[] picture = decode(p2);
            if (user == null || picture == null) {
                return result(user == null ? 208004 : 100001, user == null ? "用户不存在" : "no picture", data);
            }
            String key = "icon/" + user.id + "-" + System.currentTimeMillis() + ".jpg";
            store.putUpload(key, picture);
            synchronized (store) {
                user.icon = address() + "upload/?=" + key;
            }
            item.put("userIcon", user.icon);
        } else if ("UploadAppScreenshots".equals(method)) {
            // the screenshot as Base64: its id, kept in the uploads
            byte[] picture = decode(p1);
            if (picture == null) {
                return result(100001, "no picture", data);
            }
            String id = "screenshot-" + System.nanoTime();
            store.putUpload("screenshot/" + id + ".jpg", picture);
            item.put("pictureID", id);
        } else if ("GetShareContent".equals(method)) {
            // book type, UUID, userID, book GUID: the share text names the book
            Store.Book book = store.book(params.getString("Para4"));
            if (book == null) {
                return result(-1, "未找到数据", data);
            }
            item.put("contentText", "《" + book.name + "》");
        } else if ("BookSendToEmail".equals(method)) {
            // e-mail address, book GUID; no mail leaves this machine: it is written to the log
            Store.Book book = store.book(p2);
            if (book == null || p1 == null || !p1.contains("@")) {
                return result(1, book == null ? "未找到数据" : "bad address", data);
            }
            System.out.println("backend: mail of book " + book.guid + " to " + p1);
            return result(0, "", data);
        } else if ("SynchronizationGetDevice".equals(method)) {
            // the device's description (MethodUtil.getDeviceMsg)
            store.collect("SynchronizationGetDevice " + p1);
            return result(0, "", data);
        } else {
            return null;
        }
        data.add(item);
        return result(0, "", data);
    }

    private static String shareKey() {
        return "MyCoin_Share_Add|" + Store.today();
    }

    private static byte[] decode(String base64) {
        try {
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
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
}
