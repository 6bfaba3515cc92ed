/*
 * Holds one practice question and its option texts. mRightId and mSelectId are option indexes,
 * with -1 meaning none. isAnswerRight compares the two.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识练习的一道题: 题型(0 文字选项一列, 1 图片选项两列)、题目、选项、正确选项和用户选的选项(-1 未选)
 */
public class Test {
    private int mType;
    private String mQuestion;
    private List<String> mOptions = new ArrayList<String>();
    private int mRightId = -1;
    private int mSelectId = -1;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public void setOptions(List<String> options) {
        mOptions = options;
    }

    public int getRightId() {
        return mRightId;
    }

    public void setRightId(int rightId) {
        mRightId = rightId;
    }

    public int getSelectId() {
        return mSelectId;
    }

    public void setSelectId(int selectId) {
        mSelectId = selectId;
    }

    /**
     * 选了且选对了
     */
    public boolean isAnswerRight() {
        // Checking -1 first means an unanswered question never counts as right, even when no right
        // option is set: selectId 2 with rightId 2 gives true, and -1 with -1 gives false.
        return mSelectId != -1 && mSelectId == mRightId;
    }
}
