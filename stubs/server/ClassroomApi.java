// Stand-in for the app's backend servers: the course services (classroom: activation codes, AR and video courses).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths of classroom's ActivateCodeApi, CourseApi, VideoCourseApi and ExtendReadingApi. The caller is the user
 * of the "mxr-key" header; a lesson's address is only handed out when the lesson is free or owned.
 */
class ClassroomApi {

    private static final String[] GRADES = {"", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private static final String[] SUBJECTS = {"", "数学", "英语", "语文", "科学"};
    private static final String[] VERSIONS = {"", "人教版", "北师大版"};
    /** the video course filters: grade types and course types. */
    private static final String[] GRADE_TYPES = {"全部", "学前", "小学"};
    private static final String[] COURSE_TYPES = {"全部", "付费", "免费"};
    /** the course templates: the course types. */
    private static final String[] TEMPLATES = {"", "AR课程", "视频课程"};

    private final Store store;
    private final BackendServer server;

    ClassroomApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    private static BackendServer.Reply ok(Object body) {
        return BackendServer.Reply.ok(body);
    }

    private static BackendServer.Reply error(int code, String message) {
        return BackendServer.Reply.error(code, message);
    }

    private static String dateTime(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    private static String name(String[] names, int id) {
        return id > 0 && id < names.length ? names[id] : "";
    }

    /** {list, hasNextPage} of the page (from 1) of size items. */
    private static JSONObject page(List<JSONObject> items, BackendServer.Request request) {
        int size = Math.max(1, RestApi.toInt(request.query.get("size"), 20));
        int page = Math.max(1, RestApi.toInt(request.query.get("page"), 1));
        int from = Math.min(items.size(), (page - 1) * size);
        JSONObject body = new JSONObject(true);
        body.put("list", new JSONArray(new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + size)))));
        body.put("hasNextPage", from + size < items.size());
        return body;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/course/activate", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int result = store.activateCourse(request.userId(), request.body.getString("activateCode"));
                if (result == -Store.COURSE_WRONG_CODE) {
                    return error(Store.COURSE_WRONG_CODE, "激活码错误");
                }
                if (result == -Store.COURSE_CODE_EXPIRED) {
                    return error(Store.COURSE_CODE_EXPIRED, "激活码已失效");
                }
                if (result < 0) {
                    return error(Store.COURSE_NOT_ALLOWED, store.user(request.userId()) == null ? "请先登录" : "激活码已被使用");
                }
                JSONObject body = new JSONObject(true);
                body.put("courseId", result);
                body.put("courseName", store.course(result).name);
                return ok(body);
            }
        });
        // ?courseId=: a banner per course (its id the banner's) on the course home (0), the course's own on its page
        routes.put("/core/course/banners", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int courseId = RestApi.toInt(request.query.get("courseId"), 0);
                JSONArray body = new JSONArray();
                for (Store.Course course : store.courses(0)) {
                    if (courseId == 0 || course.id == courseId) {
                        JSONObject item = new JSONObject(true);
                        item.put("bannerId", course.id);
                        item.put("name", course.name);
                        item.put("imageUrl", server.getAddress() + "image/course/" + course.id + ".png");
                        item.put("type", course.type == 2 ? "video" : "course");
                        item.put("content", String.valueOf(course.id));
                        item.put("courseName", course.name);
                        body.add(item);
                    }
                }
                return body.isEmpty() && courseId != 0 ? error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG) : ok(body);
            }
        });
        // ?bannerId=: counts the tap on the course's banner
        routes.put("/core/course/banner/click", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("bannerId"), -1));
                if (course == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                synchronized (store) {
                    return ok(String.valueOf(++course.bannerClicks));
                }
            }
        });
        // a template per course type that has courses (its id the type), opening CourseModulesActivity
        routes.put("/core/course/navigations", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (int type = 1; type < TEMPLATES.length; type++) {
                    List<Store.Course> courses = store.courses(type);
                    if (!courses.isEmpty()) {
                        JSONObject item = new JSONObject(true);
                        item.put("templateId", type);
                        item.put("name", TEMPLATES[type]);
                        item.put("iconUrl", server.getAddress() + "image/course/" + courses.get(0).id + ".png");
                        body.add(item);
                    }
                }
                return ok(body);
            }
        });
        // ?templateId=&page=&size=: the course home (0) has a module per course type, a type's template one per grade
        routes.put("/core/course/template/modules", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int templateId = RestApi.toInt(request.query.get("templateId"), 0);
                Map<String, List<Store.Course>> modules = new LinkedHashMap<String, List<Store.Course>>();
                for (Store.Course course : store.courses(templateId)) {
                    String name = templateId != 0 ? (course.gradeId == 0 ? GRADE_TYPES[1] : name(GRADES, course.gradeId))
                            : name(TEMPLATES, course.type);
                    if (!modules.containsKey(name)) {
                        modules.put(name, new ArrayList<Store.Course>());
                    }
                    modules.get(name).add(course);
                }
                if (modules.isEmpty() && templateId != 0) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (Map.Entry<String, List<Store.Course>> entry : modules.entrySet()) {
                    JSONArray courses = new JSONArray();
                    for (Store.Course course : entry.getValue()) {
                        JSONObject item = new JSONObject(true);
                        synchronized (store) {
                            item.put("courseId", course.id);
                            item.put("courseName", course.name);
                            item.put("courseCoverUrl", server.getAddress() + "image/course/" + course.id + ".png");
                            item.put("courseDesc", course.desc);
                            item.put("courseType", course.type);
                            item.put("coinNum", course.coinNum);
                            item.put("isBuy", store.ownsCourse(request.userId(), course.id) ? 1 : 0);
                            item.put("videoPlayShowTimes", course.shows);
                        }
                        courses.add(item);
                    }
                    // moduleType: the home's AR courses in a grid (2), its video courses in a strip (1), a template's in lists (3)
                    JSONObject module = new JSONObject(true);
                    module.put("moduleId", items.size() + 1);
                    module.put("moduleName", entry.getKey());
                    module.put("moduleType", templateId != 0 ? 3 : entry.getValue().get(0).type == 1 ? 2 : 1);
                    module.put("arCourseModuleInfoDetailVoList", courses);
                    items.add(module);
                }
                return ok(page(items, request));
            }
        });
        routes.put("/core/course/info", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                if (course == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                Store.User user = store.user(request.userId());
                JSONObject body = new JSONObject(true);
                body.put("courseId", course.id);
                body.put("courseName", course.name);
                body.put("coinNum", course.coinNum);
                body.put("discountCoinNum", course.discountCoinNum);
                body.put("isBuy", user != null && store.ownsCourse(user.id, course.id) ? 1 : 0);
                synchronized (store) {
                    body.put("isBindUser", user != null && user.mobile != null && user.mobile.length() > 0 ? 1 : 0);
                }
                return ok(body);
            }
        });
        routes.put("/core/course/my", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                if (store.user(userId) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (Store.Course course : store.ownedCourses(userId, RestApi.toInt(request.query.get("type"), 0))) {
                    items.add(courseJson(course, userId));
                }
                return ok(page(items, request));
            }
        });
        routes.put("/core/course/params", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Map<Integer, String> grades = new LinkedHashMap<Integer, String>();
                Map<Integer, String> subjects = new LinkedHashMap<Integer, String>();
                Map<Integer, String> versions = new LinkedHashMap<Integer, String>();
                for (Store.Course course : store.courses(1)) {
                    grades.put(course.gradeId, name(GRADES, course.gradeId));
                    subjects.put(course.subjectId, name(SUBJECTS, course.subjectId));
                    versions.put(course.versionId, name(VERSIONS, course.versionId));
                }
                JSONObject body = new JSONObject(true);
                body.put("gradeList", idNames(grades));
                body.put("subjectList", idNames(subjects));
                body.put("versionList", idNames(versions));
                return ok(body);
            }
        });
        routes.put("/core/course/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int grade = RestApi.toInt(request.query.get("gradeId"), 0);
                int subject = RestApi.toInt(request.query.get("subjectId"), 0);
                int version = RestApi.toInt(request.query.get("versionId"), 0);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (Store.Course course : store.courses(1)) {
                    if ((grade == 0 || course.gradeId == grade) && (subject == 0 || course.subjectId == subject)
                            && (version == 0 || course.versionId == version)) {
                        items.add(courseJson(course, request.userId()));
                    }
                }
                return ok(page(items, request));
            }
        });
        routes.put("/core/course/add", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (course == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                synchronized (store) {
                    course.subscribers.add(user.id);
                }
                return ok("");
            }
        });
        // the AR courses the user neither owns nor follows
        routes.put("/core/course/recommend", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                JSONArray body = new JSONArray();
                for (Store.Course course : store.courses(1)) {
                    boolean follows;
                    synchronized (store) {
                        follows = course.subscribers.contains(userId);
                    }
                    if (!follows && !store.ownsCourse(userId, course.id)) {
                        body.add(courseJson(course, userId));
                    }
                }
                return ok(body);
            }
        });
        // actionType 2 (opened) of an AR resource (objectType 2) or a book (4) marks it as read
        routes.put("/core/course/unit/behavior", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                Store.Unit unit = unit(course, RestApi.toInt(request.query.get("unitId"), -1));
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (unit == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                if (RestApi.toInt(request.query.get("actionType"), 0) == 2) {
                    store.markOpened(request.userId(), course.id, unit.id, RestApi.toInt(request.query.get("objectType"), 0),
                            request.query.get("objectId"));
                }
                return ok("");
            }
        });
        routes.put("/core/course/unit/detail", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                Store.Unit unit = unit(course, RestApi.toInt(request.query.get("unitId"), -1));
                if (unit == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                int userId = request.userId();
                JSONArray resources = new JSONArray();
                synchronized (store) {
                    for (Map.Entry<Integer, String> resource : unit.resources.entrySet()) {
                        JSONObject item = new JSONObject(true);
                        item.put("resourceId", resource.getKey());
                        item.put("name", resource.getValue());
                        item.put("imageUrl", "");
                        item.put("openType", 1);
                        item.put("updateDate", "");
                        item.put("isRead", store.wasOpened(userId, course.id, unit.id, 2, String.valueOf(resource.getKey())) ? 1 : 0);
                        resources.add(item);
                    }
                }
                JSONObject body = new JSONObject(true);
                body.put("isFree", unitOpen(userId, course, unit) ? 1 : 0);
                body.put("examId", unit.examId);
                body.put("resourceList", resources);
                body.put("bookList", unitBooks(unit));
                return ok(body);
            }
        });
        // the books of each unit; isFree 1 where the user may read them (a free unit or an owned course)
        routes.put("/core/course/extend/reading", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                if (course == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONArray body = new JSONArray();
                for (Store.Unit unit : course.units) {
                    JSONObject item = new JSONObject(true);
                    item.put("name", unit.name);
                    item.put("isFree", unitOpen(request.userId(), course, unit) ? 1 : 0);
                    item.put("books", unitBooks(unit));
                    body.add(item);
                }
                return ok(body);
            }
        });
        videoRoutes(routes);
    }

    private static Store.Unit unit(Store.Course course, int unitId) {
        if (course != null) {
            for (Store.Unit unit : course.units) {
                if (unit.id == unitId) {
                    return unit;
                }
            }
        }
        return null;
    }

    private boolean unitOpen(int userId, Store.Course course, Store.Unit unit) {
        return unit.free || store.ownsCourse(userId, course.id);
    }

    private JSONArray unitBooks(Store.Unit unit) {
        JSONArray books = new JSONArray();
        for (String guid : unit.bookGuids) {
            Store.Book book = store.book(guid);
            if (book != null) {
                JSONObject item = new JSONObject(true);
                item.put("bookGuid", book.guid);
                item.put("bookName", book.name);
                item.put("bookIconUrl", server.getAddress() + "image/cover/" + book.guid + ".png");
                books.add(item);
            }
        }
        return books;
    }

    private static JSONArray idNames(Map<Integer, String> names) {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            JSONObject item = new JSONObject(true);
            item.put("id", entry.getKey());
            item.put("name", entry.getValue());
            list.add(item);
        }
        return list;
    }

    JSONObject courseJson(Store.Course course, int userId) {
        JSONObject item = new JSONObject(true);
        synchronized (store) {
            item.put("courseId", course.id);
            item.put("courseName", course.name);
            item.put("courseImageUrl", server.getAddress() + "image/course/" + course.id + ".png");
            item.put("courseType", course.type);
            item.put("status", 1);
            item.put("coinNum", course.coinNum);
            item.put("isBuy", store.ownsCourse(userId, course.id) ? 1 : 0);
            item.put("isSubscribed", course.subscribers.contains(userId) ? 1 : 0);
            item.put("partNum", course.lessons.size());
            item.put("unitNum", course.units.size());
            int bookNum = 0;
            for (Store.Unit unit : course.units) {
                bookNum += unit.bookGuids.size();
            }
            item.put("bookNum", bookNum);
            item.put("personNum", course.subscribers.size());
        }
        return item;
    }

    private JSONObject lessonJson(Store.Course course, Store.Lesson lesson, int userId, boolean withAddress) {
        JSONObject item = new JSONObject(true);
        synchronized (store) {
            item.put("courseDetailId", lesson.id);
            item.put("videoName", lesson.name);
            item.put("videoUrl", withAddress ? server.getAddress() + lesson.videoFile : "");
            item.put("videoCoverUrl", "");
            item.put("videoPrice", lesson.price);
            item.put("isFree", lesson.free ? 1 : 0);
            item.put("isBuy", store.ownsLesson(userId, course, lesson) ? 1 : 0);
            int[] watched = lesson.watched.get(userId);
            item.put("playTime", watched == null ? 0 : watched[0]);
            item.put("progress", watched == null ? 0 : watched[1]);
        }
        return item;
    }

    /** The video course and lesson of the query's courseId / courseDetailId, or null. */
    private Store.Lesson lesson(Store.Course course, BackendServer.Request request) {
        int id = RestApi.toInt(request.query.get("courseDetailId"), -1);
        if (course != null) {
            for (Store.Lesson lesson : course.lessons) {
                if (lesson.id == id) {
                    return lesson;
                }
            }
        }
        return null;
    }

    private void videoRoutes(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/course/video/detail", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                if (course == null || course.type != 2) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                int userId = request.userId();
                Store.User user = store.user(userId);
                JSONArray lessons = new JSONArray();
                for (Store.Lesson lesson : course.lessons) {
                    lessons.add(lessonJson(course, lesson, userId, false));
                }
                JSONObject body = new JSONObject(true);
                synchronized (store) {
                    body.put("courseId", course.id);
                    body.put("courseName", course.name);
                    body.put("courseCoverUrl", server.getAddress() + "image/course/" + course.id + ".png");
                    body.put("courseDesc", course.desc);
                    body.put("purchaseType", course.purchaseType);
                    body.put("isBuy", store.ownsCourse(userId, course.id) ? 1 : 0);
                    body.put("isAdd", store.ownsCourse(userId, course.id) ? 1 : 0);
                    body.put("coursePrice", store.coursePrice(user, course));
                    body.put("originalPrice", course.coinNum);
                    body.put("videoPlayShowTimes", course.shows);
                }
                body.put("videoList", lessons);
                return ok(body);
            }
        });
        routes.put("/core/course/video/add", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int result = store.addFreeCourse(request.userId(), RestApi.toInt(request.query.get("courseId"), -1));
                return result == 0 ? ok("") : error(result, "不能添加该课程");
            }
        });
        routes.put("/core/course/video/buy", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int result = store.buyCourseItem(request.userId(), RestApi.toInt(request.query.get("itemId"), -1),
                        RestApi.toInt(request.query.get("itemType"), 0));
                if (result == Store.NOT_ENOUGH_MXZ) {
                    return error(result, "美学值不足");
                }
                return result == 0 ? ok("") : error(result, "购买失败");
            }
        });
        routes.put("/core/course/video/play", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                Store.Lesson lesson = lesson(course, request);
                if (lesson == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                int userId = request.userId();
                if (!store.ownsLesson(userId, course, lesson)) {
                    return error(Store.COURSE_NOT_ALLOWED, "请先购买");
                }
                return ok(lessonJson(course, lesson, userId, true));
            }
        });
        routes.put("/core/course/video/show", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                if (lesson(course, request) == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                synchronized (store) {
                    course.shows++;
                }
                return ok("");
            }
        });
        routes.put("/core/course/video/playtime", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                Store.Lesson lesson = lesson(course, request);
                if (store.user(request.userId()) == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                if (lesson == null) {
                    return error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                synchronized (store) {
                    lesson.watched.put(request.userId(), new int[]{RestApi.toInt(request.query.get("playTime"), 0),
                            RestApi.toInt(request.query.get("progress"), 0)});
                }
                return ok("");
            }
        });
        routes.put("/user/info/new", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                boolean vip = store.isVip(user);
                boolean bought = store.boughtVip(user.id);
                boolean present = !store.tookVipTrial(user.id);
                JSONObject body = new JSONObject(true);
                synchronized (store) {
                    body.put("userId", user.id);
                    body.put("userMXZ", user.mxz);
                    body.put("userMXB", user.coins);
                    // the membership as UserVipManager keeps it: dates "yyyy-MM-dd HH:mm:ss", whole days left
                    body.put("vipFlag", vip ? 1 : 0);
                    body.put("startDate", user.vipSince == 0 ? "" : dateTime(user.vipSince));
                    body.put("endDate", user.vipUntil == 0 ? "" : dateTime(user.vipUntil));
                    body.put("vipEndDays", vip ? (int) ((user.vipUntil - System.currentTimeMillis() + Store.DAY - 1) / Store.DAY) : 0);
                }
                // the free trial (core/vip/receive) waits until taken
                body.put("hasPresent", present ? 1 : 0);
                body.put("presentDays", present ? Store.TRIAL_DAYS : 0);
                body.put("isRechargeVip", bought ? 1 : 0);
                body.put("firstVipDiscountText", bought ? "" : "首次开通享优惠");
                return ok(body);
            }
        });
        routes.put("/core/course/video/conditions", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONObject body = new JSONObject(true);
                body.put("gradeTypeList", conditions(GRADE_TYPES));
                body.put("courseTypeList", conditions(COURSE_TYPES));
                return ok(body);
            }
        });
        // courseType 1 sold, 2 free (the course's purchaseType); gradeType 1 preschool (no grade), 2 school
        routes.put("/core/course/video/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int gradeType = RestApi.toInt(request.query.get("gradeType"), 0);
                int courseType = RestApi.toInt(request.query.get("courseType"), 0);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (Store.Course course : store.courses(2)) {
                    boolean gradeMatches = gradeType == 0 || (gradeType == 1) == (course.gradeId == 0);
                    if (gradeMatches && (courseType == 0 || course.purchaseType == courseType)) {
                        JSONObject item = new JSONObject(true);
                        synchronized (store) {
                            item.put("courseId", course.id);
                            item.put("courseName", course.name);
                            item.put("courseCoverUrl", server.getAddress() + "image/course/" + course.id + ".png");
                            item.put("videoPlayShowTimes", course.shows);
                        }
                        items.add(item);
                    }
                }
                return ok(page(items, request));
            }
        });
    }

    private static JSONArray conditions(String[] names) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            JSONObject item = new JSONObject(true);
            item.put("name", names[i]);
            item.put("type", i);
            list.add(item);
        }
        return list;
    }
}
