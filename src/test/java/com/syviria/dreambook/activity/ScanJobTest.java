package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.account.JobRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import server.Backend;

/**
 * Job 22: the main screen's scan button opens the scanner; a book's barcode, as the zbar decoder hands
 * it on (camera and decoder are the device), is looked up on the server (BookScanning) and offers the
 * book's download, which starts it and opens the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    private static final String GUID = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";

    @Rule
    public JobRule process = new JobRule();

    @Test
    public void bookBarcodeOffersTheBookAndDownloadsIt() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000); // the device has room for the book
        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(app, MainManageActivity.class)).setup().get();
        main.findViewById(com.syviria.dreambook.R.id.iv_scan).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), opened.getComponent().getClassName());

        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, opened).setup().get();
        scan.onScanResult(13, "9787530000001"); // an EAN-13 barcode, the one printed on 小熊的第一天
        Backend.waitUntil(() -> shownText() != null);
        assertEquals(scan.getString(com.syviria.dreambook.R.string.single_no_book, "小熊的第一天"), shownText());

        // "download now", then (not on Wi-Fi) "download now" again: the book is queued and the shelf opens
        tap(DialogAction.POSITIVE);
        assertEquals(scan.getString(com.syviria.dreambook.R.string.network_2g_3g), shownText());
        tap(DialogAction.POSITIVE);
        Intent shelf = shadowOf(scan).getNextStartedActivity();
        assertEquals(MainManageActivity.class.getName(), shelf.getComponent().getClassName());
        assertTrue(shelf.getBooleanExtra("shelf_page_bookshelf", false));
        assertTrue(scan.isFinishing());
        Backend.waitUntil(() -> {
            Book book = MXRDBManager.getInstance(app).getBook(GUID);
            return book != null && book.getDownloadPercent() >= 100;
        });
        Book book = MXRDBManager.getInstance(app).getBook(GUID);
        assertNotNull("the download puts the book in the database", book);
        assertEquals("downloaded", 3, book.getLoadState());
    }

    private static void tap(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the scan screen's dialog showing last. */
    private static String shownText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getContentView() != null
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }
}
