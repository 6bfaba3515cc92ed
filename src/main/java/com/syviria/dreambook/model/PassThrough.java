/*
 * Holds the server's reply to a quiz submission. parseItem copies the ranking position, the number
 * of people surpassed, the two answer-analysis fields and the ranking list from the JSON into a
 * new object, and the getters read them back. questionArray is not read from the JSON; it gets a
 * value only through setQuestionArray.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 答题闯关结果: 本次排名、超过的人数、是否需要花梦想币看解析、排行榜和本次的题目
 */
public class PassThrough implements Serializable {
    private static final long serialVersionUID = 1L;

    private int currentRankingSort;
    private int surpassPersons;
    /**
     * 1: 看答案解析需要梦想币
     */
    private int isNeedMxbAnalysis;
    private int isNeedMxbAnalysisNum;
    private List<QaRanking> qaRankings;
    private List<Question> questionArray;

    /**
     * 提交答案接口的回应
     */
    public static PassThrough parseItem(JSONObject json) {
        // A null reply yields null rather than an empty result, so callers must check the return
        // value.
        if (json == null) {
            return null;
        }
        PassThrough item = new PassThrough();
        // optInt returns 0 when a key is missing or not numeric, so an incomplete reply gives
        // zeros instead of throwing.
        item.currentRankingSort = json.optInt("currentRankingSort");
        item.surpassPersons = json.optInt("surpassPersons");
        item.isNeedMxbAnalysis = json.optInt("isNeedMxbAnalysis");
        item.isNeedMxbAnalysisNum = json.optInt("isNeedMxbAnalysisNum");
        // The ranking list comes from the "qaRankings" key through QaRanking.parseList.
        item.qaRankings = QaRanking.parseList(json, "qaRankings");
        return item;
    }

    public int getCurrentRankingSort() {
        return currentRankingSort;
    }

    public int getSurpassPersons() {
        return surpassPersons;
    }

    public int getIsNeedMxbAnalysis() {
        return isNeedMxbAnalysis;
    }

    public int getIsNeedMxbAnalysisNum() {
        return isNeedMxbAnalysisNum;
    }

    public List<QaRanking> getQaRankings() {
        return qaRankings;
    }

    public void setQuestionArray(List<Question> questionArray) {
        this.questionArray = questionArray;
    }
}
