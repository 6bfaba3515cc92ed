package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.util.TimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.Backend;

/**
 * A downloaded book's reader offers read-along on a page whose course has a read-through
 * audio; its button opens the player on that audio, which starts playing at once, shows the course
 * name, puts up the playback notification, and the button pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadThroughJobTest {
    private static final String GUID = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void readerOpensThePlayerOnTheCourseAudioAndPauses() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileOperator.delFolder(ARUtil.getInstance().getBookAbsolutePath(GUID));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookGUID", GUID)).setup().get();
        final View page = detail.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "小熊第一次上幼儿园的故事。") != null);
        detail.findViewById(R.id.pb_download).performClick();
        Backend.waitUntilDownloaded(GUID);
        // the shelf opens the book in the reader; offline, its page offers read-along
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ARUtil.getInstance().openBook(MXRDBManager.getInstance(app).getBook(GUID), shelf);
        ActivityController<MXRARActivity> reading = Robolectric.buildActivity(MXRARActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        final MXRARActivity reader = reading.get();
        // the 3D scene (a stand-in) says it has loaded the book's markers, as Unity does
        Backend.waitUntil(() -> ShadowLog.getLogsForTag("UnityPlayer").stream()
                .anyMatch(item -> item.msg.startsWith("UnitySendMessage Game.LoadBookMarker(")));
        reader.MsgRemoveGameLoadingView();
        final View offline = reader.findViewById(com.syviria.oldapp.dreambook.R.id.iv_ar_offline);
        Backend.waitUntil(offline::isShown);
        offline.performClick();
        // the first page shows, with the read-along button of its course
        Backend.waitUntil(() -> {
            ViewSwitcher pages = reader.findViewById(com.syviria.oldapp.dreambook.R.id.iv_content);
            return pages != null && pages.getCurrentView() != null && ((ImageView) pages.getCurrentView()
                    .findViewById(com.syviria.oldapp.dreambook.R.id.iv_page_image)).getDrawable() != null;
        });
        View readAlong = reader.findViewById(com.syviria.oldapp.dreambook.R.id.iv_read_through);
        assertTrue("the read-along button shows", readAlong.isShown());
        readAlong.performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReadThroughActivity.class.getName(), intent.getComponent().getClassName());

        // the device's player knows the audio's length (Robolectric decodes no sound)
        String audio = intent.getStringExtra("audioPath");
        assertTrue(audio, FileOperator.isFileExist(audio));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ReadThroughActivity screen = Robolectric.buildActivity(ReadThroughActivity.class, intent).setup().get();

        View start = screen.findViewById(R.id.ivBtnStart);
        assertEquals(R.drawable.select_player_stop, shadowOf(start.getBackground()).getCreatedFromResId());
        assertEquals(TimeFormatter.formatTime(1500), ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals(intent.getStringExtra("read_name"), ((TextView) screen.findViewById(R.id.tv_className)).getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        start.performClick();
        assertEquals(R.drawable.select_player_start, shadowOf(start.getBackground()).getCreatedFromResId());

        // the user leaves the book: the reader's camera-focus loop ends and frees AsyncTask's queue for the next screens
        Backend.leave(reading);
    }
}
