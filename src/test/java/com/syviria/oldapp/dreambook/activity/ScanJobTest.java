package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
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
import server.Commerce;
import server.Store;

/**
 * Job 22 on the launcher's own main screen (and the scan-read zone): its scanner, given a barcode as
 * the zbar decoder hands it on, looks the book up through GET_BOOK_FROM_BARCODE and offers the book;
 * a barcode the server knows no book for gets the not-recognised message.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void bookBarcodeOffersTheBook() throws Exception {
        ScanActivity scan = openScanner();
        scan.handleDecode(13, "9787530000001", null);
        Backend.waitUntil(() -> shownText() != null);
        assertEquals(scan.getString(R.string.single_no_book, "小熊的第一天"), shownText());
    }

    @Test
    public void unknownBarcodeIsNotRecognised() throws Exception {
        ScanActivity scan = openScanner();
        scan.handleDecode(13, "9780000000000", null);
        Backend.waitUntil(() -> shownText() != null);
        assertEquals(scan.getString(R.string.isbn_not_recoginze), shownText());
    }

    @Test
    public void channelCodeBindsTheSignedInUserAndOffersTheChannelsBook() throws Exception {
        Store store = process.server.getStore();
        Store.User reader = store.register("13800000077", "secret77", "Reader");
        Store.Channel channel = store.addChannel("kids7", "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002");
        Commerce.signIn(reader, 0);
        ScanActivity scan = openScanner();
        scan.handleDecode(64, "http://127.0.0.1/scan?cid=kids7", null);
        Backend.waitUntil(() -> shownText() != null);
        assertEquals(scan.getString(R.string.single_no_book, "恐龙在哪里"), shownText());
        assertTrue(channel.users.contains(reader.id));
    }

    /** As MainManageActivity's scan button opens it. */
    private static ScanActivity openScanner() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScanActivity.class).putExtra("fromwhere", "bookStore");
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /** The content of the scanner's dialog showing last. */
    private static String shownText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getContentView() != null
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }
}
