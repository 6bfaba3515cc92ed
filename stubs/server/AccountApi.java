// Stand-in for the app's backend servers: the account screens' calls after a login (interest tags, free starter books, the profile).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;

import java.util.List;
import java.util.Map;

/**
 * The tag guide (core/tag/guides: GET lists the tags until the user has chosen, then answers
 * TAGS_CHOSEN; POST {tagIds} keeps the choice), the free books for the chosen tags
 * (core/tag/guides/present/book/list, BOOKS_GIVEN once taken) and RECORD_GIVE_BOOKS_URL, which takes
 * them; the profile of PersonalInfoActivity: sex, grade (GET_GRADE, GET_MY_GRADE, CHANGE_GRADE), the
 * labels the child follows (GET_MY_LABEL, HANDLE_LABELS: the interest tags) and the avatar
 * (CHANGE_AVATAR_ICON). The caller is the user of the body's userId or of the "mxr-key" header.
 */
class AccountApi {

    /** SelecTagActivity's choice is made: MobileQuickLoginActivity and NewNavigationActivity skip the tag screen. */
    static final int TAGS_CHOSEN = 202026;
    /** FreeBookActivity: the free books were taken already, the main screen comes next. */
    static final int BOOKS_GIVEN = 202027;
    static final int STARTER_BOOKS = 3;

    private final Store store;
    private final BackendServer server;

    AccountApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        final BackendServer.Handler tagList = routes.get("/core/tag/guides");
        routes.put("/core/tag/guides", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
                Store.User user = store.user(request.userId());
                if ("POST".equals(request.method)) {
                    String tagIds = request.body.getString("tagIds");
                    if (user == null) {
                        return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                    }
                    if (tagIds == null || tagIds.trim().length() == 0) {
                        return BackendServer.Reply.error(RestApi.BAD_REQUEST, "tagIds missing");
                    }
                    store.chooseTags(user, tagIds);
                    return BackendServer.Reply.ok(null);
                }
                if (user != null && !store.chosenTags(user).isEmpty()) {
                    return BackendServer.Reply.error(TAGS_CHOSEN, "tags chosen");
                }
                return tagList.handle(request);
            }
        });
        routes.put("/core/tag/guides/present/book/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (store.tookStarterBooks(user)) {
                    return BackendServer.Reply.error(BOOKS_GIVEN, "books given");
                }
                JSONArray body = new JSONArray();
                for (Store.Book book : store.starterBooks(user, STARTER_BOOKS)) {
                    JSONObject item = new JSONObject(true);
                    item.put("bookGuid", book.guid);
                    item.put("bookName", book.name);
                    item.put("bookIconUrl", server.getAddress() + "image/cover/" + book.guid + ".png");
                    item.put("bookType", book.type);
                    body.add(item);
                }
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/core/book/give/record", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                List<Store.Book> books = store.takeStarterBooks(user, STARTER_BOOKS);
                if (books == null) {
                    return BackendServer.Reply.error(BOOKS_GIVEN, "books given");
                }
                JSONObject body = new JSONObject();
                body.put("count", books.size());
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/user/update/sex", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                String sex = request.body.getString("sex");
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (!"0".equals(sex) && !"1".equals(sex)) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "sex is 0 or 1");
                }
                synchronized (store) {
                    user.sex = sex;
                }
                return BackendServer.Reply.ok(null);
            }
        });
        routes.put("/user/grade/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Map.Entry<Integer, String> grade : Store.GRADES.entrySet()) {
                    JSONObject item = new JSONObject(true);
                    item.put("gradeID", grade.getKey());
                    item.put("gradeName", grade.getValue());
                    body.add(item);
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // GET_MY_GRADE + Base64(encrypted userId): the profile, with the labels followed
        routes.put("/user/grade/my/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String id = Cryption.decryption(request.path.substring("/user/grade/my/".length()));
                Store.User user;
                try {
                    user = store.user(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    user = null;
                }
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                JSONObject body = new JSONObject(true);
                synchronized (store) {
                    body.put("userID", user.id);
                    body.put("userGrade", user.grade);
                    body.put("userFullName", user.nickName);
                    body.put("userNickName", user.nickName);
                    body.put("userSex", user.sex);
                    body.put("userBirthday", "");
                    body.put("userPhone", user.mobile == null ? "" : user.mobile);
                }
                body.put("attention", labels(user).toJSONString());
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/user/grade/update", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.body.getIntValue("userID"));
                int gradeId = request.body.getIntValue("gradeID");
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                if (!Store.GRADES.containsKey(gradeId)) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "no such grade");
                }
                synchronized (store) {
                    user.grade = gradeId;
                }
                return BackendServer.Reply.ok(null);
            }
        });
        routes.put("/user/label/my", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                return BackendServer.Reply.ok(labels(user));
            }
        });
        routes.put("/user/label/handle", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                JSONArray ids = request.body.getJSONArray("attentionList");
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (ids == null) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "attentionList missing");
                }
                StringBuilder tagIds = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    tagIds.append(i == 0 ? "" : ",").append(ids.get(i));
                }
                store.chooseTags(user, tagIds.toString());
                return BackendServer.Reply.ok(null);
            }
        });
        routes.put("/user/update/icon", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                String logo = request.body.getString("logo");
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (logo == null || logo.length() == 0) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "logo missing");
                }
                synchronized (store) {
                    user.icon = logo;
                }
                return BackendServer.Reply.ok(null);
            }
        });
        // SettingActivity.updateUserPassword {userID, userNewPassword}: the signed-in user's own new password
        routes.put("/user/update/user/password/id", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.body.getIntValue("userID"));
                String password = request.body.getString("userNewPassword");
                if (user == null || user.id != request.key.getIntValue("userId")) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (password == null || password.length() == 0) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "password missing");
                }
                store.setPassword(user, password);
                return BackendServer.Reply.ok(null);
            }
        });
        // NoticeApi ?userId: the notices sent after the newest one the user's notice list fetched
        routes.put("/user/notice/unread", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user;
                try {
                    user = store.user(Integer.parseInt(String.valueOf(request.query.get("userId"))));
                } catch (NumberFormatException e) {
                    user = null;
                }
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NO_SUCH_USER, "用户不存在");
                }
                JSONObject body = new JSONObject();
                body.put("unreadCount", store.unreadNotices(user.id));
                return BackendServer.Reply.ok(body);
            }
        });
    }

    /** The labels the user follows: the chosen interest tags, [{attentionId, attentionName}]. */
    private JSONArray labels(Store.User user) {
        JSONArray list = new JSONArray();
        for (Integer id : store.chosenTags(user)) {
            for (Store.Tag tag : store.tags()) {
                if (tag.id == id) {
                    JSONObject item = new JSONObject(true);
                    item.put("attentionId", tag.id);
                    item.put("attentionName", tag.name);
                    list.add(item);
                }
            }
        }
        return list;
    }
}
