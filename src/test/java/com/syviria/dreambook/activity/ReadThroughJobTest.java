package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.dreambook.util.TimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 29: the reader's read-along button opens the player on the page's course audio; it starts
 * playing at once, shows the course name, puts up the playback notification, and the button pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadThroughJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void playsTheCourseAudioAndPauses() {
        Context app = RuntimeEnvironment.getApplication();
        String audio = app.getFilesDir() + "/book/audio/lesson3.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // as BaseARActivity.responseReadThroughClick starts it
        Intent intent = new Intent(app, ReadThroughActivity.class)
                .putExtra("audioPath", audio).putExtra("play_begin", 2.0f).putExtra("play_end", 6.0f)
                .putExtra("read_name", "lesson-3").putExtra("bookName", "Forest");
        ReadThroughActivity screen = Robolectric.buildActivity(ReadThroughActivity.class, intent).setup().get();

        View start = screen.findViewById(R.id.ivBtnStart);
        assertEquals(R.drawable.select_player_stop, shadowOf(start.getBackground()).getCreatedFromResId());
        assertEquals(TimeFormatter.formatTime(10000), ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("lesson-3", ((TextView) screen.findViewById(R.id.tv_className)).getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        start.performClick();
        assertEquals(R.drawable.select_player_start, shadowOf(start.getBackground()).getCreatedFromResId());
    }
}
