package com.syviria.dreambook.fragment;

import com.syviria.dreambook.activity.PKExamActivity;
import com.syviria.dreambook.model.Question;

import java.util.List;

/** One question page of a PK match: the quiz page, answered against PKExamActivity's questions. */
public class PKExamFragment extends ExamFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(boolean isRight);
    }

    private OnItemSelectedListener onItemSelectedListener;

    public static PKExamFragment newInstance(int position) {
        return withPosition(new PKExamFragment(), position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected List<Question> getQuestions() {
        return ((PKExamActivity) getActivity()).getQuestions();
    }

    /** As PKExamActivity.onItemSelected: a tap after the countdown has reached 0 is refused, the answer left unchosen. */
    @Override
    protected boolean canAnswer() {
        return ((PKExamActivity) getActivity()).getSurplusTime() != 0;
    }

    @Override
    protected void onChecked(boolean isRight) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(isRight);
        }
    }
}
