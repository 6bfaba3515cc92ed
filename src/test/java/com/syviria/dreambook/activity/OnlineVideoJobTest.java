/*
 * Robolectric test of OnlineVideoActivity, started with a videoUrl extra as the book detail screen
 * starts it. Robolectric plays no media, so the test fires the VideoView shadow's prepared and
 * completion listeners itself. It then checks that the loading bar is hidden and playback starts,
 * and that completion finishes the activity.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The book detail's video button plays the book's video online; once prepared the loading
 * bar goes, and when it ends the player closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void playsTheBooksVideoAndClosesAtTheEnd() {
        String url = "http://127.0.0.1:18103/video/book-1.mp4";
        // as BookDetailActivity's iv_video starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineVideoActivity.class)
                .putExtra("videoUrl", url);
        OnlineVideoActivity screen = Robolectric.buildActivity(OnlineVideoActivity.class, intent).setup().get();
        VideoView video = (VideoView) screen.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // The shadow records the URI the activity handed to the VideoView, and this line checks it
        // is exactly the extra.
        assertEquals(url, player.getVideoURIString());

        // A new MediaPlayer is passed to the prepared listener because no real preparation ever
        // happens.
        player.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(View.GONE, screen.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The completion listener is called with a null player, and the activity must finish in
        // response.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());
    }
}
