package com.syviria.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.syviria.classroom.activity.ClassSuggestionActivity;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Job 48 (course feedback): the feedback screen (nothing in the app opens it; opened with the course and unit it reads)
 * sends nothing shorter than three characters or without a contact, and sends the rest to the server for the course.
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

    @Test
    public void feedbackNeedsTextAndContactThenReachesTheServer() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User player = store.register("13800000051", "secret", "小明");
        User user = new User();
        user.setUserID(player.id);
        user.setName("小明");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassSuggestionActivity.class)
                .putExtra("courseId", 8).putExtra("unitId", 82);
        ClassSuggestionActivity screen = Robolectric.buildActivity(ClassSuggestionActivity.class, intent).setup().get();
        EditText idea = (EditText) screen.findViewById(R.id.cs_idea);
        EditText contact = (EditText) screen.findViewById(R.id.cs_contact_way);

        idea.setText("好");
        contact.setText("13800000051");
        SystemClock.sleep(1000);
        screen.findViewById(R.id.cs_commit).performClick();
        idea.setText("第二单元的视频太短了");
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
        assertEquals(Collections.singletonList(player.id + "|8|82|13800000051|第二单元的视频太短了"), store.courseFeedback());
        Backend.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
