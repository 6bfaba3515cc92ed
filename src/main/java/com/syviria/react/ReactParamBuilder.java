package com.syviria.react;

import com.google.gson.Gson;
import com.syviria.dreambook.model.ExamTest;
import com.syviria.dreambook.model.PKExamTest;
import com.syviria.dreambook.model.PassThrough;
import com.syviria.dreambook.model.RandomOpponent;
import com.syviria.react.model.PkResult;

/**
 * The ".react_param" of the result screen: the finished quiz's submitted result, its questions
 * and the player, as the JSON the result screen reads back into a PkResult.
 */
public class ReactParamBuilder {

    public static String build(ExamTest examTest, PassThrough passThrough, String userIcon, int userId, String userName) {
        RandomOpponent mine = new RandomOpponent();
        mine.setUserId(String.valueOf(userId));
        mine.setUserName(userName);
        mine.setUserIcon(userIcon);
        return new Gson().toJson(new PkResult(passThrough, examTest, mine));
    }

    /** A PK round: its question set (id, accuracy, questions) stands as the result's question set. */
    public static String build(PKExamTest pkExamTest, PassThrough passThrough, String userIcon, int userId, String userName) {
        ExamTest examTest = new ExamTest();
        examTest.setQaId(pkExamTest.getQaId());
        examTest.setAccuracy(pkExamTest.getAccuracy());
        examTest.setQuestionList(pkExamTest.getQuestionList());
        return build(examTest, passThrough, userIcon, userId, userName);
    }
}
