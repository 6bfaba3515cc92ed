/*
 * Robolectric job tests of two reader paths, run under JobRule, whose server is reached as
 * process.server. The first writes a DIY book's markers/config.json under the app root by hand,
 * opens ChangeTryPageActivity on it, taps a grid item and checks the result Intent handed back.
 * The second stores a signed-in user, taps download on the old root's BookDetailActivity, accepts
 * the dialog of the OpenMgExperienceActivity that is started, then checks the saved preference and
 * the reader Intent.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Backend;

/**
 * The try-read page picker lists the DIY book's pages from its markers/config.json (the
 * cover entry left out) and hands the chosen page back to the reader; a magic-glass book offers its experience mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeTryPageJobTest {
    /**
     * Supplies the test server; the magic-glass test registers its user on process.server's store.
     */
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void chosenPageGoesBackToTheReader() throws Exception {
        String guid = "DIY-TRY-1";
        // the pages as the reader adds them: images under the book's markers folder
        File book = new File(MXRConstant.APP_ROOT_PATH, guid);
        // Marker URLs are absolute paths under the book's markers folder, so the imageURL handed
        // back can be compared with markers plus the file name.
        String markers = new File(book, MXRConstant.MARKERS_NAME) + "/";
        File config = new File(book, MXRConstant.MARKER_CONFIG_PATH);
        config.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(config);
        // Three markers, with num 0, 1 and 5; only two of them reach the grid, as the count of 2
        // below checks.
        out.write(("{\"markers\":[{\"url\":\"" + markers + "0.png\",\"num\":0},{\"url\":\"" + markers + "1.png\",\"num\":1},"
                + "{\"url\":\"" + markers + "5.png\",\"num\":5}]}").getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeTryPageActivity.class)
                .putExtra("BookGUID", guid).putExtra("PageIndex", "1");
        ChangeTryPageActivity screen = Robolectric.buildActivity(ChangeTryPageActivity.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());

        // Taps grid position 1, which the checks show is the num 5 marker: pageIndex 5 from its
        // num, pageNumber 2 as the position counted from one, and its URL.
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent chosen = shadowOf(screen).getResultIntent();
        assertEquals(5, chosen.getIntExtra("pageIndex", -1));
        assertEquals(2, chosen.getIntExtra("pageNumber", -1));
        assertEquals(markers + "5.png", chosen.getStringExtra("imageURL"));
        assertTrue(chosen.getBooleanExtra("isAlterPreview", false));
        // The screen may not be finishing as soon as the result is set, so this polls at most 20
        // rounds, each a 50 ms real sleep plus 100 ms of main-looper time, and stops once it is
        // finishing.
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(screen.isFinishing());
    }

    /**
     * The magic-glass book (type 105 on the server), downloaded from its detail in the book city: the finished
     * download offers the experience; taking it saves experience mode and opens the book's reader.
     */
    @Test
    public void magicGlassDownloadOffersTheExperience() throws Exception {
        String guid = "4C2E3A10-0004-4B8E-9A51-6D2C1F0A0004";
        final Application app = RuntimeEnvironment.getApplication();
        // Registers stats for the root path with half its blocks free and available, so free-space
        // queries made under Robolectric get a figure.
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        User user = new User();
        // The user exists on the test server and, saved with setLogin(true), counts as signed in
        // locally before the detail opens.
        user.setUserID(process.server.getStore().register("13800000026", "secret", "小镜").id);
        user.setLogin(true);
        MXRDBManager.getInstance(app).saveUser(user);
        Intent intent = new Intent(app, com.syviria.oldapp.dreambook.activity.BookDetailActivity.class).putExtra("bookGUID", guid);
        final Activity detail = Robolectric.buildActivity(com.syviria.oldapp.dreambook.activity.BookDetailActivity.class, intent).setup().get();
        // A line of the book's description showing means the detail has been loaded from the
        // server.
        Backend.waitUntil(() -> BookDetailJobTest.find(detail.getWindow().getDecorView(), "用动物学字母。") != null);
        // Moves the uptime clock on one second before the download tap.
        SystemClock.sleep(1000);
        detail.findViewById(R.id.pb_download).performClick();
        // Peeking only waits without taking the Intent; getNextStartedActivity then takes it off
        // the application's queue.
        Backend.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent offered = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenMgExperienceActivity.class.getName(), offered.getComponent().getClassName());

        OpenMgExperienceActivity offer = Robolectric.buildActivity(OpenMgExperienceActivity.class, offered).setup().get();
        // The latest dialog shown is taken as the offer's MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Accepting must store experienceMode as true in ar_state, start the reader with the
        // book's guid and finish the offer.
        assertTrue(app.getSharedPreferences("ar_state", 0).getBoolean("experienceMode", false));
        Intent reader = shadowOf(offer).getNextStartedActivity();
        assertEquals(MXRARActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(guid, reader.getStringExtra("guid"));
        assertTrue(offer.isFinishing());
    }
}
