/*
 * Fetches one exam by the "qaId" extra and turns each of its questions into a Test through toTest.
 * The response listener decodes the body, parses it with ExamTest.parseItem and appends the
 * converted Tests to mTests. Only then does it install the pager adapter, so the pager is empty
 * until the response arrives. A network failure shows a toast; an error reported in the response
 * returns before anything is added.
 */
package com.syviria.dreambook.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.fragment.TestFragment;
import com.syviria.dreambook.model.Answer;
import com.syviria.dreambook.model.ExamTest;
import com.syviria.dreambook.model.Question;
import com.syviria.dreambook.model.Test;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识练习: loads the questions of the exam "qaId" (URLS.EXAM, as ExamActivity does), holds them
 * as Tests and shows one TestFragment per question in a pager. TestFragment reads its Test from
 * getTests() at its position.
 */
public class KnowledgePracticeActivity extends AppCompatActivity {

    private final List<Test> mTests = new ArrayList<Test>();
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_practice);
        mViewPager = (ViewPager) findViewById(R.id.vp_knowledge_practice);
        // Without a "qaId" extra, the request goes to URLS.EXAM followed by 0.
        loadTests(getIntent().getIntExtra("qaId", 0));
    }

    /**
     * Returns the live list rather than a copy, so the fragments see the Tests that the response
     * added.
     */
    public List<Test> getTests() {
        return mTests;
    }

    private void loadTests(int qaId) {
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.EXAM + qaId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (ResponseChecker.isError(jsonObject, KnowledgePracticeActivity.this)) {
                            return;
                        }
                        try {
                            ExamTest exam = ExamTest.parseItem(new JSONObject(
                                    ResponseDecoder.decode(jsonObject.optString("Body"))));
                            // A null exam or a null question list still reaches showTests, which
                            // gives a pager with no pages.
                            if (exam != null && exam.getQuestionList() != null) {
                                for (Question question : exam.getQuestionList()) {
                                    mTests.add(toTest(question));
                                }
                            }
                            // The adapter is set only after every Test has been added, since
                            // getCount reads mTests.size().
                            showTests();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(KnowledgePracticeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
        RequestQueueManager.getInstance().addRequest(request);
    }

    /**
     * A question whose answers all have pictures is type 1 (picture options), else type 0 (the
     * answers' words). The right option is the answer marked correct 1.
     */
    static Test toTest(Question question) {
        Test test = new Test();
        test.setQuestion(question.getQuestionContent() == null ? "" : question.getQuestionContent().getWord());
        List<Answer> answers = question.getAnswer();
        // This starts true only when there is at least one answer; an empty answer list gives type
        // 0 and no options.
        boolean pictures = !answers.isEmpty();
        for (Answer answer : answers) {
            // One answer with no content or an empty picture switches the whole question to words;
            // e.g. three answers with pictures and one without give type 0.
            if (answer.getAnswerContent() == null || TextUtils.isEmpty(answer.getAnswerContent().getPic())) {
                pictures = false;
            }
        }
        test.setType(pictures ? 1 : 0);
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < answers.size(); i++) {
            Answer.AnswerContent content = answers.get(i).getAnswerContent();
            // Options keep the answer order, so an option's index is its answer's index; an answer
            // with no content becomes an empty option.
            options.add(content == null ? "" : (pictures ? content.getPic() : content.getWord()));
            // Once the first correct answer sets rightId to its index (0 or more), the -1 check
            // keeps later correct answers from replacing it; e.g. correct flags 0, 1, 1 give
            // rightId 1.
            if (answers.get(i).getCorrect() == 1 && test.getRightId() == -1) {
                test.setRightId(i);
            }
        }
        test.setOptions(options);
        return test;
    }

    private void showTests() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it first needs a page; the fragment
                // manager keeps that fragment afterwards.
                return TestFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return mTests.size();
            }
        });
    }
}
