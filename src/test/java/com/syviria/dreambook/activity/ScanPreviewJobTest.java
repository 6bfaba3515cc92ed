/*
 * Drives two paths from a scanned preview code. In the first, a ResFile whose model folder already
 * exists is handed to ScanPreviewDownloadActivity. That activity must start ModelViewActivity with
 * the folder as modelPath and finish itself. The viewer's intent is then replayed into a real
 * ModelViewActivity, and the messages it logs under the UnityPlayer tag are checked for the folder
 * and the preview type. In the second, ScanActivity is given an unknown preview code and must
 * start nothing and show the not-recognised MaterialDialog. The JobRule field wraps each test.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.account.JobRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.Backend;

/**
 * A scanned code's 3D preview that is already on the device opens in the model viewer at
 * once, which hands the model's folder and file type to the 3D engine (a stand-in here: only the
 * hand-over is checked, no model is drawn).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPreviewJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void downloadedPreviewOpensInTheModelViewer() {
        // The folder made here is the same path the viewer intent must carry as modelPath below,
        // so this name and the expected extra have to stay in step.
        new File(MXRConstant.PREVIEW_MODEL_PATH + "dino").mkdirs();
        ResFile resFile = new ResFile();
        resFile.setFileName("models/dino.zip");
        // This type comes back unchanged in the ShowQrCodeScanningPreviewModelType(2) message
        // checked at the end.
        resFile.setPreviewType(2);
        // as ScanActivity.openPreviewDownload opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPreviewDownloadActivity.class)
                .putExtra(".res_file", resFile);
        ScanPreviewDownloadActivity download = Robolectric.buildActivity(ScanPreviewDownloadActivity.class, intent).setup().get();
        // getNextStartedActivity takes the intent off the shadow's queue. If nothing was started
        // it returns null, and the next line fails on getComponent.
        Intent viewer = shadowOf(download).getNextStartedActivity();
        assertEquals(ModelViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(MXRConstant.PREVIEW_MODEL_PATH + "dino", viewer.getStringExtra("modelPath"));
        assertTrue(download.isFinishing());

        // Clearing the log first leaves only the messages written while the viewer is set up.
        ShadowLog.clear();
        Robolectric.buildActivity(ModelViewActivity.class, viewer).setup();
        List<String> sent = new ArrayList<String>();
        // Gathers every message logged under the tag. The list's toString is passed as the
        // assertion message, so a failure shows all that was sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            sent.add(item.msg);
        }
        assertTrue(sent.toString(), sent.contains("UnitySendMessage Game.ShowQrCodeScanningPreviewModel(" + MXRConstant.PREVIEW_MODEL_PATH + "dino)"));
        assertTrue(sent.toString(), sent.contains("UnitySendMessage Game.ShowQrCodeScanningPreviewModelType(2)"));
    }

    /** A preview QR code whose qid the server knows no preview for is not recognised, and nothing opens. */
    @Test
    public void unknownPreviewCodeIsNotRecognised() throws Exception {
        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("fromwhere", "bookStore")).setup().get();
        scan.onScanResult(64, "http://qr.scanbooks.example/preview?qid=7399&type=1");
        // The wait ends on either outcome, so a wrongly started activity stops the wait at once
        // and fails the null check below instead of timing out.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog || shadowOf(scan).peekNextStartedActivity() != null);
        // peek leaves the queue as it is, unlike getNextStartedActivity.
        assertNull(shadowOf(scan).peekNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(com.syviria.dreambook.R.string.qr_not_recoginze), dialog.getContentView().getText().toString());
    }
}
