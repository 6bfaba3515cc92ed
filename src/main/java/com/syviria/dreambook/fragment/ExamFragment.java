/*
 * Builds one quiz page from the host's question list and the position argument. Answer buttons are
 * added in the order of the question's answers, so child i of the answers layout stands for answer
 * i. A tap toggles the answer's chosen flag and the question's selected-index list. check then
 * colours every button, latches the page and reports through onChecked. getQuestions, canAnswer
 * and onChecked are the hooks a subclass overrides to change where questions come from, when taps
 * count and who hears the result.
 */
package com.syviria.dreambook.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.dreambook.model.Answer;
import com.syviria.dreambook.model.Question;

import java.util.List;

/**
 * One page of the quiz: the question at "position" of the host's question list, its answers as
 * buttons. A single-choice question is checked on the first tap; a multiple-choice one when the
 * confirm button is pressed, and is right when exactly the correct answers are chosen. The chosen
 * answers are marked green when correct and red when not, the correct ones are shown, and the
 * listener hears whether the question was answered right.
 */
public class ExamFragment extends Fragment {

    /**
     * Told once per page, by check; true only when the chosen answers are exactly the correct
     * ones.
     */
    public interface AnswerListener {
        void onAnswerChecked(boolean isTrue);
    }

    /**
     * Argument key written by withPosition and read in onCreateView, so pages should be made
     * through newInstance or withPosition.
     */
    private static final String KEY_POSITION = "position";
    /**
     * Resting background of an answer; a tap swaps it with COLOR_CHOSEN, and check overwrites it
     * with COLOR_RIGHT or COLOR_WRONG.
     */
    private static final int COLOR_ANSWER = Color.parseColor("#FFE3F2FD");
    private static final int COLOR_CHOSEN = Color.parseColor("#FFFFE082");
    private static final int COLOR_RIGHT = Color.parseColor("#FF81C784");
    private static final int COLOR_WRONG = Color.parseColor("#FFE57373");

    private AnswerListener answerListener;
    private LinearLayout answersLayout;
    private Button confirmButton;
    /**
     * Set by check. With the confirm button disabled there too, later taps are ignored, so each
     * page reports at most one result.
     */
    private boolean checked;

    public static ExamFragment newInstance(int position) {
        return withPosition(new ExamFragment(), position);
    }

    /**
     * Generic so that a subclass's newInstance gets its own type back; the position travels in the
     * arguments Bundle, which Android keeps when it re-creates the fragment.
     */
    protected static <T extends ExamFragment> T withPosition(T fragment, int position) {
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAnswerListener(AnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    /** The host's questions; the quiz screens keep them. */
    protected List<Question> getQuestions() {
        return ((ExamActivity) getActivity()).getQuestions();
    }

    /** Whether a tap may still choose an answer; a PK page refuses one once its question's time has run out. */
    protected boolean canAnswer() {
        return true;
    }

    protected void onChecked(boolean isRight) {
        if (answerListener != null) {
            answerListener.onAnswerChecked(isRight);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_question, container, false);
        answersLayout = (LinearLayout) view.findViewById(R.id.ll_exam_answers);
        confirmButton = (Button) view.findViewById(R.id.btn_exam_confirm);
        List<Question> questions = getQuestions();
        int position = getArguments().getInt(KEY_POSITION);
        // A null list or a position past its end leaves the page with no question text and no
        // answer buttons.
        if (questions == null || position >= questions.size()) {
            return view;
        }
        final Question question = questions.get(position);
        Question.QuestionContent content = question.getQuestionContent();
        TextView wordView = (TextView) view.findViewById(R.id.tv_exam_question);
        ImageView picView = (ImageView) view.findViewById(R.id.iv_exam_question);
        if (content != null) {
            wordView.setText(content.getWord());
            showPicture(picView, content.getPic());
        }
        List<Answer> answers = question.getAnswer();
        // Each button captures its own index; onAnswerClicked and check reach button i through
        // getChildAt(i), so the layout must hold only these buttons, in this order.
        for (int i = 0; i < answers.size(); i++) {
            final int index = i;
            Answer answer = answers.get(i);
            Button button = new Button(getActivity());
            button.setAllCaps(false);
            button.setBackgroundColor(COLOR_ANSWER);
            if (answer.getAnswerContent() != null) {
                button.setText(answer.getAnswerContent().getWord());
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 8;
            answersLayout.addView(button, lp);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswerClicked(question, index);
                }
            });
        }
        // The confirm button is shown only for multiple choice; its listener checks only when at
        // least one index is selected, so pressing it with nothing chosen does nothing.
        confirmButton.setVisibility(question.isMultiselect() ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!question.getSelectedIndexArray().isEmpty()) {
                    check(question);
                }
            }
        });
        return view;
    }

    private void showPicture(ImageView picView, String pic) {
        // TextUtils.isEmpty also covers a null picture address; otherwise Picasso loads the
        // picture asynchronously.
        if (TextUtils.isEmpty(pic)) {
            picView.setVisibility(View.GONE);
        } else {
            picView.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(pic).into(picView);
        }
    }

    private void onAnswerClicked(Question question, int index) {
        // A refused tap changes nothing: the answer stays unchosen and its colour stays as it was.
        if (checked || !canAnswer()) {
            return;
        }
        Answer answer = question.getAnswer().get(index);
        // Example on a multiple-choice question: tapping answer 2 gives chosen=true and
        // selected=[2]; a second tap gives chosen=false and removes the value 2. The boxing makes
        // remove drop the value rather than the element at position 2.
        answer.setChoose(!answer.isChoose());
        List<Integer> selected = question.getSelectedIndexArray();
        if (answer.isChoose()) {
            selected.add(index);
        } else {
            selected.remove(Integer.valueOf(index));
        }
        answersLayout.getChildAt(index).setBackgroundColor(answer.isChoose() ? COLOR_CHOSEN : COLOR_ANSWER);
        // Single choice: the first tap both chooses the answer and checks the question.
        if (!question.isMultiselect()) {
            check(question);
        }
    }

    private void check(Question question) {
        checked = true;
        confirmButton.setEnabled(false);
        boolean right = true;
        List<Answer> answers = question.getAnswer();
        for (int i = 0; i < answers.size(); i++) {
            Answer answer = answers.get(i);
            // Only getCorrect()==1 counts as correct. Example: correct {0,2}, chosen {0}: answer 2
            // is correct but unchosen, so right becomes false; answers 0 and 2 turn COLOR_RIGHT
            // and answer 1 keeps its colour.
            boolean correct = answer.getCorrect() == 1;
            if (correct != answer.isChoose()) {
                right = false;
            }
            // Correct answers are coloured whether chosen or not, which reveals them; only wrongly
            // chosen ones get COLOR_WRONG.
            if (correct) {
                answersLayout.getChildAt(i).setBackgroundColor(COLOR_RIGHT);
            } else if (answer.isChoose()) {
                answersLayout.getChildAt(i).setBackgroundColor(COLOR_WRONG);
            }
        }
        onChecked(right);
    }
}
