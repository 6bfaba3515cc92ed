// Stand-in for the app's backend servers: the AR course study calls (a course's units, course feedback).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The paths of constant.URLS' AR_COURSE_UNIT, AR_COURSE_FEEDBACK, AR_MY_SUCCESS, AR_STUDY_REPORT and AR_TEST (pages). The caller is the user of the "mxr-key" header. A
 * unit is open (status 1) when it is free or the caller owns its course (bought or activated); otherwise it is locked.
 */
class CourseStudyApi {

    private final Store store;

    CourseStudyApi(Store store) {
        this.store = store;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/course/unit", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(RestApi.toInt(request.query.get("courseId"), -1));
                if (course == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                boolean owned = store.ownsCourse(request.userId(), course.id);
                int size = Math.max(1, RestApi.toInt(request.query.get("pageSize"), 20));
                int page = Math.max(1, RestApi.toInt(request.query.get("pageNo"), 1));
                JSONArray list = new JSONArray();
                boolean more;
                synchronized (store) {
                    List<Store.Unit> units = course.units;
                    int from = Math.min(units.size(), (page - 1) * size);
                    for (Store.Unit unit : units.subList(from, Math.min(units.size(), from + size))) {
                        JSONObject item = new JSONObject(true);
                        item.put("courseId", course.id);
                        item.put("unitId", unit.id);
                        item.put("status", unit.free || owned ? 1 : 0);
                        item.put("name", unit.name);
                        item.put("imageUrl", "");
                        item.put("lastExamEvaluationPart1", "");
                        list.add(item);
                    }
                    more = from + size < units.size();
                }
                JSONObject body = new JSONObject(true);
                body.put("list", list);
                body.put("hasNextPage", more);
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/core/course/feedback", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String content = request.body.getString("content");
                if (content == null || content.trim().length() == 0) {
                    return BackendServer.Reply.error(RestApi.BAD_REQUEST, "no content");
                }
                store.addCourseFeedback(request.userId(), request.body.getIntValue("courseId"), request.body.getIntValue("unitId"),
                        request.body.getString("contactWay"), content);
                return BackendServer.Reply.ok(null);
            }
        });
        // ClassAchievementFragment's pages (?userId=Base64 of the encrypted id, cid / eid = the course id): what the user
        // opened of each unit (AR_MY_SUCCESS) and the best score of each unit's test (AR_STUDY_REPORT)
        routes.put("/core/course/my/success", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return coursePage(request, "cid", false);
            }
        });
        routes.put("/core/course/study/report", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return coursePage(request, "eid", true);
            }
        });
        routes.put("/h5/course/test.html", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return testPage(request);
            }
        });
    }

    /** AR_TEST's page (?userId as the pages take it, eid: the unit's test): the questions; posted, the answers scored. */
    private BackendServer.Reply testPage(BackendServer.Request request) {
        Store.User user = store.user(RestApi.pageUserId(request));
        Store.Quiz quiz = store.quiz(RestApi.toInt(request.query.get("eid"), -1));
        if (quiz == null) {
            return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", new byte[0]);
        }
        if (user == null) {
            return RestApi.html(quiz.name, "<button onclick=\"BASE.goLogin()\">登录后测验</button>");
        }
        if ("POST".equals(request.method)) {
            // the form's fields: question id = answer id, once for each answer ticked
            Map<Integer, Set<Integer>> chosen = new HashMap<Integer, Set<Integer>>();
            for (String pair : request.raw.split("&")) {
                String[] field = pair.split("=");
                if (field.length == 2) {
                    if (!chosen.containsKey(RestApi.toInt(field[0], 0))) {
                        chosen.put(RestApi.toInt(field[0], 0), new HashSet<Integer>());
                    }
                    chosen.get(RestApi.toInt(field[0], 0)).add(RestApi.toInt(field[1], 0));
                }
            }
            return RestApi.html(quiz.name, "<p>正确率 " + store.commitQuiz(user.id, quiz.id, chosen) + "%</p>");
        }
        StringBuilder form = new StringBuilder("<form method=\"post\">");
        synchronized (store) {
            for (Store.QuizQuestion question : quiz.questions) {
                form.append("<p>").append(question.word).append("</p>");
                for (Map.Entry<Integer, String> answer : question.answers.entrySet()) {
                    form.append("<label><input type=\"checkbox\" name=\"").append(question.id).append("\" value=\"")
                            .append(answer.getKey()).append("\">").append(answer.getValue()).append("</label>");
                }
            }
        }
        return RestApi.html(quiz.name, form.append("<button type=\"submit\">提交</button></form>").toString());
    }

    private BackendServer.Reply coursePage(BackendServer.Request request, String courseParam, boolean report) {
        String uid = request.query.get("userId");
        Store.User user = store.user(RestApi.toInt(uid == null ? "" : com.syviria.dreambook.util.Cryption.decryption(uid.replace(' ', '+')), -1));
        Store.Course course = store.course(RestApi.toInt(request.query.get(courseParam), -1));
        if (course == null) {
            return BackendServer.Reply.raw(404, "text/plain; charset=utf-8", new byte[0]);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(course.name).append("</title></head><body><h1>").append(course.name).append(report ? " 学习报告" : " 我的成就").append("</h1>");
        if (user == null) {
            html.append("<p>请先登录</p>");
        } else {
            html.append("<ul>");
            synchronized (store) {
                for (Store.Unit unit : course.units) {
                    html.append("<li>").append(unit.name).append(": ");
                    if (report) {
                        int best = store.bestAccuracy(user.id, unit.examId);
                        html.append(unit.examId == 0 ? "无测试" : best < 0 ? "未测试" : "正确率" + best + "%");
                    } else {
                        int opened = 0;
                        for (Integer resourceId : unit.resources.keySet()) {
                            opened += store.wasOpened(user.id, course.id, unit.id, 2, String.valueOf(resourceId)) ? 1 : 0;
                        }
                        html.append("已学 ").append(opened).append("/").append(unit.resources.size());
                    }
                    html.append("</li>");
                }
            }
            html.append("</ul>");
        }
        html.append("</body></html>");
        return BackendServer.Reply.raw(200, "text/html; charset=utf-8", html.toString().getBytes(BackendServer.UTF8));
    }
}
