package com.syviria.dreambook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * Job 43 (brain war / PK): the brain-war home (opened as a "qa" link with qaId 0 opens it) shows the player's record and
 * the server's categories; "random PK" searches an opponent, and a match opens the PK exam against that opponent's score.
 */
@RunWith(RobolectricTestRunner.class)
public class BrainWarJobTest {
    private BackendServer server;

    @After
    public void stop() {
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
        assertEquals(31, list.getIntExtra(".qa_cat_id", 0));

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

    @Test
    public void pkMatchIsScoredAgainstTheOpponent() throws Exception {
        Store store = signIn();
        Store.Quiz quiz = store.addQuiz(21, "太空知识");
        store.addQuestion(quiz, 1, "离太阳最近的行星?", "", new String[] {"水星", "火星"}, 0);
        // 小红 answered wrong: a right answer beats her
        Store.User rival = store.register("13800000044", "secret", "小红");
        store.commitQuiz(rival.id, 21, java.util.Collections.<Integer, java.util.Set<Integer>>emptyMap());
        PKSearchActivity searching = Robolectric.buildActivity(PKSearchActivity.class, new Intent()).setup().get();
        Intent match = next(searching);

        PKExamActivity pk = Robolectric.buildActivity(PKExamActivity.class, match).setup().get();
        // the questions come after the match's opening animation
        for (int i = 0; i < 100 && pk.getQuestions() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // tapped as soon as the question shows, well within its countdown
        ViewGroup answers = null;
        for (int i = 0; i < 100 && answers == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
            for (android.support.v4.app.Fragment page : pk.getSupportFragmentManager().getFragments()) {
                if (page.getView() != null && page.getView().findViewById(R.id.ll_exam_answers) != null) {
                    answers = (ViewGroup) page.getView().findViewById(R.id.ll_exam_answers);
                }
            }
        }
        assertNotNull("no question shown", answers);
        java.util.List<Answer> choices = pk.getQuestions().get(0).getAnswer();
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getCorrect() == 1) {
                answers.getChildAt(i).performClick();
            }
        }
        // the opponent "answers" within the countdown; then the answers are committed
        for (int i = 0; i < 60 && shadowOf(pk).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(20);
        }
        Intent result = shadowOf(pk).getNextStartedActivity();
        assertNotNull("no result screen", result);
        assertEquals(NewMissionCompleteActivity.class.getName(), result.getComponent().getClassName());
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
}
