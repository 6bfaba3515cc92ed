// Stand-in for the app's backend servers: the reading screens' calls (the magic lamp's offer).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The path of constant.URLS' MAGIC_LAMP_URL: the book the magic lamp offers now (type 1, a book
 * card), numbered so the app keeps an offer it already has; and the book a scanned barcode names.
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
    }
}
