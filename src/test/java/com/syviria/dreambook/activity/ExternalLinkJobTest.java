package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

import server.Backend;
import server.BackendServer;

/**
 * Started from outside: a multimediabook:// link that opens the main screen leads on to the
 * screen the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinkJobTest {
    /**
     * The book the bookdetail link names; the started detail must carry it as bookGUID.
     */
    private static final String GUID = "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002";
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls through Backend.waitUntil, draining every started Intent and keeping the last one for
     * className; Intents for other classes are dropped. The one-slot array lets the anonymous
     * Callable hand its find back.
     */
    private static Intent started(final String className) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] found = new Intent[1];
        Backend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                    if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void linksOpenTheScreensTheyName() throws Exception {
        // type picks the screen; the other query parameter is passed on, here guid arriving as
        // bookGUID.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("multimediabook://open?type=bookdetail&guid=" + GUID));
        Robolectric.buildActivity(MainManageActivity.class, link).setup();
        Intent detail = started(BookDetailActivity.class.getName());
        assertNotNull("no book detail opened", detail);
        assertEquals(GUID, detail.getStringExtra("bookGUID"));

        // A fresh main screen per link; the detail's Intent was already drained, so the topic wait
        // cannot match it.
        Robolectric.buildActivity(MainManageActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("multimediabook://open?type=topic&topicName=dinosaurs"))).setup();
        Intent topic = started(TopicPageActivity.class.getName());
        assertNotNull("no topic page opened", topic);
        assertEquals("dinosaurs", topic.getStringExtra("topicName"));

        Robolectric.buildActivity(MainManageActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("multimediabook://open?type=qa&qaId=7"))).setup();
        // qaId is text in the link but must arrive as the int extra 7.
        Intent exam = started(ExamActivity.class.getName());
        assertNotNull("no quiz opened", exam);
        assertEquals(7, exam.getIntExtra("qaId", 0));
    }

    @Test
    public void aNotificationLinkWithoutTheCommentFlagOpensTheMessage() throws Exception {
        // Uri.Builder encodes the notification URL and the encrypted para as query values; para is
        // the id 5 as Cryption.encryptionToStr gives it, and the message screen must get "5" back
        // as mMsgId.
        Uri link = new Uri.Builder().scheme("multimediabook").authority("open")
                .appendQueryParameter("type", "notification")
                .appendQueryParameter("notificationUrl", URLS.BASIC_URL + "/message/page?id=5")
                .appendQueryParameter("para", Cryption.encryptionToStr("5", true)).build();
        Robolectric.buildActivity(MainManageActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent message = started(MessagePushContentActivity.class.getName());
        assertNotNull("no message opened", message);
        assertEquals("5", message.getStringExtra("mMsgId"));
    }
}
