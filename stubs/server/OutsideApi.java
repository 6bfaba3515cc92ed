// Stand-in for the app's backend servers: the "my" page's reading grade, the shared videos' links, friends and private letters.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * URLS.MYCOIN_READ: the signed-in user's coins (coinNum; every 500 make a rank) and the share of the
 * other users that have fewer (ratio, in percent). URLS.SHARE_VIDEO: the shared videos. FRIEND_LIST,
 * PRIVATE_LETTER_*, LETTER_IMAGE_URL: friends and the letters between them. COMMENT_REPLY_MESSAGE:
 * the replies to a user's novice guide post. The user center's notice list. GET_ACTIVITY_MXB: a web
 * activity's coins. The old statistics' save.
 */
class OutsideApi {

    private final Store store;

    OutsideApi(Store store) {
        this.store = store;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/coin/my/coin/read", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                JSONObject body = new JSONObject(true);
                synchronized (store) {
                    body.put("coinNum", user.coins);
                    body.put("ratio", store.coinRankRatio(user));
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // the link of a shared video (URLS.SHARE_VIDEO + file): the video ShareActivity uploaded as "shareVideo/" + file
        routes.put("/share/video/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String file = request.query.get("");
                byte[] video = file.length() == 0 || file.contains("/") ? null : store.upload("shareVideo/" + file);
                if (video == null) {
                    return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", new byte[0]);
                }
                return BackendServer.Reply.raw(200, "video/mp4", video);
            }
        });
        // the friends of the user "u" (encrypted user id)
        routes.put("/user/friend/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = toInt(decrypted(request, "u"));
                if (store.user(userId) == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                JSONArray body = new JSONArray();
                for (Store.User friend : store.friendsOf(userId)) {
                    JSONObject item = new JSONObject(true);
                    synchronized (store) {
                        item.put("userId", friend.id);
                        item.put("userName", friend.nickName);
                        item.put("userIcon", friend.icon);
                    }
                    body.add(item);
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // the conversations of "user_id" (encrypted), each with its last letter
        routes.put("/user/letter/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = toInt(decrypted(request, "user_id"));
                if (store.user(userId) == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                JSONArray body = new JSONArray();
                synchronized (store) {
                    for (Store.LetterList letters : store.letterListsOf(userId)) {
                        Store.LetterItem last = letters.items.get(letters.items.size() - 1);
                        Store.User sender = store.user(last.senderId);
                        Store.User receiver = store.user(letters.other(last.senderId));
                        JSONObject item = new JSONObject(true);
                        item.put("messageListID", letters.id);
                        item.put("senderId", sender.id);
                        item.put("senderName", sender.nickName);
                        item.put("senderIcon", sender.icon);
                        item.put("receiverId", receiver.id);
                        item.put("receiverName", receiver.nickName);
                        item.put("receiverIcon", receiver.icon);
                        item.put("lastestTime", last.time);
                        item.put("lastestContent", last.content);
                        body.add(item);
                    }
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // a page of a conversation's letters: direction 0 the pageSize letters before replyTime (the
        // newest when it is empty), 1 those after it; oldest first
        routes.put("/user/letter/content/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = toInt(request.query.get("userId"));
                Store.LetterList letters = store.letterList(toInt(request.query.get("messageListID")));
                JSONArray body = new JSONArray();
                if (letters == null) {
                    return BackendServer.Reply.ok(body);
                }
                int pageSize = Math.max(1, toInt(request.query.get("pageSize")));
                String time = request.query.get("replyTime") == null ? "" : request.query.get("replyTime");
                boolean newer = "1".equals(request.query.get("direction"));
                synchronized (store) {
                    if (letters.userA != userId && letters.userB != userId) {
                        return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                    }
                    List<Store.LetterItem> page = new ArrayList<Store.LetterItem>();
                    for (Store.LetterItem item : letters.items) {
                        if (time.length() == 0 || (newer ? item.time.compareTo(time) > 0 : item.time.compareTo(time) < 0)) {
                            page.add(item);
                        }
                    }
                    page = newer ? page.subList(0, Math.min(pageSize, page.size()))
                            : page.subList(Math.max(0, page.size() - pageSize), page.size());
                    for (Store.LetterItem letter : page) {
                        Store.User sender = store.user(letter.senderId);
                        JSONObject content = new JSONObject(true);
                        content.put("messageType", letter.type);
                        content.put("messageContent", letter.content);
                        JSONArray contents = new JSONArray();
                        contents.add(content);
                        JSONObject item = new JSONObject(true);
                        item.put("messageListID", String.valueOf(letters.id));
                        item.put("messageID", letter.id);
                        item.put("userId", letter.senderId);
                        item.put("userName", sender == null ? "" : sender.nickName);
                        item.put("replyTime", letter.time);
                        item.put("readStatus", 1);
                        item.put("replyContent", contents);
                        body.add(item);
                    }
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // {messageListID ("0": the conversation with receiverID), replierID, receiverID, replyContent, replyContentType}
        routes.put("/user/letter/reply", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String type = request.body.getString("replyContentType");
                String content = request.body.getString("replyContent");
                if (content == null || content.length() == 0 || type == null) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "nothing to send");
                }
                Store.LetterItem letter = store.sendLetter(toInt(request.body.getString("messageListID")),
                        toInt(request.body.getString("replierID")), toInt(request.body.getString("receiverID")), type, content);
                if (letter == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                body.put("messageContentId", letter.id);
                body.put("messageListID", String.valueOf(letter.listId));
                return BackendServer.Reply.ok(body);
            }
        });
        // {messageListID}: the caller ("mxr-key") deletes the conversation from their list
        routes.put("/user/letter/delete", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (!store.deleteLetterList(toInt(request.body.getString("messageListID")), request.userId())) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return BackendServer.Reply.ok(null);
            }
        });
        // ?id=<encrypted letter id>: the caller takes back a letter of theirs
        routes.put("/user/letter/content/delete", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (!store.deleteLetter(toInt(decrypted(request, "id")), request.userId())) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                return BackendServer.Reply.ok(null);
            }
        });
        // the images sent in letters (LETTER_IMAGE_URL + the key they were uploaded under)
        routes.put("/image/letter/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String key = request.query.get("");
                byte[] image = key == null || !key.startsWith("letter/") || key.contains("..") ? null : store.upload(key);
                if (image == null) {
                    return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", new byte[0]);
                }
                return BackendServer.Reply.raw(200, "image/jpeg", image);
            }
        });
        // the replies to the novice guide post of user "rootId" after "replyTime" (encrypted; empty: all)
        routes.put("/comment/reply/message", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String time = request.query.get("replyTime") == null || request.query.get("replyTime").length() == 0
                        ? "" : decrypted(request, "replyTime");
                JSONArray body = new JSONArray();
                for (Store.GuideReply reply : store.guideRepliesAfter(toInt(request.query.get("rootId")), time)) {
                    JSONObject item = new JSONObject(true);
                    item.put("content", reply.content);
                    item.put("replyerName", reply.replyerName);
                    item.put("replyerIcon", reply.replyerIcon);
                    item.put("replyTime", reply.replyTime);
                    item.put("isRead", 0);
                    body.add(item);
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // {userId, userKey, sendTime}: the system notices sent to the user after sendTime, newest first
        routes.put("/user/notice/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                java.util.List<Store.Notice> notices = store.noticesAfter(request.body.getIntValue("userId"), request.body.getString("sendTime"));
                store.seeNotices(request.body.getIntValue("userId"), notices);
                for (Store.Notice notice : notices) {
                    JSONObject item = new JSONObject(true);
                    item.put("messageId", notice.id);
                    item.put("messageTitle", notice.title);
                    item.put("messageUrl", notice.url);
                    item.put("messageType", notice.type);
                    item.put("hasRead", 0);
                    item.put("dynamicId", 0);
                    item.put("sendTime", notice.sendTime);
                    body.add(item);
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // ?type=: the web activity's 100 coins for the signed-in user, once; the Body is the coins given ("100") or "0"
        routes.put("/coin/activity/mxb", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                return BackendServer.Reply.ok(String.valueOf(store.takeActivityCoins(user, String.valueOf(request.query.get("type")), 100)));
            }
        });
        // the old statistics (oldapp NewBookServer.sendDataCollection): downloads, UGC, clicks, readings
        routes.put("/datacollection/collection/save", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (request.body.isEmpty()) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "no data");
                }
                store.collect(request.path + " " + request.text);
                return BackendServer.Reply.ok(null);
            }
        });
    }

    /** A query value encrypted by the app ("+" arrives as a space when it was not escaped). */
    private static String decrypted(BackendServer.Request request, String name) {
        String value = request.query.get(name);
        return value == null ? "" : Cryption.decryption(value.replace(' ', '+'));
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
