/*
 * Shows one quiz question from the host KnowledgePracticeActivity's test list, chosen by the
 * position argument given to newInstance. setTest picks a one-column list or a two-column grid for
 * the options by test type, sizes the question text from its measured width and builds a
 * TestOptionAdapter. updateAnswerState then shows either the check button or a right/wrong marker,
 * based on the test's selected id, where -1 means no option is chosen. Pressing check after
 * choosing an option reveals the result, disables the options and notifies the CheckListener.
 */
package com.syviria.dreambook.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.KnowledgePracticeActivity;
import com.syviria.dreambook.adapter.TestOptionAdapter;
import com.syviria.dreambook.model.Test;
import com.syviria.dreambook.util.MethodUtil;

public class TestFragment extends Fragment {

    private RecyclerView recyclerView;
    private Test currentTest;
    public TextView questionView;
    public ImageView answerTipView;
    public Button checkButton;
    public View stubView;
    private int position;
    /**
     * Set by setTest and passed to TestOptionAdapter; an empty question leaves the previous value
     * in place.
     */
    private boolean longQuestion; // 有些长的问题
    private CheckListener listener; // 检测答案
    private TestOptionAdapter adapter;


    public interface CheckListener {
        /**
         * Called when answer is checked.
         */
        void onAnswerChecked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.test_item_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // 位置
        position = getArguments().getInt("position");
        // Arguments must come from newInstance, the host must be KnowledgePracticeActivity and
        // position must be a valid index into its tests, otherwise this throws.
        currentTest = ((KnowledgePracticeActivity) getActivity()).getTests().get(position);
        setTest(currentTest);
    }

    private void initViews(View view) {
        stubView = view.findViewById(R.id.view_stub);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_test);
        questionView = (TextView) view.findViewById(R.id.tv_test);
        answerTipView = (ImageView) view.findViewById(R.id.iv_answer_tip);
        checkButton = (Button) view.findViewById(R.id.btn_check_answer);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 已经选择了选项
                if (currentTest.getSelectId() != -1) {
                    // Does nothing until an option is chosen (select id other than -1); after that
                    // it reveals the result and tells the listener, if one is set.
                    updateAnswerState();
                    if (listener != null) {
                        listener.onAnswerChecked();
                    }
                }
            }
        });
    }

    public static TestFragment newInstance(int position) {
        TestFragment testFragment = new TestFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        testFragment.setArguments(bundle);
        return testFragment;
    }

    /**
     * Shows the check button if no option is selected. Otherwise,
     * shows whether the selected answer is right or wrong.
     */
    public void updateAnswerState() {
        if (currentTest.getSelectId() == -1) {
            checkButton.setVisibility(View.VISIBLE);
            answerTipView.setVisibility(View.GONE);
            // Needs the adapter, so it may only be called after setTest has run.
            adapter.notifyDataSetChanged();
            recyclerView.setEnabled(true);
        } else {
            checkButton.setVisibility(View.GONE);
            answerTipView.setVisibility(View.VISIBLE);
            if (currentTest.isAnswerRight()) {
                answerTipView.setImageResource(R.drawable.right_answer);
            } else {
                answerTipView.setImageResource(R.drawable.wrong_answer);
            }
            // Disabling the RecyclerView marks the answered question's options as finished once
            // the result is shown.
            recyclerView.setEnabled(false);
        }
    }

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    public void setTest(Test test) {
        currentTest = test;
        // Type 0 uses a one-column list with a 34 dp stub, type 1 a two-column grid with an 18 dp
        // stub; any other type leaves the layout manager and stub as they were.
        switch (test.getType()) {
            case 0:
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                ViewGroup.LayoutParams stubParams = stubView.getLayoutParams();
                stubParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
                stubView.setLayoutParams(stubParams);
                break;
            case 1:
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                stubParams = stubView.getLayoutParams();
                stubParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
                stubView.setLayoutParams(stubParams);
                break;
            default:
                break;
        }
        String question = test.getQuestion();
        // With an empty question, text size, max lines and longQuestion all keep their earlier
        // values.
        if (!TextUtils.isEmpty(question)) {
            Paint paint = new Paint();
            final float questionSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
            final float questionMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            final float screenWidth = MethodUtil.getInstance().getScreenWidth(getActivity()) - 2 * questionMargin;
            paint.setTextSize(questionSize);
            // Measured at 17 dp against the screen width minus a 15 dp margin on each side. Text
            // longer than two such lines counts as long and gets 15 dp and 12 lines; otherwise 17
            // dp and 8 lines. For example, a width of 1080 and a margin of 45 gives a threshold of
            // 2 × 990 = 1980.
            if (paint.measureText(question) > 2 * screenWidth) {
                longQuestion = true;
                questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                questionView.setMaxLines(12);
            } else {
                longQuestion = false;
                questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                questionView.setMaxLines(8);
            }
        }
        // position + 1 is added as an int before the string joins, so position 0 shows as "1."
        // before the question.
        questionView.setText(position + 1 + "." + question);
        // A new adapter replaces any earlier one, and updateAnswerState then restores the shown
        // state from the test's current selection.
        adapter = new TestOptionAdapter(getActivity(), test, longQuestion);
        recyclerView.setAdapter(adapter);
        updateAnswerState();
    }

    public int getPosition() {
        return position;
    }
}
