// Stand-in for the app's backend servers: the reading screens' calls (the magic lamp's offer).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.syviria.dreambook.util.Cryption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The path of constant.URLS' MAGIC_LAMP_URL: the book the magic lamp offers now (type 1, a book
 * card), numbered so the app keeps an offer it already has; the book a scanned barcode names; a scanned
 * activation code's check and use (SCAN_CODE_CHECK, SCAN_CODE_ACTIVATE); the file a scanned preview code names;
 * a scanned channel code's binding, the scanner's presets and cover training files, a book's file list
 * before download, an ISLI code's model, the shelf's book status check, and the user's own (DIY) books:
 * their list, deletion, unloading, upload cancel, existence, file list and upload page; an editor's deleting of a book's page.
 */
class ReadingApi {

    private final Store store;
    private final BackendServer server;

    ReadingApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    void addTo(final Map<String, BackendServer.Handler> routes) {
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
                body.put("fileName", MainScreenApi.fileAddress(server, preview.fileName));
                body.put("fileType", preview.fileType);
                body.put("fileSize", preview.file.length);
                return BackendServer.Reply.ok(body);
            }
        });
        // SCAN_CHANNEL_BIND {userId, deviceId, channelId, isExternal}: a scanned cid QR code binds the
        // signed-in user to the channel; answered with the channel's books (201003 without a user)
        routes.put("/core/book/channel/bind", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return BackendServer.Reply.error(201003, "请先登录");
                }
                Store.Channel channel = store.bindChannel(request.userId(), request.body.getString("channelId"));
                if (channel == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("books", booksJson(channel.bookGuids));
                return BackendServer.Reply.ok(body);
            }
        });
        // GET_BOOK_DOWNLOAD_BEFORE + guid: the book's file list as GET_NEW_DOWNLOAD_LIST gives it,
        // with its files' address as MarkersURL and each file's address as its fileName (where the audit reads them)
        routes.put("/core/book/download/before/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
                request.query.put("type", request.query.get(""));
                BackendServer.Reply reply = routes.get("/core/book/download/list").handle(request);
                if (reply.errCode == 0 && reply.body != null) {
                    JSONObject body = JSON.parseObject(reply.body);
                    body.put("MarkersURL", body.getString("fileUrl"));
                    for (Object file : body.getJSONObject("bookModel").getJSONArray("fileList")) {
                        ((JSONObject) file).put("fileName", ((JSONObject) file).getString("url"));
                    }
                    reply.body = body.toJSONString();
                }
                return reply;
            }
        });
        // SCAN_BOOK_TRAIN_FILES ?updateTime: the cover recognition files of the books changed after that time
        routes.put("/core/scan/train/files", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                long since = time(request.query.get("updateTime"));
                JSONArray list = new JSONArray();
                for (Store.Book book : store.books()) {
                    String updated = store.bookVersionTime(book.guid);
                    if (time(updated) > since && store.delistReason(book.guid) == null) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", book.id);
                        item.put("bookGuid", book.guid);
                        item.put("bookName", book.name);
                        item.put("coverUrl", RestApi.coverUrl(server, book));
                        item.put("coverDrillUrl", server.getAddress() + "book/files/" + book.guid + "/" + book.guid + ".png");
                        item.put("createDate", book.createTime);
                        item.put("updateDate", updated);
                        item.put("drillFileSize", StoreApi.bookFile(book, book.guid + ".png").length);
                        list.add(item);
                    }
                }
                JSONObject body = new JSONObject(true);
                body.put("list", list);
                return BackendServer.Reply.ok(body);
            }
        });
        // SCAN_PRE: the scanner's presets (type 9: the scan-read zone's name and tempId as url)
        routes.put("/core/scan/pre", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray list = new JSONArray();
                synchronized (store) {
                    for (Store.ScanPreset preset : store.scanPresets) {
                        JSONObject item = new JSONObject(true);
                        item.put("type", preset.type);
                        item.put("name", preset.name);
                        item.put("url", preset.url);
                        list.add(item);
                    }
                }
                return BackendServer.Reply.ok(list);
            }
        });
        // CHECK_ISLI_URL (form isliCode): XML with the errorCode (00000000 registered) and the
        // resolutionUrl of the 3D model the code is registered for
        routes.put("/core/isli/check", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
                Map<String, String> form = new HashMap<String, String>();
                BackendServer.parseQuery(request.raw.trim(), form);
                String url = store.isliResolution(form.get("isliCode"));
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><errorCode>" + (url == null ? "02000000" : "00000000")
                        + "</errorCode><resolutionUrl>" + (url == null ? "" : url) + "</resolutionUrl></result>";
                return BackendServer.Reply.raw(200, "text/xml; charset=utf-8", xml.getBytes(BackendServer.UTF8));
            }
        });
        // GET_DIYBOOK_LIST + Base64(encrypted userId): the user's own (DIY) books
        routes.put("/core/diy/book/list/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String userId = Cryption.decryption(request.query.get(""));
                if (userId.length() == 0) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "user missing");
                }
                JSONArray list = new JSONArray();
                for (Store.DiyBook book : store.diyBooks(Integer.parseInt(userId.trim()))) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookGUID", book.guid);
                    item.put("bookName", book.name);
                    item.put("bookAuthor", book.author);
                    item.put("bookPublisherName", book.author);
                    // no cover image is kept: the app draws the cover from the name and author
                    item.put("bookCoverURL", "");
                    item.put("bookCreateTime", book.createTime);
                    item.put("bookStatus", book.status);
                    item.put("bookFileList", server.getAddress() + "core/diy/files/" + book.guid);
                    list.add(item);
                }
                return BackendServer.Reply.ok(list);
            }
        });
        // DELETE_DIYBOOK / UNLOAD_DIYBOOK {bookGUID, userID}: its maker deletes or takes down the DIY book
        routes.put("/core/diy/book/delete", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return store.deleteDiyBook(diyUser(request), request.body.getString("bookGUID"))
                        ? BackendServer.Reply.ok(null) : BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
            }
        });
        routes.put("/core/diy/book/unload", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                synchronized (store) {
                    Store.DiyBook book = store.ownDiyBook(diyUser(request), request.body.getString("bookGUID"));
                    if (book == null) {
                        return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                    }
                    book.status = 0;
                    return BackendServer.Reply.ok(null);
                }
            }
        });
        // DIY_UPLOAD_CANCEL_COIN {userID, bookGUID}: the upload is stopped and its part dropped
        // (nothing was charged for it, so nothing is given back)
        routes.put("/core/diy/upload/cancel", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return store.cancelDiyUpload(diyUser(request), request.body.getString("bookGUID"))
                        ? BackendServer.Reply.ok(null) : BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
            }
        });
        // GET_DIY_BASE_INFO /guid/size: whether the server has the DIY book (bookIsExists 1)
        routes.put("/core/diy/base/info/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String guid = request.query.get("").split("/")[0];
                JSONObject body = new JSONObject(true);
                body.put("bookIsExists", store.diyBook(guid) == null ? 0 : 1);
                return BackendServer.Reply.ok(body);
            }
        });
        // GET_BOOK_DIY_VERIFY + guid: a DIY book's file list (its uploaded zip), while it is under audit or passed it;
        // the same list encrypted as a book's list.xml is under core/diy/files/ (the list's bookFileList)
        routes.put("/core/diy/verify/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
                JSONObject body = diyFileList(request.query.get(""));
                return body == null ? BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG) : BackendServer.Reply.ok(body);
            }
        });
        routes.put("/core/diy/files/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
                JSONObject body = diyFileList(request.query.get(""));
                return body == null ? BackendServer.Reply.raw(404, "text/plain", new byte[0]) : BackendServer.Reply.raw(200,
                        "text/plain; charset=utf-8", Cryption.encryptionToStr(body.toJSONString(), true).getBytes(BackendServer.UTF8));
            }
        });
        // BOOK_DELETE_PAGE_URL guid/markerId (DELETE): an editor of the book's press takes a page out of it
        routes.put("/core/diy/page/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String[] parts = (request.query.get("") + "/").split("/");
                return store.deletePage(request.userId(), parts[0], parts.length > 1 ? parts[1] : null)
                        ? BackendServer.Reply.ok(null) : BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
            }
        });
        // JYS_UPLOAD_SUCCESS + uploadId (the DIY book's guid): the page that tells its upload arrived
        routes.put("/core/diy/upload/success/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.DiyBook book = store.diyBook(request.query.get(""));
                if (book == null || store.upload("diybook/" + book.guid + ".zip") == null) {
                    return BackendServer.Reply.raw(404, "text/plain", new byte[0]);
                }
                String page = "<html><head><meta charset=\"utf-8\"><title>上传成功</title></head><body><p>《" + book.name
                        + "》上传成功</p></body></html>";
                return BackendServer.Reply.raw(200, "text/html; charset=utf-8", page.getBytes(BackendServer.UTF8));
            }
        });
        // BaseApi.checkBookStatus [{bookGuid, bookLocalTime}]: per shelf book 3 (taken off the store,
        // with the reason), 2 (a newer version than the local one, with its file list) or 0
        routes.put("/core/book/status/check", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray asked = JSON.parseArray(request.text.trim().length() == 0 ? "[]" : request.text);
                JSONArray answer = new JSONArray();
                for (int i = 0; i < asked.size(); i++) {
                    String guid = asked.getJSONObject(i).getString("bookGuid");
                    String reason = store.delistReason(guid);
                    String version = store.bookVersionTime(guid);
                    JSONObject item = new JSONObject(true);
                    item.put("bookGUID", guid);
                    if (reason != null) {
                        item.put("bookStatus", 3);
                        item.put("deleteBookReason", reason);
                    } else if (version != null && time(version) > time(asked.getJSONObject(i).getString("bookLocalTime"))) {
                        item.put("bookStatus", 2);
                        item.put("appDownloadPath", server.getAddress() + "book/files/" + guid + "/list.xml");
                    } else {
                        item.put("bookStatus", 0);
                    }
                    answer.add(item);
                }
                return BackendServer.Reply.ok(answer);
            }
        });
    }

    /** The DIY book's file list (its uploaded zip) as MXRFileListManager reads it; null when it has none or is refused or unloaded. */
    private JSONObject diyFileList(String guid) throws Exception {
        Store.DiyBook book = store.diyBook(guid);
        byte[] zip = book == null ? null : store.upload("diybook/" + book.guid + ".zip");
        if (zip == null || (book.status != 1 && book.status != 2)) {
            return null;
        }
        JSONObject file = new JSONObject(true);
        // the audit takes the fileName as the file's address
        file.put("fileName", server.getAddress() + "upload/diybook/" + book.guid + ".zip");
        file.put("url", file.getString("fileName"));
        file.put("fileMD5", String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(zip))));
        file.put("fileSize", zip.length);
        JSONArray files = new JSONArray();
        files.add(file);
        JSONObject model = new JSONObject(true);
        model.put("fileList", files);
        JSONObject body = new JSONObject(true);
        body.put("bookGuid", book.guid);
        body.put("bookName", book.name);
        body.put("barCode", "");
        body.put("createDate", book.createTime);
        body.put("totalSize", zip.length);
        body.put("bookType", "200");
        body.put("fileUrl", server.getAddress() + "upload/diybook/");
        body.put("MarkersURL", file.getString("fileName"));
        body.put("bookModel", model);
        return body;
    }

    /** The DIY routes' user: the body's userID, else the caller's. */
    private static int diyUser(BackendServer.Request request) {
        int userId = request.body.getIntValue("userID");
        return userId != 0 ? userId : request.userId();
    }

    /** A time as the app and Store write them ("yyyy-MM-dd H:m:s"); 0 when none. */
    private static long time(String text) {
        try {
            return text == null || text.trim().length() == 0 ? 0 : new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The stored books of the guids, as the scan answers list them. */
    private JSONArray booksJson(List<String> guids) {
        JSONArray books = new JSONArray();
        for (String guid : guids) {
            Store.Book book = store.book(guid);
            if (book != null) {
                JSONObject item = RestApi.storeBookJson(server, book);
                item.put("bookUnlockType", book.unlockType);
                books.add(item);
            }
        }
        return books;
    }

    /** {usedTimes, lastTimes, books: [the code's book]} with the errCode (0, or 201004 the code is used up). */
    private BackendServer.Reply codeAnswer(Store.ActivationCode code, int errCode) {
        JSONObject body = new JSONObject(true);
        body.put("usedTimes", code.devices.size());
        body.put("lastTimes", Math.max(0, code.maxDevices - code.devices.size()));
        body.put("books", booksJson(java.util.Collections.singletonList(code.bookGuid)));
        BackendServer.Reply reply = errCode == 0 ? BackendServer.Reply.ok(body)
                : BackendServer.Reply.error(errCode, "激活码绑定数超过限制");
        reply.body = body.toJSONString();
        return reply;
    }
}
