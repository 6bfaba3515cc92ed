/*
 * Exercises the unit test page and the course feedback screen against a local backend, with a user
 * signed in both on the server and in the local database. The test page is fetched and answered
 * through Backend.web with the URL the web view was given, and the store's best accuracy is
 * checked. The feedback test taps submit with text too short and then with no contact, expects no
 * request at all, and then expects one stored entry and a finishing screen.
 */
package com.syviria.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.syviria.classroom.activity.ClassSuggestionActivity;
import com.syviria.classroom.activity.TestWebActivity;
import com.syviria.classroom.activity.UnitDetailActivity;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Course tests and feedback: a unit's test page scores the answers; the feedback screen (opened with the
 * course and unit it reads) sends nothing shorter than three characters or without a contact, and sends the rest to
 * the server for the course.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseFeedbackJobTest {
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Also starts the server, so each test calls this first and server is set for stop().
     */
    private Store.User signIn() {
        server = Backend.start();
        Store.User player = server.getStore().register("13800000051", "secret", "小明");
        User user = new User();
        user.setUserID(player.id);
        user.setName("小明");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Backend.signIn(player.id, "device-48");
        return player;
    }

    /** A unit's test opens its page (AR_TEST) with the unit's questions; the answers sent are scored for the user. */
    @Test
    public void unitTestPageScoresTheAnswers() throws Exception {
        Store.User player = signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitDetailActivity.class).putExtra("courseId", 1).putExtra("unitId", 12);
        UnitDetailActivity unit = Robolectric.buildActivity(UnitDetailActivity.class, intent).setup().get();
        // The test entry becomes visible only once the unit's data has arrived.
        Backend.waitUntil(() -> unit.findViewById(R.id.tv_unit_test).getVisibility() == View.VISIBLE);
        SystemClock.sleep(1000);
        unit.findViewById(R.id.tv_unit_test).performClick();
        // Read without waiting: the test expects the click to start the test screen at once.
        Intent test = shadowOf(unit).getNextStartedActivity();
        assertEquals(TestWebActivity.class.getName(), test.getComponent().getClassName());

        // the page as the test screen's web view loads it
        TestWebActivity screen = Robolectric.buildActivity(TestWebActivity.class, test).setup().get();
        String url = ((X5WebView) screen.findViewById(R.id.test_web)).getUrl();
        // A null body fetches the page; a body posts the answers.
        String page = Backend.web(url, null);
        assertTrue(page, page.contains("哪个是圆的?"));
        // Captures the input's name and value for the option labelled with this answer.
        Matcher sun = Pattern.compile("name=\"(\\d+)\" value=\"(\\d+)\">太阳").matcher(page);
        assertTrue(page, sun.find());
        // Posts that single name=value pair, which the page scores as 100%.
        String result = Backend.web(url, sun.group(1) + "=" + sun.group(2));
        assertTrue(result, result.contains("正确率 100%"));
        assertEquals(100, server.getStore().bestAccuracy(player.id, 121));
    }

    @Test
    public void feedbackNeedsTextAndContactThenReachesTheServer() throws Exception {
        Store.User player = signIn();
        Store store = server.getStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassSuggestionActivity.class)
                .putExtra("courseId", 8).putExtra("unitId", 82);
        ClassSuggestionActivity screen = Robolectric.buildActivity(ClassSuggestionActivity.class, intent).setup().get();
        EditText idea = (EditText) screen.findViewById(R.id.cs_idea);
        EditText contact = (EditText) screen.findViewById(R.id.cs_contact_way);

        // One character, below the three-character minimum.
        idea.setText("好");
        contact.setText("13800000051");
        SystemClock.sleep(1000);
        screen.findViewById(R.id.cs_commit).performClick();
        idea.setText("第二单元的视频太短了");
        // Long enough text, but no contact.
        contact.setText("");
        SystemClock.sleep(1000);
        screen.findViewById(R.id.cs_commit).performClick();
        // both refused on the screen, before any request
        Thread.sleep(200);
        assertTrue(server.requests().toString(), server.requests().isEmpty());

        contact.setText("13800000051");
        SystemClock.sleep(1000);
        screen.findViewById(R.id.cs_commit).performClick();
        Backend.waitUntil(() -> !store.courseFeedback().isEmpty());
        // The store keeps each feedback as user|course|unit|contact|text, with the course and unit
        // taken from the intent.
        assertEquals(Collections.singletonList(player.id + "|8|82|13800000051|第二单元的视频太短了"), store.courseFeedback());
        // The screen closes after the server accepts.
        Backend.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
