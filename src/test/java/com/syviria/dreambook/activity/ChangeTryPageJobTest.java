package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Job 26: the try-read page picker lists the DIY book's pages from its markers/config.json (the
 * cover entry left out) and hands the chosen page back to the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeTryPageJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void chosenPageGoesBackToTheReader() throws Exception {
        String guid = "DIY-TRY-1";
        // the pages as the reader adds them: images under the book's markers folder
        File book = new File(MXRConstant.APP_ROOT_PATH, guid);
        String markers = new File(book, MXRConstant.MARKERS_NAME) + "/";
        File config = new File(book, MXRConstant.MARKER_CONFIG_PATH);
        config.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(config);
        out.write(("{\"markers\":[{\"url\":\"" + markers + "0.png\",\"num\":0},{\"url\":\"" + markers + "1.png\",\"num\":1},"
                + "{\"url\":\"" + markers + "5.png\",\"num\":5}]}").getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeTryPageActivity.class)
                .putExtra("BookGUID", guid).putExtra("PageIndex", "1");
        ChangeTryPageActivity screen = Robolectric.buildActivity(ChangeTryPageActivity.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent chosen = shadowOf(screen).getResultIntent();
        assertEquals(5, chosen.getIntExtra("pageIndex", -1));
        assertEquals(2, chosen.getIntExtra("pageNumber", -1));
        assertEquals(markers + "5.png", chosen.getStringExtra("imageURL"));
        assertTrue(chosen.getBooleanExtra("isAlterPreview", false));
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(screen.isFinishing());
    }

    /** The magic-glass experience offer: taking it saves experience mode and opens the book's reader. */
    @Test
    public void takingTheExperienceSavesTheModeAndOpensTheBook() {
        Book book = new Book();
        book.setGUID("MG-105-1");
        book.setBookType("105");
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenMgExperienceActivity.class).putExtra("guid", "MG-105-1");
        OpenMgExperienceActivity offer = Robolectric.buildActivity(OpenMgExperienceActivity.class, intent).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ar_state", 0).getBoolean("experienceMode", false));
        Intent reader = shadowOf(offer).getNextStartedActivity();
        assertEquals(MXRARActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("MG-105-1", reader.getStringExtra("guid"));
        assertTrue(offer.isFinishing());
    }
}
