// Stand-in for the app's backend servers: the AR course study calls (a course's units, course feedback).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The paths of constant.URLS' AR_COURSE_UNIT and AR_COURSE_FEEDBACK. The caller is the user of the "mxr-key" header. A
 * unit is open (status 1) when it is free or the caller owns its course (bought or activated); otherwise it is locked.
 */
class CourseStudyApi {

    private final Store store;

    CourseStudyApi(Store store) {
        this.store = store;
    }

    private static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/core/course/unit", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Course course = store.course(toInt(request.query.get("courseId"), -1));
                if (course == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                boolean owned = store.ownsCourse(request.userId(), course.id);
                int size = Math.max(1, toInt(request.query.get("pageSize"), 20));
                int page = Math.max(1, toInt(request.query.get("pageNo"), 1));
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
    }
}
