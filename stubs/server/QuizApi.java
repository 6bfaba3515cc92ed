// Stand-in for the app's backend servers: the quiz services (exams, committed answers, brain-war home).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The paths of constant.URLS' EXAM, COMMITE_ANSWER, BRAIN_HOME_BANNER, BRAIN_HOME_CAT, BRAIN_SEARCH_RESULT,
 * GET_KNOWLEDGE_TREE_INFO, GET_RANK_INFO and BRAIN_METAL_LIST, QaListActivity's category list, and QAApi's (challenge props, medals, ranking). The caller is the user of
 * the "mxr-key" header. The answers are scored here from the answer ids sent, not from what the app reports.
 */
class QuizApi {

    private final Store store;

    QuizApi(Store store) {
        this.store = store;
    }

    private static JSONObject content(String word) {
        JSONObject content = new JSONObject(true);
        content.put("word", word);
        content.put("pic", "");
        return content;
    }

    /** The quiz's questions with their answers, as the app's Question.parseItem reads them. */
    private static JSONArray questions(Store.Quiz quiz) {
        JSONArray questions = new JSONArray();
        for (Store.QuizQuestion question : quiz.questions) {
            JSONObject item = new JSONObject(true);
            item.put("questionId", question.id);
            item.put("questionContent", content(question.word));
            item.put("analysis", question.analysis);
            item.put("answerType", 0);
            JSONArray answers = new JSONArray();
            for (Map.Entry<Integer, String> entry : question.answers.entrySet()) {
                JSONObject answer = new JSONObject(true);
                answer.put("answerId", entry.getKey());
                answer.put("correct", question.correct.contains(entry.getKey()) ? 1 : 0);
                answer.put("answerContent", content(entry.getValue()));
                answers.add(answer);
            }
            item.put("answer", answers);
            questions.add(item);
        }
        return questions;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/qa/exam/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.Quiz quiz;
                try {
                    quiz = store.quiz(Integer.parseInt(request.query.get("")));
                } catch (NumberFormatException e) {
                    quiz = null;
                }
                if (quiz == null) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                JSONObject body = new JSONObject(true);
                synchronized (store) {
                    body.put("qaId", quiz.id);
                    body.put("name", quiz.name);
                    body.put("userNum", quiz.best.size());
                    body.put("isPartIn", quiz.best.containsKey(request.userId()) ? 1 : 0);
                    body.put("questionList", questions(quiz));
                }
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/qa/answer/commit", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                Store.User user = store.user(userId);
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                int qaId = request.body.getIntValue("qaInfoId");
                Map<Integer, Set<Integer>> chosen = new HashMap<Integer, Set<Integer>>();
                JSONArray detail = request.body.getJSONArray("questionDetail");
                for (int i = 0; detail != null && i < detail.size(); i++) {
                    JSONObject item = detail.getJSONObject(i);
                    Set<Integer> ids = new HashSet<Integer>();
                    JSONArray answerIds = item.getJSONArray("answerIds");
                    for (int j = 0; answerIds != null && j < answerIds.size(); j++) {
                        ids.add(answerIds.getInteger(j));
                    }
                    chosen.put(item.getIntValue("questionId"), ids);
                }
                String rival = request.body.getString("matchUserId");
                int rivalBest = -1;
                if (rival != null && rival.length() > 0) {
                    try {
                        rivalBest = store.bestAccuracy(Integer.parseInt(rival), qaId);
                    } catch (NumberFormatException e) {
                        rivalBest = -1;
                    }
                }
                int accuracy = store.commitQuiz(userId, qaId, chosen);
                if (accuracy < 0) {
                    return BackendServer.Reply.error(RestApi.NOT_FOUND, RestApi.NOT_FOUND_MSG);
                }
                // a PK match (it names the opponent): scored against the opponent's best
                if (rivalBest >= 0) {
                    store.recordBrainMatch(userId, Integer.compare(accuracy, rivalBest));
                }
                JSONObject body = new JSONObject(true);
                body.put("currentRankingSort", store.quizRank(userId, qaId));
                body.put("surpassPersons", store.quizSurpassed(userId, qaId));
                body.put("isNeedMxbAnalysis", 0);
                body.put("isNeedMxbAnalysisNum", 0);
                JSONArray rankings = new JSONArray();
                synchronized (store) {
                    for (Map.Entry<Integer, Integer> entry : store.quiz(qaId).best.entrySet()) {
                        Store.User ranked = store.user(entry.getKey());
                        JSONObject ranking = new JSONObject(true);
                        ranking.put("qaId", qaId);
                        ranking.put("userId", entry.getKey());
                        ranking.put("userName", ranked == null ? "" : ranked.nickName);
                        ranking.put("accuracy", entry.getValue());
                        rankings.add(ranking);
                    }
                }
                body.put("qaRankings", rankings);
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/qa/brain/banner", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User user = store.user(request.userId());
                if (user == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                int[] record = store.brainRecord(user.id);
                JSONObject body = new JSONObject(true);
                body.put("userId", user.id);
                synchronized (store) {
                    body.put("userName", user.nickName);
                }
                body.put("win", record[0]);
                body.put("draw", record[1]);
                body.put("lose", record[2]);
                body.put("medalCount", store.heldMedals(user.id));
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/qa/brain/category", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray body = new JSONArray();
                for (Store.BrainCategory category : store.brainCategories()) {
                    JSONObject item = new JSONObject(true);
                    item.put("classifyId", category.id);
                    item.put("name", category.name);
                    item.put("pic", category.pic);
                    body.add(item);
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // QaListActivity: the quizzes of the category "classifyId"
        routes.put("/qa/brain/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int classifyId = RestApi.toInt(request.query.get("classifyId"), 0);
                JSONArray body = new JSONArray();
                synchronized (store) {
                    for (Store.Quiz quiz : store.quizzes()) {
                        if (quiz.categoryId == classifyId) {
                            JSONObject item = new JSONObject(true);
                            item.put("qaId", quiz.id);
                            item.put("name", quiz.name);
                            body.add(item);
                        }
                    }
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // a random match: the first quiz that another user has played, that user's best attempt to beat
        routes.put("/qa/brain/search", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int userId = request.userId();
                if (store.user(userId) == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                synchronized (store) {
                    for (Store.Quiz quiz : store.quizzes()) {
                        for (Map.Entry<Integer, Integer> entry : quiz.best.entrySet()) {
                            Store.User opponent = store.user(entry.getKey());
                            if (entry.getKey() == userId || opponent == null || quiz.questions.isEmpty()) {
                                continue;
                            }
                            JSONObject rival = new JSONObject(true);
                            rival.put("userId", String.valueOf(opponent.id));
                            rival.put("userName", opponent.nickName);
                            rival.put("userIcon", "");
                            rival.put("accuracy", entry.getValue());
                            rival.put("qaId", quiz.id);
                            JSONArray answered = new JSONArray();
                            Map<Integer, Boolean> answers = quiz.bestAnswers.get(opponent.id);
                            for (Store.QuizQuestion question : quiz.questions) {
                                JSONObject item = new JSONObject(true);
                                item.put("questionId", String.valueOf(question.id));
                                item.put("isRight", answers != null && Boolean.TRUE.equals(answers.get(question.id)) ? 1 : 0);
                                answered.add(item);
                            }
                            rival.put("questionModelList", answered);
                            JSONObject body = new JSONObject(true);
                            body.put("qaId", quiz.id);
                            body.put("questionList", questions(quiz));
                            body.put("randomOpponentResult", rival);
                            return BackendServer.Reply.ok(body);
                        }
                    }
                }
                return BackendServer.Reply.error(RestApi.NOT_FOUND, "no opponent");
            }
        });
        // the knowledge tree: a section opens once the one before it is passed (SECTION_PASS)
        routes.put("/qa/knowledge/tree", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                String uid = request.query.get("uid");
                int userId;
                try {
                    userId = Integer.parseInt(Cryption.decryption(uid == null ? "" : uid.replace(' ', '+')).trim());
                } catch (NumberFormatException e) {
                    userId = 0;
                }
                if (store.user(userId) == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                JSONArray body = new JSONArray();
                JSONObject chapter = null;
                Store.KnowledgeSection previous = null;
                for (Store.KnowledgeSection section : store.knowledgeSections(request.query.get("bookGuid"))) {
                    if (chapter == null || !section.chapter.equals(chapter.getString("subjectChapterName"))) {
                        chapter = new JSONObject(true);
                        chapter.put("subjectChapterName", section.chapter);
                        chapter.put("subjectSectionInfos", new JSONArray());
                        body.add(chapter);
                    }
                    int best = store.bestAccuracy(userId, section.quizId);
                    boolean open = previous == null || store.bestAccuracy(userId, previous.quizId) >= Store.SECTION_PASS;
                    JSONObject item = new JSONObject(true);
                    item.put("subjectBookId", 0);
                    item.put("subjectChapterId", body.size());
                    item.put("subjectSectionId", section.id);
                    item.put("subjectSectionName", section.name);
                    item.put("lockStatus", open ? 1 : 0);
                    item.put("questionLockStatus", open ? 1 : 0);
                    item.put("finalLockStatus", open ? 1 : 0);
                    item.put("lockValue", previous == null ? "" : previous.name);
                    item.put("correctRate", Math.max(0, best) / 100.0);
                    chapter.getJSONArray("subjectSectionInfos").add(item);
                    previous = section;
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // the users of the book's tree by sections passed (their level), most first
        routes.put("/qa/rank/info/", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                java.util.List<Store.KnowledgeSection> sections = store.knowledgeSections(request.query.get(""));
                java.util.List<JSONObject> ranks = new java.util.ArrayList<JSONObject>();
                synchronized (store) {
                    Set<Integer> users = new java.util.LinkedHashSet<Integer>();
                    for (Store.KnowledgeSection section : sections) {
                        Store.Quiz quiz = store.quiz(section.quizId);
                        if (quiz != null) {
                            users.addAll(quiz.best.keySet());
                        }
                    }
                    for (int userId : users) {
                        int passed = 0;
                        for (Store.KnowledgeSection section : sections) {
                            if (store.bestAccuracy(userId, section.quizId) >= Store.SECTION_PASS) {
                                passed++;
                            }
                        }
                        Store.User user = store.user(userId);
                        JSONObject rank = new JSONObject(true);
                        rank.put("userId", userId);
                        rank.put("userName", user == null ? "" : user.nickName);
                        rank.put("userIcon", "");
                        rank.put("userLevel", passed);
                        rank.put("finishRate", passed * 100 / sections.size() + "%");
                        ranks.add(rank);
                    }
                }
                java.util.Collections.sort(ranks, new java.util.Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return b.getIntValue("userLevel") - a.getIntValue("userLevel");
                    }
                });
                return BackendServer.Reply.ok(new JSONArray(new java.util.ArrayList<Object>(ranks)));
            }
        });
        challengeRoutes(routes);
    }

    /** The challenge prop shop, the medals (brain war's BRAIN_METAL_LIST and QAApi's medal wall) and the challenge ranking. */
    private void challengeRoutes(Map<String, BackendServer.Handler> routes) {
        routes.put("/qa/challenge/props", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                java.util.List<Store.Prop> props = store.props();
                int size = Math.max(1, RestApi.toInt(request.query.get("pageSize"), 20));
                int from = Math.min(props.size(), (Math.max(1, RestApi.toInt(request.query.get("pageIndex"), 1)) - 1) * size);
                JSONArray body = new JSONArray();
                for (Store.Prop prop : props.subList(from, Math.min(props.size(), from + size))) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", prop.id);
                    item.put("type", prop.type);
                    item.put("num", prop.num);
                    item.put("coinNum", prop.coinNum);
                    body.add(item);
                }
                return BackendServer.Reply.ok(body);
            }
        });
        // {coinNum, propId}: paid from the 美学值 at the prop's own price
        routes.put("/qa/challenge/prop/buy", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                int result = store.buyProp(request.userId(), request.body.getIntValue("propId"));
                if (result == Store.NOT_ENOUGH_MXZ) {
                    return BackendServer.Reply.error(result, "美学值不足");
                }
                if (result == Store.NOTHING_TO_BUY) {
                    return BackendServer.Reply.error(result, "道具不存在");
                }
                return result == 0 ? BackendServer.Reply.ok(null) : BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
            }
        });
        routes.put("/qa/brain/medal/list", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                JSONArray medals = new JSONArray();
                for (Store.Medal medal : store.medals()) {
                    JSONObject item = new JSONObject(true);
                    item.put("classifyId", medal.id);
                    item.put("isHold", store.medalStars(request.userId(), medal) > 0 ? 1 : 0);
                    item.put("qaMedalConditionId", medal.type);
                    item.put("skipToQaClassifyId", medal.categoryId);
                    item.put("name", medal.name);
                    item.put("iconActive", "");
                    item.put("iconInactive", "");
                    item.put("qaMedalConditionDesc", medal.desc + medal.stars[0] + "次");
                    medals.add(item);
                }
                JSONObject body = new JSONObject(true);
                body.put("medalVos", medals);
                return BackendServer.Reply.ok(body);
            }
        });
        routes.put("/qa/medals", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                if (store.user(request.userId()) == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                JSONArray medals = new JSONArray();
                int[] byStars = new int[4];
                for (Store.Medal medal : store.medals()) {
                    int stars = store.medalStars(request.userId(), medal);
                    byStars[stars]++;
                    JSONObject item = new JSONObject(true);
                    item.put("id", medal.id);
                    item.put("name", medal.name);
                    item.put("medalDesc", medal.desc);
                    item.put("type", medal.type);
                    item.put("finishTimes", store.medalProgress(request.userId(), medal));
                    item.put("starNum", stars);
                    item.put("starOneCount", medal.stars[0]);
                    item.put("starTwoCount", medal.stars[1]);
                    item.put("starThreeCount", medal.stars[2]);
                    item.put("iconActive", "");
                    item.put("iconInactive", "");
                    medals.add(item);
                }
                JSONObject body = new JSONObject(true);
                body.put("qaMedalList", medals);
                body.put("activeMedalNum", medals.size() - byStars[0]);
                body.put("medalNum", medals.size());
                body.put("activeStarOneNum", byStars[1]);
                body.put("activeStarTwoNum", byStars[2]);
                body.put("activeStarThreeNum", byStars[3]);
                return BackendServer.Reply.ok(body);
            }
        });
        // the players by their longest run of right answers, with the caller's own place
        routes.put("/qa/challenge/ranking", new BackendServer.Handler() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                Store.User me = store.user(request.userId());
                if (me == null) {
                    return BackendServer.Reply.error(RestApi.NOT_SIGNED_IN, "not signed in");
                }
                java.util.List<Store.User> players = store.quizPlayers();
                final Map<Integer, Integer> runs = new HashMap<Integer, Integer>();
                for (Store.User player : players) {
                    runs.put(player.id, store.longestRightRun(player.id));
                }
                java.util.Collections.sort(players, new java.util.Comparator<Store.User>() {
                    public int compare(Store.User a, Store.User b) {
                        return runs.get(b.id) - runs.get(a.id);
                    }
                });
                JSONArray list = new JSONArray();
                int myPlace = 0;
                for (int i = 0; i < players.size(); i++) {
                    Store.User player = players.get(i);
                    JSONObject item = new JSONObject(true);
                    item.put("userId", player.id);
                    item.put("userName", player.nickName);
                    item.put("userLogo", player.icon);
                    item.put("userRanking", i + 1);
                    item.put("continuousCorrectNum", runs.get(player.id));
                    list.add(item);
                    myPlace = player.id == me.id ? i + 1 : myPlace;
                }
                JSONObject body = new JSONObject(true);
                body.put("userLogo", me.icon);
                body.put("userRanking", myPlace);
                body.put("continuousCorrectNum", store.longestRightRun(me.id));
                body.put("qaChallengeRankingInfoList", list);
                return BackendServer.Reply.ok(body);
            }
        });
    }
}
