package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.InetAddresses;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.velrilor.MxrPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import server.Backend;
import server.Store;

/**
 * The main screen's scan button opens the scanner; a book's barcode, as the zbar decoder hands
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

    @Test
    public void previewAddressWithoutItsFieldsIsNotRecognised() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("fromwhere", "bookStore")).setup().get();
        scan.onScanResult(64, "http://www.scanbooks.example:2628/DreamBrowser.html");
        Backend.waitUntil(() -> shownText() != null);
        assertEquals(scan.getString(com.syviria.dreambook.R.string.qr_not_recoginze), shownText());
    }

    /**
     * An activation QR code (a_c) is checked and used by the server's own activation flow: a code it
     * doesn't know, and one already used up on another device, are refused and activate nothing; the
     * book's code, once the user activates and downloads, is recorded on the server and in the app,
     * and the shelf opens.
     */
    @Test
    public void activationQrCodeActivatesTheBook() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        Store store = process.server.getStore();
        final String guid = store.books().get(2).guid;
        final String name = store.books().get(2).name;
        store.addActivationCode(guid, "CARD-4410", 1);
        store.addActivationCode(guid, "CARD-5520", 1);
        assertEquals(0, store.activate(0, "another-phone", guid, "CARD-5520"));
        // as MainManageActivity opens the scanner
        Intent opened = new Intent(app, ScanActivity.class).putExtra("fromwhere", "bookStore");

        ScanActivity scan = scanQr(opened, "CARD-0000");
        assertEquals(scan.getString(com.syviria.dreambook.R.string.activate_code_in_correct), shownText());
        scan = scanQr(opened, "CARD-5520");
        assertEquals(scan.getString(com.syviria.dreambook.R.string.single_code_exceed, name), shownText());
        assertFalse(DBActivationManager.getInstance().isBookActivated(app, guid));

        final ScanActivity activating = scanQr(opened, "CARD-4410");
        assertEquals(activating.getString(com.syviria.dreambook.R.string.single_activated_and_no_downloaded, name), shownText());
        tap(DialogAction.POSITIVE); // activate and download
        tap(DialogAction.POSITIVE); // not on Wi-Fi: download now
        Backend.waitUntil(activating::isFinishing);
        assertTrue(DBActivationManager.getInstance().isBookActivated(app, guid));
        assertEquals("CARD-4410", store.activationCode(0, MxrPlugin.getDeviceId(app), guid));
        assertEquals(MainManageActivity.class.getName(), shadowOf(activating).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A preview QR code (qid) is looked up on the server; the preview download screen fetches its 3D model
     * from the object store's bucket (with the server's temporary token) and opens it in the model viewer.
     */
    @Test
    @Config(shadows = DeviceInetAddresses.class)
    public void previewQrCodeDownloadsAndOpensTheModel() throws Exception {
        Store store = process.server.getStore();
        store.addPreview("7301", "models/preview/stegosaurus.zip", 2);
        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("fromwhere", "bookStore")).setup().get();
        scan.onScanResult(64, "http://qr.scanbooks.example/preview?qid=7301&type=1");
        final Intent[] opened = new Intent[1];
        Backend.waitUntil(() -> (opened[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(ScanPreviewDownloadActivity.class.getName(), opened[0].getComponent().getClassName());
        ResFile model = (ResFile) opened[0].getSerializableExtra(".res_file");
        assertEquals("models/preview/stegosaurus.zip", model.getFileName());
        assertEquals(2, model.getPreviewType());
        assertEquals(store.preview("7301").file.length, model.getSize());
        assertTrue(scan.isFinishing());

        final ScanPreviewDownloadActivity download = Robolectric.buildActivity(ScanPreviewDownloadActivity.class, opened[0]).setup().get();
        Backend.waitUntil(() -> (opened[0] = shadowOf(download).getNextStartedActivity()) != null);
        assertNotNull("the model did not download", opened[0]);
        assertEquals(ModelViewActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(MXRConstant.PREVIEW_MODEL_PATH + "stegosaurus", opened[0].getStringExtra("modelPath"));
        assertTrue(new File(MXRConstant.PREVIEW_MODEL_PATH + "stegosaurus/model.txt").exists());
    }

    /** The user backs out of the scanner before its camera has opened (it opens 300 ms after the screen): no camera stays held. */
    @Test
    public void leavingBeforeTheCameraOpensHoldsNoCamera() {
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("fromwhere", "bookStore")).create().start().resume();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Camera camera = screen.get().camera;
        assertTrue("the camera was opened after the screen closed and is still held", camera == null || shadowOf(camera).isReleased());
    }

    /**
     * The camera can't be opened (another app holds it): the scanner says so and closes, and its
     * scan-line thread, started on resume, ends with it.
     */
    @Test
    @Config(shadows = HeldCamera.class)
    public void cameraThatCannotOpenClosesTheScannerAndItsThread() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("fromwhere", "bookStore")).setup();
        Backend.waitUntil(screen.get()::isFinishing);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getClass().getName().endsWith("BaseScanActivity$ScanThread")) {
                thread.join(5000);
                assertFalse("the scan-line thread still runs after the screen closed", thread.isAlive());
            }
        }
    }

    /** As a device answers it while another app holds the camera. */
    @Implements(Camera.class)
    public static class HeldCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** As a device answers it: a host name is no numeric address (Robolectric's look-up resolves the name). */
    @Implements(InetAddresses.class)
    public static class DeviceInetAddresses {
        @Implementation
        public static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+") || address.contains(":");
        }
    }

    /** A new scan screen, handed an activation QR code with the code, once it shows its answer. */
    private static ScanActivity scanQr(Intent opened, String code) throws Exception {
        Dialog last = ShadowDialog.getLatestDialog();
        if (last != null) {
            last.dismiss();
        }
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, opened).setup().get();
        scan.onScanResult(64, "http://qr.scanbooks.example/activate?a_c=" + code);
        Backend.waitUntil(() -> shownText() != null);
        return scan;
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
