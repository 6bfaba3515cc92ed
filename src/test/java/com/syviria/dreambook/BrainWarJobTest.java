package com.syviria.dreambook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.dreambook.activity.BookDetailJobTest;
import com.syviria.dreambook.activity.BrainWarActivity;
import com.syviria.dreambook.activity.PKExamActivity;
import com.syviria.dreambook.activity.PKSearchActivity;
import com.syviria.dreambook.model.Answer;
import com.syviria.dreambook.model.PKExamTest;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.react.NewMissionCompleteActivity;
import com.syviria.react.QaListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Brain war / PK: the brain-war home (opened as a "qa" link with qaId 0 opens it) shows the player's record and
 * the server's categories; "random PK" searches an opponent, and a match opens the PK exam against that opponent's score.
 */
@RunWith(RobolectricTestRunner.class)
public class BrainWarJobTest {
    private BackendServer server;

    @After
    public void stop() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        if (server != null) {
            server.stop();
        }
    }

    private Store signIn() {
        server = Backend.start();
        Store store = server.getStore();
        Store.User player = store.register("13800000043", "secret", "小明");
        User user = new User();
        user.setUserID(player.id);
        user.setName("小明");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return store;
    }

    private static Intent next(Activity screen) throws Exception {
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void homeCategoriesAndRandomMatch() throws Exception {
        Store store = signIn();
        store.addBrainCategory(31, "恐龙");
        store.addBrainCategory(32, "宇宙");
        store.addBrainCategory(33, "海洋");
        Store.Quiz quiz = store.addQuiz(20, "海洋知识");
        quiz.categoryId = 31;
        store.addQuiz(22, "宇宙知识").categoryId = 32;
        Store.QuizQuestion question = store.addQuestion(quiz, 1, "最大的海洋?", "", new String[] {"太平洋", "北冰洋"}, 0);
        // 小红 played quiz 20 and got it right: she is the opponent to beat
        Store.User rival = store.register("13800000044", "secret", "小红");
        store.commitQuiz(rival.id, 20, java.util.Collections.singletonMap(1, question.correct));

        BrainWarActivity home = Robolectric.buildActivity(BrainWarActivity.class, new Intent()).setup().get();
        TextView wins = (TextView) home.findViewById(R.id.screen_win);
        Backend.waitUntil(() -> "0胜".equals(wins.getText().toString()));
        assertEquals("0胜", wins.getText().toString());
        Backend.waitUntil(() -> home.findViewById(R.id.brain_home_cover_head1) != null);
        // the categories have come once the list below the two covers shows the third
        Backend.waitUntil(() -> BookDetailJobTest.find(home.getWindow().getDecorView(), "海洋") != null);
        home.findViewById(R.id.brain_home_cover_head1).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(QaListActivity.class.getName(), list.getComponent().getClassName());
        // the store's own category comes first: its quiz is listed, the other categories' are not
        assertEquals(1, list.getIntExtra(".qa_cat_id", 0));
        QaListActivity quizzes = Robolectric.buildActivity(QaListActivity.class, list).setup().get();
        android.widget.ListView listed = (android.widget.ListView) quizzes.findViewById(R.id.lv_qa_list);
        Backend.waitUntil(() -> listed.getAdapter().getCount() > 0);
        assertEquals(1, listed.getAdapter().getCount());
        assertEquals("认识图形测验", listed.getAdapter().getItem(0).toString());

        Thread.sleep(850); // the screen takes one tap in 800 ms (of the wall clock)
        home.findViewById(R.id.random_pk_layout).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(PKSearchActivity.class.getName(), search.getComponent().getClassName());

        PKSearchActivity searching = Robolectric.buildActivity(PKSearchActivity.class, search).setup().get();
        Intent exam = next(searching);
        assertNotNull("no match", exam);
        assertEquals(PKExamActivity.class.getName(), exam.getComponent().getClassName());
        PKExamTest match = (PKExamTest) exam.getSerializableExtra("PKExamTest");
        assertEquals(20, match.getQaId());
        assertEquals("小红", match.getRandomOpponentResult().getUserName());
        assertEquals(100, match.getRandomOpponentResult().getAccuracy());
        assertEquals(1, match.getQuestionList().size());
    }

    @Test
    public void noOpponentShowsSearchFailed() throws Exception {
        signIn();
        PKSearchActivity searching = Robolectric.buildActivity(PKSearchActivity.class, new Intent()).setup().get();
        View failed = searching.findViewById(R.id.ll_search_failed);
        Backend.waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertNull(shadowOf(searching).getNextStartedActivity());
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        Thread.sleep(10);
    }

    /**
     * Quiz 21 (one question, then one for each further title, the first answer right) that 小红 answered wrong;
     * the search's match opens as a PK exam, given once its question shows.
     */
    private PKExamActivity openMatch(Store store, String... moreQuestions) throws Exception {
        Store.Quiz quiz = store.addQuiz(21, "太空知识");
        store.addQuestion(quiz, 1, "离太阳最近的行星?", "", new String[] {"水星", "火星"}, 0);
        for (int i = 0; i < moreQuestions.length; i++) {
            store.addQuestion(quiz, i + 2, moreQuestions[i], "", new String[] {"对", "错"}, 0);
        }
        Store.User rival = store.register("13800000044", "secret", "小红");
        store.commitQuiz(rival.id, 21, java.util.Collections.<Integer, java.util.Set<Integer>>emptyMap());
        PKSearchActivity searching = Robolectric.buildActivity(PKSearchActivity.class, new Intent()).setup().get();
        Intent match = next(searching);
        // frames (the question's 60 s countdown) run as the clock is moved on, not all at once on an idle
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        PKExamActivity pk = Robolectric.buildActivity(PKExamActivity.class, match).setup().get();
        // the questions come after the match's opening animation
        for (int i = 0; i < 100 && answers(pk) == null; i++) {
            idle(100);
        }
        assertNotNull("no question shown", answers(pk));
        return pk;
    }

    private static ViewGroup answers(PKExamActivity pk) {
        for (android.support.v4.app.Fragment page : pk.getSupportFragmentManager().getFragments()) {
            if (pk.getQuestions() != null && page.getView() != null && page.getView().findViewById(R.id.ll_exam_answers) != null) {
                return (ViewGroup) page.getView().findViewById(R.id.ll_exam_answers);
            }
        }
        return null;
    }

    /** The last answer commit the server was sent. */
    private String lastCommit() {
        String commit = null;
        for (String request : server.requests()) {
            commit = request.startsWith("/qa/answer/commit") ? request : commit;
        }
        assertNotNull("nothing committed", commit);
        return commit;
    }

    /** Taps the right answer, then waits (the opponent "answers" within the countdown) for the result screen. */
    private static Intent answerRightAndFinish(PKExamActivity pk) throws Exception {
        return answerRightAndFinish(pk, 150);
    }

    /** The same, waiting at most this many half seconds (each question left unanswered runs its countdown out). */
    private static Intent answerRightAndFinish(PKExamActivity pk, int halfSeconds) throws Exception {
        java.util.List<Answer> choices = pk.getQuestions().get(0).getAnswer();
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getCorrect() == 1) {
                answers(pk).getChildAt(i).performClick();
            }
        }
        for (int i = 0; i < halfSeconds && shadowOf(pk).peekNextStartedActivity() == null; i++) {
            idle(500);
        }
        Intent result = shadowOf(pk).getNextStartedActivity();
        assertNotNull("no result screen", result);
        assertEquals(NewMissionCompleteActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void pkMatchIsScoredAgainstTheOpponent() throws Exception {
        Store store = signIn();
        // tapped as soon as the question shows, well within its countdown: a right answer beats 小红
        Intent result = answerRightAndFinish(openMatch(store));
        // the result screen opens with what the round hands it
        Robolectric.buildActivity(NewMissionCompleteActivity.class, result).setup();
        // won on the server's count (committed as the result shows): the home shows it
        final int player = MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserID();
        Backend.waitUntil(() -> store.brainRecord(player)[0] == 1);
        BrainWarActivity home = Robolectric.buildActivity(BrainWarActivity.class, new Intent()).setup().get();
        TextView wins = (TextView) home.findViewById(R.id.screen_win);
        Backend.waitUntil(() -> "1胜".equals(wins.getText().toString()));
        assertEquals("1胜", wins.getText().toString());
    }

    @Test
    public void aTapAfterTheTimeRanOutIsNeitherCountedNorPosted() throws Exception {
        Store store = signIn();
        PKExamActivity pk = openMatch(store);
        for (int i = 0; i < 150 && pk.getSurplusTime() != 0; i++) {
            idle(500);
        }
        answerRightAndFinish(pk);
        String commit = lastCommit();
        assertTrue(commit, commit.contains("\"accuracy\":0") && commit.contains("\"answerIds\":[]"));
        // a draw against 小红's wrong answer, not a win
        final int player = MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserID();
        assertEquals(1, store.brainRecord(player)[1]);
        assertEquals(0, store.brainRecord(player)[0]);
    }

    @Test
    public void aFractionalAccuracyIsCommittedOnADeviceWithADecimalComma() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            PKExamActivity pk = openMatch(signIn(), "最大的行星?", "红色的行星?");
            // the first question right, the other two left to run out: one of three
            answerRightAndFinish(pk, 600);
            String commit = lastCommit();
            assertTrue(commit, commit.contains("\"accuracy\":33"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void aPropIsBoughtWithEnoughBalanceAndRefusedWithTooLittle() throws Exception {
        Store store = signIn();
        Store.User player = store.user(MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserID());
        Backend.signIn(player.id, "robolectric");
        store.setMxz(player, 15);
        com.syviria.oldapp.dreambook.activity.match.ToolShopActivity shop = Robolectric.buildActivity(
                com.syviria.oldapp.dreambook.activity.match.ToolShopActivity.class, new Intent()).setup().get();
        View[] buy = new View[1];
        Backend.waitUntil(() -> (buy[0] = shop.findViewById(R.id.tv_prop_buy)) != null);
        buy[0].performClick();
        Backend.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // one tap in 500 ms
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Backend.waitUntil(() -> shop.getSupportFragmentManager().findFragmentByTag("BuySuccessDialog") != null);
        assertNotNull(shop.getSupportFragmentManager().findFragmentByTag("BuySuccessDialog"));
        assertEquals(5, (int) player.mxz);
        assertEquals(1, store.propCards(player.id)[0]);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        buy[0].performClick();
        Backend.waitUntil(() -> shop.getSupportFragmentManager().findFragmentByTag("NoEnoughDiamondDialog") != null);
        assertNotNull(shop.getSupportFragmentManager().findFragmentByTag("NoEnoughDiamondDialog"));
        assertEquals(5, (int) player.mxz);
        assertEquals(1, store.propCards(player.id)[0]);
    }

    /** The old root's PK answer rows: once an answer is picked, a row built afresh (a rebind or a scroll) stays locked. */
    @Test
    public void aPkRowBuiltAfterTheAnswerStaysLocked() throws Exception {
        PKExamActivity pk = openMatch(signIn());
        com.syviria.oldapp.dreambook.adapter.PKExamFragmentAdapter adapter =
                new com.syviria.oldapp.dreambook.adapter.PKExamFragmentAdapter(pk.getQuestions().get(0), pk, pk, 1);
        adapter.setNextQuestionListener(isCorrect -> { });
        android.support.v7.widget.RecyclerView rows = new android.support.v7.widget.RecyclerView(pk);
        rows.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(pk));
        rows.setAdapter(adapter);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        idle(600); // one tap in 500 ms
        final int row = com.syviria.oldapp.dreambook.R.id.answer_content_relative;
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(row).performClick();
        com.syviria.oldapp.dreambook.adapter.PKExamFragmentAdapter.ExamHolder fresh = adapter.onCreateViewHolder(rows, 1);
        adapter.onBindViewHolder(fresh, 1);
        assertFalse("a new row can be tapped again", fresh.itemView.findViewById(row).isClickable());
    }
}
