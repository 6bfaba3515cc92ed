// Stand-in for the app's backend servers: the reading screens' calls (the magic lamp's offer).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The path of constant.URLS' MAGIC_LAMP_URL: the book the magic lamp offers now (type 1, a book
 * card), numbered so the app keeps an offer it already has; the book a scanned barcode names; a scanned
 * activation code's check and use (SCAN_CODE_CHECK, SCAN_CODE_ACTIVATE); and the file a scanned preview code names.
 */
class ReadingApi {

    private final Store store;
    private final BackendServer server;

    ReadingApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/magic/lamp", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.magicLampBook == null ? null : store.book(store.magicLampBook);
                if (book == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("id", store.magicLampId);
                body.put("type", 1);
                body.put("bookGuid", book.guid);
                body.put("bookCover", server.getAddress() + "image/cover/" + book.guid + ".png");
                body.put("bookName", book.name);
                body.put("bookUnlockType", book.unlockType);
                return BackendServer.Reply.ok(body);
            }
        });
        // GET_BOOK_FROM_BARCODE {barCode, uniqueDeviceCode}: the book the scanned barcode is printed on
        routes.put("/core/book/barcode", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Book book = store.bookByCode(request.body.getString("barCode"));
                if (book == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject item = RestApi.storeBookJson(server, book);
                item.put("BarCode", book.barCode);
                item.put("bookUnlockType", String.valueOf(book.unlockType));
                JSONArray books = new JSONArray();
                books.add(item);
                return BackendServer.Reply.ok(books);
            }
        });
        // SCAN_CODE_CHECK {activationCode, bookGuid, userId, deviceId}: the book a scanned activation
        // code (a_c) stands for and its uses, the code left unused; an unknown code, or another book's,
        // 201001; a code on its full number of other devices 201004 (with its book)
        routes.put("/core/book/activation/check", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (store) {
                    Store.ActivationCode code = store.activationCodeEntry(request.body.getString("activationCode"));
                    String bookGuid = request.body.getString("bookGuid");
                    if (code == null || (bookGuid != null && bookGuid.length() > 0 && !code.bookGuid.equalsIgnoreCase(bookGuid))) {
                        return BackendServer.Reply.error(201001, "激活码不匹配");
                    }
                    boolean full = !code.devices.contains(request.deviceId()) && code.devices.size() >= code.maxDevices;
                    return codeAnswer(code, full ? 201004 : 0);
                }
            }
        });
        // SCAN_CODE_ACTIVATE {activationCode, bookGuid, userId, deviceId}: Store.activate, answered as the check is
        routes.put("/core/book/activation/activate", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (store) {
                    String code = request.body.getString("activationCode");
                    int errCode = store.activate(request.userId(), request.deviceId(), request.body.getString("bookGuid"), code);
                    if (errCode == 201001) {
                        return BackendServer.Reply.error(201001, "激活码不匹配");
                    }
                    return codeAnswer(store.activationCodeEntry(code), errCode);
                }
            }
        });
        // GET_BOOK_PREVIEW_INFO + qid (?type): the file a scanned preview QR code names
        routes.put("/core/book/preview/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Preview preview = store.preview(request.query.get(""));
                if (preview == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("fileName", preview.fileName);
                body.put("fileType", preview.fileType);
                body.put("fileSize", preview.fileSize);
                return BackendServer.Reply.ok(body);
            }
        });
    }

    /** {usedTimes, lastTimes, books: [the code's book]} with the errCode (0, or 201004 the code is used up). */
    private BackendServer.Reply codeAnswer(Store.ActivationCode code, int errCode) {
        JSONObject body = new JSONObject(true);
        body.put("usedTimes", code.devices.size());
        body.put("lastTimes", Math.max(0, code.maxDevices - code.devices.size()));
        JSONArray books = new JSONArray();
        Store.Book book = store.book(code.bookGuid);
        if (book != null) {
            JSONObject item = RestApi.storeBookJson(server, book);
            item.put("bookUnlockType", book.unlockType);
            books.add(item);
        }
        body.put("books", books);
        BackendServer.Reply reply = errCode == 0 ? BackendServer.Reply.ok(body)
                : BackendServer.Reply.error(errCode, "激活码绑定数超过限制");
        reply.body = body.toJSONString();
        return reply;
    }
}
