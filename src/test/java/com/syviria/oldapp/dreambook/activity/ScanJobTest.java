package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.bookhome.activity.DeviceAndBookBuyActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.oldapp.dreambook.view.dialog.ScanHomeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Backend;
import server.Commerce;
import server.Store;

/**
 * On the launcher's own main screen (and the scan-read zone): its scanner, given a barcode as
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

    /** The user cancels a found book's offer and scans a barcode the server knows no book for. */
    @Test
    public void unknownBarcodeAfterABookIsNotRecognised() throws Exception {
        ScanActivity scan = openScanner();
        scan.handleDecode(13, "9787530000001", null);
        Backend.waitUntil(() -> shownText() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Thread.sleep(1000); // the scanner takes one code a second
        scan.handleDecode(13, "9780000000000", null);
        Backend.waitUntil(() -> shownText() != null);
        assertEquals(scan.getString(R.string.isbn_not_recoginze), shownText());
    }

    @Test
    public void previewAddressWithoutItsFieldsIsNotRecognised() throws Exception {
        ScanActivity scan = openScanner();
        scan.handleDecode(64, "http://www.velrilor.cn:2628/DreamBrowser.html", null);
        Backend.waitUntil(() -> shownText() != null);
        assertEquals(scan.getString(R.string.qr_not_recoginze), shownText());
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

    /**
     * The cover tab turns the scanner to barcodes; a signed-in user's scan-read tab shows its guide,
     * whose "buy the device" opens the device and book purchase page.
     */
    @Test
    public void coverAndScanReadTabsLeadOn() throws Exception {
        Commerce.signIn(process.server.getStore().register("13800000078", "secret78", "Reader"), 0);
        ScanActivity scan = openScanner();
        Commerce.tap(scan.findViewById(R.id.book_cover_scan));
        assertEquals(scan.getString(R.string.qrsearch_title), ((TextView) scan.findViewById(R.id.scan_title)).getText().toString());

        Commerce.tap(scan.findViewById(R.id.scan_read_area));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof ScanHomeDialog && guide.isShowing());
        Commerce.tap(guide.findViewById(R.id.tv_buy_device));
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] opened = new Intent[1];
        Backend.waitUntil(() -> (opened[0] = app.getNextStartedActivity()) != null);
        assertEquals(DeviceAndBookBuyActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    /** The user backs out of the scanner before its camera has opened (it opens 500 ms after the screen): no camera stays held. */
    @Test
    public void leavingBeforeTheCameraOpensHoldsNoCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back); // the device's camera, which the user lets the app use
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("fromwhere", "bookStore");
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class, intent).create().start().resume();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Camera camera = screen.get().mCamera;
        assertTrue("the camera was opened after the screen closed and is still held", camera == null || shadowOf(camera).isReleased());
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
