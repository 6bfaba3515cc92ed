package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

/**
 * Job 20/21: opening a shelf book starts the AR reader on it (ARUtil.openBook). The camera and the
 * 3D engine are stand-ins, so what runs here is the reader's load of the book's pages: a book whose
 * page files are missing is reported as a failed download, marked for downloading again, and the
 * reader closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ARReadingJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void bookWithoutItsPagesIsMarkedForDownloadAgain() throws Exception {
        // a device has an ANDROID_ID from its first boot
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        Book book = new Book();
        book.setGUID("4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001");
        book.setBookType("1");
        book.setBookName("Forest");
        book.setDownloadPercent(100);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ARUtil.getInstance().openBook(book, shelf);
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        assertEquals(MXRARActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(book.getGUID(), opened.getStringExtra("guid"));

        final MXRARActivity reader = Robolectric.buildActivity(MXRARActivity.class, opened).setup().get();
        Backend.waitUntil(() -> reader.getString(R.string.download_error).equals(shownTip()));
        assertEquals(reader.getString(R.string.download_error), shownTip());
        assertTrue(MethodUtil.getInstance().isNeedRedownloadBook(reader));
        assertEquals(book.getGUID(), MethodUtil.getInstance().getRedownloadBookGUID(reader));
        Backend.waitUntil(reader::isFinishing);
        assertTrue(reader.isFinishing());
    }

    private static String shownTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.txt_toastcontent);
        return text == null ? null : text.getText().toString();
    }
}
