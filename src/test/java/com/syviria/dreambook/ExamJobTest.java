/*
 * Robolectric tests that open ExamActivity, BookDetailActivity and QuestAnalysisActivity against a
 * local backend, through the same steps each time. signInWithExam starts a fresh BackendServer
 * held in the shared server field and fills its store. It also saves the signed-in user in the
 * local database, and stop() shuts the server after each test. A test then builds the activity and
 * taps answers through answer(). It waits with Backend.waitUntil for the asynchronous loads,
 * commits and screen starts before it asserts on the views, the started intent, the server's
 * recorded requests or its stored scores.
 */
package com.syviria.dreambook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.BookDetailJobTest;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.dreambook.model.Answer;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.ExamRecommend;
import com.syviria.dreambook.model.ExamTest;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.Question;
import com.syviria.dreambook.model.RandomOpponent;
import com.syviria.dreambook.model.RandomQuestionMode;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.activity.QuestAnalysisActivity;
import com.syviria.react.MissionCompleteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Quiz / exam: the exam opened with its qaId (as a "qa" link or the store opens it; by route, exam 7) loads its questions;
 * each tap answers one, the last one commits the answers, and the server's score and rank open the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamJobTest {
    /**
     * Null until signInWithExam runs, which every test reaches directly or through openExam.
     */
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Exam 12 (two questions) in the store, 小明 signed in. */
    private Store.Quiz signInWithExam() {
        // Each call starts a new server with an empty store, so no quiz, user or request carries
        // over from another test.
        server = Backend.start();
        Store store = server.getStore();
        Store.Quiz quiz = store.addQuiz(12, "恐龙知识");
        store.addQuestion(quiz, 1, "最大的恐龙?", "", new String[] {"梁龙", "小盗龙"}, 0);
        store.addQuestion(quiz, 2, "恐龙生活在?", "", new String[] {"中生代", "新生代"}, 0);
        Store.User player = store.register("13800000042", "secret", "小明");
        User user = new User();
        user.setUserID(player.id);
        user.setName("小明");
        user.setLogin(true);
        // Saving the user as logged in lets the exam commit under this user's id, which is the key
        // the first test reads back from quiz 12's best scores.
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return quiz;
    }

    /** qaId null: opened by route, with no "qaId". */
    private ExamActivity openExam(Integer qaId) throws Exception {
        signInWithExam();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class);
        // Without the extra the activity picks its own exam, which
        // examOpenedByRouteAsksForTheDefaultExam checks is exam 7.
        if (qaId != null) {
            intent.putExtra("qaId", qaId);
        }
        // setup() drives the activity through its lifecycle to a resumed, visible screen, so the
        // question load has already been asked for on return.
        return Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
    }

    /** Taps, on the pager's current page, the first answer that is right (or wrong). */
    private static void answer(ExamActivity exam, boolean right) {
        ViewPager pager = (ViewPager) exam.findViewById(R.id.vp_practice);
        // The fragment manager can hold pages other than the shown one, so the page is found by
        // its "position" argument rather than by list order.
        int position = pager.getCurrentItem();
        List<Answer> answers = exam.examTest.getQuestionList().get(position).getAnswer();
        for (Fragment page : exam.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("position") == position) {
                ViewGroup buttons = (ViewGroup) page.getView().findViewById(R.id.ll_exam_answers);
                for (int i = 0; i < answers.size(); i++) {
                    // Picks the first answer whose correct flag matches the wish. For example,
                    // with right=false and answers [correct, wrong], index 0 is skipped and index
                    // 1 is clicked.
                    if ((answers.get(i).getCorrect() == 1) == right) {
                        buttons.getChildAt(i).performClick();
                        return;
                    }
                }
            }
        }
        // Reached when no fragment at the current position has an answer of the asked kind.
        throw new AssertionError("no page at " + position);
    }

    @Test
    public void answersGiveScoreAndResultScreen() throws Exception {
        final ExamActivity exam = openExam(12);
        final ViewPager pager = (ViewPager) exam.findViewById(R.id.vp_practice);
        // The wait only gives the load time to finish, and the assertion after it is what checks
        // the count.
        Backend.waitUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());

        answer(exam, true);
        // Answering a question moves the pager to the next page before the next tap can find it.
        Backend.waitUntil(() -> pager.getCurrentItem() == 1);
        answer(exam, false);
        // Tapping the last question commits the answers, and the result screen is started only
        // after the server's reply.
        Backend.waitUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);

        // peek in the wait leaves the intent in place, and get here takes it.
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertNotNull("no result screen", result);
        assertEquals(MissionCompleteActivity.class.getName(), result.getComponent().getClassName());
        String param = result.getStringExtra(".react_param");
        // One right out of two gives 50.
        assertTrue(param, param.contains("\"accuracy\":50"));
        // The store holds only one registered user, so this score ranks first.
        assertTrue(param, param.contains("\"currentRankingSort\":1"));
        // the server scored the answers it was sent: one of two right
        assertEquals(Integer.valueOf(50), server.getStore().quiz(12).best.get(server.getStore().userByMobile("13800000042").id));
    }

    /** The answers can't be sent (the server is gone): the user is told so. */
    @Test
    public void unsentAnswersShowTheNetworkError() throws Exception {
        final ExamActivity exam = openExam(12);
        final ViewPager pager = (ViewPager) exam.findViewById(R.id.vp_practice);
        Backend.waitUntil(() -> pager.getAdapter().getCount() == 2);
        answer(exam, true);
        Backend.waitUntil(() -> pager.getCurrentItem() == 1);
        // Stopping the server after the first answer makes the commit that the last answer
        // triggers fail.
        server.stop();
        answer(exam, true);
        Backend.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(exam.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoOfThreeRightOnACommaLocaleGivesScore() throws Exception {
        // The default locale is switched to one that writes decimals with a comma, so the result
        // must still carry the score as digits.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Store.Quiz quiz = signInWithExam();
            // Added after signInWithExam, so quiz 12 now has three questions and the pager count
            // becomes 3.
            server.getStore().addQuestion(quiz, 3, "恐龙会飞吗?", "", new String[] {"有的会", "都不会"}, 0);
            // Built here rather than with openExam, which would call signInWithExam again and
            // start a second server.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra("qaId", 12);
            final ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
            final ViewPager pager = (ViewPager) exam.findViewById(R.id.vp_practice);
            Backend.waitUntil(() -> pager.getAdapter().getCount() == 3);
            answer(exam, true);
            Backend.waitUntil(() -> pager.getCurrentItem() == 1);
            answer(exam, true);
            Backend.waitUntil(() -> pager.getCurrentItem() == 2);
            answer(exam, false);
            Backend.waitUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);

            Intent result = shadowOf(exam).getNextStartedActivity();
            assertNotNull("no result screen", result);
            String param = result.getStringExtra(".react_param");
            // Two right out of three is 66.6…%, which the result carries as 66.
            assertTrue(param, param.contains("\"accuracy\":66"));
        } finally {
            // Restored because the default locale is JVM-wide and later tests would otherwise run
            // under it.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void bookWithAnExamShowsItsEntryThatStartsTheExam() throws Exception {
        // Linking quiz 12 to this book's GUID is what makes the book detail show an exam entry.
        signInWithExam().bookGuid = BookDetailJobTest.GUID;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("bookGUID", BookDetailJobTest.GUID);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        View entry = detail.findViewById(R.id.ll_question_start);
        // The entry becomes visible only after the detail screen's asynchronous load.
        Backend.waitUntil(entry::isShown);
        assertTrue("the book's exam entry shows", entry.isShown());
        entry.performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), started.getComponent().getClassName());
        // The exam is built from the intent the entry started, so seeing two pages shows that the
        // intent leads to quiz 12.
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) exam.findViewById(R.id.vp_practice);
        Backend.waitUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void unknownExamShowsNoQuestions() throws Exception {
        // No quiz 99 is in the store.
        ExamActivity exam = openExam(99);
        View progress = exam.findViewById(R.id.exam_progressBar);
        // The progress bar is hidden once the load has ended, even when it ends with no questions.
        Backend.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(0, ((ViewPager) exam.findViewById(R.id.vp_practice)).getAdapter().getCount());
        // The recorded request paths must be exactly this one exam request.
        assertEquals("[/qa/exam/99]", server.requests().toString());
    }

    @Test
    public void examOpenedByRouteAsksForTheDefaultExam() throws Exception {
        ExamActivity exam = openExam(null);
        View progress = exam.findViewById(R.id.exam_progressBar);
        Backend.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("[/qa/exam/7]", server.requests().toString());
    }

    /** The analysis of two wrong answers that recommend a book on the shelf, paged and closed: a later end of that book's download no longer reaches it. */
    @Test
    public void closedAnalysisGetsNoMoreDownloadNews() throws Exception {
        signInWithExam();
        Book book = new Book();
        book.setGUID(BookDetailJobTest.GUID);
        book.setBookName("小熊的第一天");
        book.setLoadState(2);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        // Both wrong answers recommend the book stored above.
        ActivityController<QuestAnalysisActivity> controller = openAnalysisOfTwoWrongAnswers(BookDetailJobTest.GUID, BookDetailJobTest.GUID);
        QuestAnalysisActivity analysis = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // one tap in 500 ms
        analysis.findViewById(com.syviria.oldapp.dreambook.R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Paging forward and back attaches each page's book to the download button.
        analysis.findViewById(com.syviria.oldapp.dreambook.R.id.btnPrevious).performClick();
        // Destroys the screen, and the reference to the activity is kept so its views can still be
        // read afterwards.
        controller.pause().stop().destroy();

        LoadInfor done = new LoadInfor();
        done.setBookGUID(BookDetailJobTest.GUID);
        MXRDownloadManager.getInstance(RuntimeEnvironment.getApplication()).notifySuccessful(done, 21);
        // Runs whatever the download's end posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // A progress of 100 would mean the destroyed screen's listener still received the
        // download's end.
        assertNotEquals("the closed screen still got the download's end", 100, ((ProgressBar) analysis.findViewById(com.syviria.oldapp.dreambook.R.id.btnDownload)).getProgress());
    }

    /** Paging from a wrong answer whose recommended book is downloaded to one whose book is not on the shelf: the button offers the download again. */
    @Test
    public void nextAnalysisWithABookNotStoredOffersItsDownload() throws Exception {
        signInWithExam();
        Book book = new Book();
        book.setGUID(BookDetailJobTest.GUID);
        book.setLoadState(3);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        // Only the first GUID is saved in the database, so the second page's book is not on the
        // shelf.
        QuestAnalysisActivity analysis = openAnalysisOfTwoWrongAnswers(BookDetailJobTest.GUID, "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002").get();
        View button = analysis.findViewById(com.syviria.oldapp.dreambook.R.id.btnDownload);
        // getStateText is not public, so it is reached through reflection.
        Method state = button.getClass().getDeclaredMethod("getStateText");
        state.setAccessible(true);
        // The first page's book is stored, so the button offers to open it.
        assertEquals(analysis.getString(com.syviria.oldapp.dreambook.R.string.text_progress_open), state.invoke(button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // one tap in 500 ms
        analysis.findViewById(com.syviria.oldapp.dreambook.R.id.btnNext).performClick();
        // After paging, the book is not stored, so the button offers its download.
        assertEquals(analysis.getString(com.syviria.oldapp.dreambook.R.string.text_progress_download), state.invoke(button));
    }

    /** The analysis of two wrong answers, the first recommending the first book and the second the other. */
    private static ActivityController<QuestAnalysisActivity> openAnalysisOfTwoWrongAnswers(String firstBook, String secondBook) {
        ExamTest examTest = new ExamTest();
        RandomOpponent mine = new RandomOpponent();
        // Ids 1 and 2 are used both for the questions and for the user's answers, which lets each
        // result be matched to its question.
        for (int id = 1; id <= 2; id++) {
            ExamRecommend recommend = new ExamRecommend();
            recommend.setBookGuid(id == 1 ? firstBook : secondBook);
            Question question = new Question();
            question.setQuestionId(id);
            question.setQuestionBook(recommend);
            examTest.getQuestionList().add(question);
            RandomQuestionMode wrong = new RandomQuestionMode();
            wrong.setQuestionId(id);
            // Zero marks the answer as wrong, so both questions appear in the analysis.
            wrong.setIsRight(0);
            mine.getQuestionModelList().add(wrong);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestAnalysisActivity.class)
                .putExtra("examTest", examTest).putExtra("mineResult", mine);
        // The controller is returned rather than the activity so callers can also drive it through
        // pause, stop and destroy.
        return Robolectric.buildActivity(QuestAnalysisActivity.class, intent).setup();
    }
}
