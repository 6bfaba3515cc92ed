/*
 * Robolectric test of the message center against an in-process backend. One message is seeded in
 * the backend store and the list is opened. The test then checks that the list shows that message
 * and that a tap on its row starts MessagePushContentActivity with the message URL. It opens the
 * list a second time and checks that it still holds one entry, not two. Each test gets a freshly
 * started backend and a fixed ANDROID_ID, and the backend is stopped after it.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.Backend;
import server.BackendServer;

/**
 * Messages: the message center (MessagePushActivity, opened from BookMyFragment) lists the
 * messages the server (GetUserMessage) has for the user, keeps them, and a tap opens the message page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        // The fixed ANDROID_ID is written into the shadowed secure settings before any screen is
        // built, so both openings in the test see the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        // This is a JUnit @After method, so it also runs when the test fails.
        server.stop();
    }

    private static ListView listOnScreen() throws Exception {
        final MessagePushActivity screen = Robolectric.buildActivity(MessagePushActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.msg_collection_listview);
        // The list fills asynchronously, so the test polls until an adapter is set and reports at
        // least one row. An adapter that stays empty keeps the wait going.
        Backend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertNotNull("no list shown", list.getAdapter());
        return list;
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP at the same point and time, as a finger tap. Each event
     * is recycled once it has been dispatched.
     */
    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void serversMessageIsListedKeptAndOpened() throws Exception {
        String url = server.getAddress() + "h5/agreement.html?id=1";
        server.getStore().addMessage(0, "新书上架", url, "梦想小编");

        ListView list = listOnScreen();
        assertEquals(1, list.getAdapter().getCount());
        // The list is measured and laid out at 480x800 so that the first row has a position to
        // tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // Taps the row's vertical middle, at x 100 inside the 480 width. For example, a row with
        // top 0 and height 96 is tapped at y 48.
        tap(list, 100, row.getTop() + row.getHeight() / 2);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the message page did not open", page);
        assertEquals(MessagePushContentActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is compared, so text added after the stored URL still passes.
        assertEquals(true, page.getStringExtra("MessageUrl").startsWith(url));

        // opened again: the message is read from the phone, the server sends no second copy
        list = listOnScreen();
        // Advances the main looper one second, then sleeps 300 ms for background work. The final
        // idle runs whatever that work posted. A second copy from the server would make the count
        // 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }
}
