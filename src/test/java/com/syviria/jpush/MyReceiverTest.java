/*
 * Registers two recording listeners with MyReceiver's static registry, one under "main" and one
 * under "messages", and feeds onReceive a custom-message intent and then a notification intent.
 * The test tells where each push went by which list grew. Registrations outlive the test instance
 * because they are static and keyed by name, so tearDown removes both keys. Each recorder appends
 * one entry for each callback, which lets a size check count deliveries.
 */
package com.syviria.jpush;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syviria.dreambook.model.IMessageListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes reach the screens that registered: a custom message's type goes to the main screen, a
 * notification makes the message screen fetch its messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyReceiverTest {

    /**
     * JUnit builds a fresh test instance for each test, so both lists start empty every time; main
     * records the "main" listener and messages records the "messages" listener.
     */
    private final List<String> main = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    /**
     * Each callback adds exactly one entry to the given list: "fetch" for the no-argument
     * onReceiveInfo, the info string, or the message body.
     */
    private IMessageListener recorder(final List<String> into) {
        return new IMessageListener() {
            @Override
            public void onReceiveInfo() {
                into.add("fetch");
            }

            @Override
            public void onReceiveInfo(String info) {
                into.add(info);
            }

            @Override
            public void onReceiveMsg(String type, String title, String message) {
                into.add(message);
            }
        };
    }

    /**
     * Runs even after a failed assertion, so no listener stays registered under these keys for a
     * later test; "main" was already removed inside the test and is removed again here.
     */
    @After
    public void tearDown() {
        MyReceiver.removeListener("main");
        MyReceiver.unregisterMsgListener("messages");
    }

    @Test
    public void messagesAndNotificationsGoToTheirListeners() {
        MyReceiver.addListener("main", recorder(main));
        MyReceiver.registerMsgListener("messages", recorder(messages));
        MyReceiver receiver = new MyReceiver();

        // The extra is JSON whose "type" is "research"; the assertions below show that value
        // reaching the main listener.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(MyReceiver.ACTION_MESSAGE_RECEIVED)
                .putExtra(MyReceiver.EXTRA_EXTRA, "{\"type\":\"research\"}"));
        // A bare notification intent with no extras; from it the messages list gains one entry,
        // the "fetch" of the no-argument callback.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(MyReceiver.ACTION_NOTIFICATION_RECEIVED));
        // One entry in each list: the custom message did not also reach the messages listener, and
        // the notification added nothing to main.
        assertEquals(1, main.size());
        assertEquals("research", main.get(0));
        assertEquals(1, messages.size());

        // A screen that left no longer hears them.
        MyReceiver.removeListener("main");
        // The same action again, now with no extra; main stays at one entry because its listener
        // is gone.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(MyReceiver.ACTION_MESSAGE_RECEIVED));
        assertEquals(1, main.size());
    }
}
