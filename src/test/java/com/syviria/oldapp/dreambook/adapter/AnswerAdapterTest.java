/*
 * Checks AnswerAdapter's marks in word mode using three answers. The first is correct, the second
 * is the reader's wrong choice and the third is neither. Each row is created with the view type
 * the adapter reports and then bound, as a RecyclerView would. The test then checks the word, each
 * mark's visibility and drawable, and that the picture is hidden.
 */
package com.syviria.oldapp.dreambook.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.syviria.dreambook.model.Answer;
import com.syviria.oldapp.dreambook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Quiz analysis: each wrongly answered question shows its answers with the right one marked and
 * the reader's wrong choice marked apart; answers without a picture show their words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnswerAdapterTest {

    /**
     * Builds an answer whose content carries only a word, with no picture, together with its
     * correct flag and whether the reader chose it.
     */
    private static Answer answer(String word, int correct, boolean chosen) {
        Answer answer = new Answer();
        Answer.AnswerContent content = new Answer.AnswerContent();
        content.setWord(word);
        answer.setAnswerContent(content);
        answer.setCorrect(correct);
        answer.setChoose(chosen);
        return answer;
    }

    @Test
    public void rightAnswerAndWrongChoiceAreMarked() {
        Application app = RuntimeEnvironment.getApplication();
        AnswerAdapter adapter = new AnswerAdapter(app, Arrays.asList(
                answer("cat", 1, false), answer("dog", 0, true), answer("cow", 0, false)));
        // Word mode has rows show each answer's word, which the first row's text is checked
        // against.
        adapter.setViewType(AnswerAdapter.TYPE_WORD);
        FrameLayout parent = new FrameLayout(app);

        AnswerAdapter.AnswerHolder[] holders = new AnswerAdapter.AnswerHolder[3];
        for (int i = 0; i < 3; i++) {
            holders[i] = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holders[i], i);
        }

        assertEquals("cat", holders[0].word.getText().toString());
        assertEquals(View.VISIBLE, holders[0].mark.getVisibility());
        // getCreatedFromResId tells which drawable the mark was given, separating the right mark
        // from the wrong one.
        assertEquals(R.drawable.answer_mark_right, shadowOf(holders[0].mark.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, holders[1].mark.getVisibility());
        assertEquals(R.drawable.answer_mark_wrong, shadowOf(holders[1].mark.getDrawable()).getCreatedFromResId());
        // "cow" is neither correct nor chosen, so its row shows no mark.
        assertEquals(View.GONE, holders[2].mark.getVisibility());
        assertEquals(View.GONE, holders[0].picture.getVisibility());
    }
}
