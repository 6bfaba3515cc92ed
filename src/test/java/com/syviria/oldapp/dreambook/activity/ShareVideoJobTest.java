/*
 * Checks the video-sharing flow of ShareActivity against a local backend. One test writes a small
 * clip and an empty cover and opens the share screen with the extras a recorded video brings. It
 * waits for the upload view to hide and the platform list to appear, checks the bytes the server
 * stored and serves, then picks a platform and reads the ShareSDK log line for the link and
 * picture. A second test stops the server first and expects no platform list. A third opens
 * ShareVedioActivity on a clip and checks that its share button hands the clip's path to
 * ShareActivity.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.Backend;
import server.BackendServer;

/**
 * Share a video: the share screen, opened as ShareVedioActivity opens it for a recorded
 * video, uploads the video and then offers the platforms; the link it shares (SHARE_VIDEO) serves
 * that video, and the clip's cover goes out as its picture. (The stand-in device makes no video thumbnail
 * and plays nothing, so ShareVedioActivity opens a clip without its cover.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoJobTest {
    /**
     * Started fresh before each test and stopped after it; the failed-upload test stops it early
     * on purpose.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        // Fixes ANDROID_ID, so every run sees the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asserts an HTTP 200 before reading, then copies the body in chunks of up to 4096 bytes until
     * read returns no more; the short test video fits in a single chunk.
     */
    private static byte[] get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void recordedVideoIsUploadedAndItsLinkServesIt() throws Exception {
        // The bytes are arbitrary text; only byte-for-byte equality is checked, so nothing has to
        // be a real MP4.
        byte[] video = "....ftypmp42 a recorded AR video".getBytes("UTF-8");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(video);
        out.close();
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.jpg");
        // The cover is an empty file; only its path matters, since the share request must name it
        // as the picture.
        new FileOutputStream(cover).close();

        // The extras match what ShareVedioActivity passes for a recorded clip: guid, book name,
        // clip path, video share type, the fromShareVideo flag and the cover path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("guid", "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002")
                .putExtra("bookName", "恐龙在哪里")
                .putExtra("path", file.getPath())
                .putExtra("shareType", ShareActivity.SHARE_TYPE_VIDEO)
                .putExtra("fromShareVideo", true)
                .putExtra("coverPath", cover.getPath());
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        final View uploading = share.findViewById(R.id.video_upload_view);
        // The upload runs in the background; the screen is ready once the upload view is GONE and
        // an alert dialog, the platform list, exists.
        Backend.waitUntil(() -> uploading.getVisibility() == View.GONE && ShadowAlertDialog.getLatestAlertDialog() != null);

        // the signed-in user's id (0: a guest) + "_" + the file's name
        String shared = MXRDBManager.getInstance(share).getLoginUserID() + "_clip.mp4";
        // The file name is the login user id, an underscore and "clip.mp4", for example
        // "0_clip.mp4" for a guest, kept under "shareVideo/"; equal bytes show the whole file was
        // sent.
        assertArrayEquals(video, server.getStore().upload("shareVideo/" + shared));
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no platform list", platforms != null && platforms.isShowing());
        // The public link, SHARE_VIDEO plus the same name, must serve the same bytes, so the link
        // the app shares really leads to the video.
        assertArrayEquals(video, get(URLS.SHARE_VIDEO + shared));

        // tapping a platform shares the link with the clip's cover as the picture
        ShadowLog.clear();
        // The log was cleared just before, so the first ShareSDK entry after this click belongs to
        // it; idling the main looper runs the work the click posted.
        Shadows.shadowOf(platforms).clickOnItem(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String asked = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
        // The comma after the cover path keeps a longer path that merely starts with it from
        // matching.
        assertTrue(asked, asked.contains("imagePath " + cover.getPath() + ",") && asked.contains("url " + URLS.SHARE_VIDEO + shared));
    }

    /** The upload does not go through (the server can't be reached): no platform is offered a link to the video. */
    @Test
    public void failedUploadOffersNoLink() throws Exception {
        // Stopping the server before the screen opens makes the upload fail.
        server.stop();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write("....ftypmp42 a recorded AR video".getBytes("UTF-8"));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("guid", "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002")
                .putExtra("path", file.getPath())
                .putExtra("shareType", ShareActivity.SHARE_TYPE_VIDEO)
                .putExtra("fromShareVideo", true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        final View uploading = share.findViewById(R.id.video_upload_view);
        // After the upload view hides, the main looper is idled so that any pending dialog would
        // already have shown before asserting that there is none.
        Backend.waitUntil(() -> uploading.getVisibility() == View.GONE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull("a link to a video that is not there is offered", ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A clip the device makes no cover of opens for sharing (an earlier clip's cover made the covers' folder) and its share hands it on. */
    @Test
    public void clipWithoutACoverOpensAndShares() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        // Creates the covers' folder on external storage, as an earlier clip's cover would have
        // left it.
        new File(Environment.getExternalStorageDirectory(), "DreamBook/vedioCover").mkdirs();
        Book book = new Book();
        book.setGUID("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002");
        // ShareVedioActivity takes the clip's path under "image_url" and the book, with only its
        // GUID set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareVedioActivity.class)
                .putExtra("image_url", clip.getPath()).putExtra("book", book);
        ShareVedioActivity screen = Robolectric.buildActivity(ShareVedioActivity.class, intent).setup().get();
        screen.findViewById(R.id.sv_share).performClick();
        // The tap on sv_share should start ShareActivity, passing the same clip path under "path".
        Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(clip.getPath(), share.getStringExtra("path"));
    }
}
