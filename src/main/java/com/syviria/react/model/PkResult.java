package com.syviria.react.model;

import com.syviria.dreambook.model.ExamTest;
import com.syviria.dreambook.model.PassThrough;
import com.syviria.dreambook.model.RandomOpponent;

/**
 * The answer of a finished PK round (read with Gson): the submitted result, the question set
 * played and the player's own result.
 */
public class PkResult {

    private PassThrough submitResult;
    private ExamTest pkQuestionLibModel;
    private RandomOpponent mineResult;

    public PkResult(PassThrough submitResult, ExamTest pkQuestionLibModel, RandomOpponent mineResult) {
        this.submitResult = submitResult;
        this.pkQuestionLibModel = pkQuestionLibModel;
        this.mineResult = mineResult;
    }

    public PassThrough getSubmitResult() {
        return submitResult;
    }

    public ExamTest getPkQuestionLibModel() {
        return pkQuestionLibModel;
    }

    public RandomOpponent getMineResult() {
        return mineResult;
    }
}
