/*
 * Serializable PK quiz result built from JSON by parseItem. Afterwards only the accuracy can
 * change, through setAccuracy.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PK 答题: 题目集合 id、题目、我的正确率和随机匹配到的对手(randomOpponentResult)
 */
public class PKExamTest implements Serializable {
    private static final long serialVersionUID = 1L;

    private int qaId;
    private int accuracy;
    private List<Question> questionList = new ArrayList<Question>();
    private RandomOpponent randomOpponentResult;

    /**
     * 匹配接口的回应; json 为 null 时返回 null
     */
    public static PKExamTest parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        PKExamTest test = new PKExamTest();
        // optInt yields 0 for a missing or unparseable key, so an absent id or accuracy reads as
        // 0.
        test.qaId = json.optInt("qaId");
        test.accuracy = json.optInt("accuracy");
        JSONArray array = json.optJSONArray("questionList");
        // A missing or non-array questionList leaves the list empty rather than null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Question question = Question.parseItem(array.optJSONObject(i));
                // Entries for which Question.parseItem returns null are skipped, so the list may
                // be shorter than the JSON array.
                if (question != null) {
                    test.questionList.add(question);
                }
            }
        }
        // optJSONObject returns null when the key is missing or is not an object, and that null is
        // passed on to RandomOpponent.parseItem.
        test.randomOpponentResult = RandomOpponent.parseItem(json.optJSONObject("randomOpponentResult"));
        return test;
    }

    public int getQaId() {
        return qaId;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public RandomOpponent getRandomOpponentResult() {
        return randomOpponentResult;
    }
}
