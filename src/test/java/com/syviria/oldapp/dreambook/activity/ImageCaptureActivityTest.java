/*
 * Robolectric tests for ImageCaptureActivity on a plain Application, with a FileProvider
 * registered by hand before each test and each capture folder placed under a JUnit temporary
 * folder. The activity is created with the folder as its "path" extra and at once asks the camera
 * for a result. The tests read that intent and may write bytes to the file its EXTRA_OUTPUT uri
 * points at. After feeding back RESULT_OK, they check that the activity finishes with the file's
 * path, or with RESULT_CANCELED when nothing was written.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.syviria.oldapp.dreambook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adding a photo to a book page: the capture screen has the camera write into the page's marker
 * folder and hands the picture back the way the reader reads a picked image ("select_result").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCaptureActivityTest {

    /**
     * Deleted after each test, so files written by the fake camera do not carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's FileProvider, as the manifest declares it. */
    @Before
    public void registerFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = app.getPackageName() + ".fileprovider";
        info.name = FileProvider.class.getName();
        info.packageName = app.getPackageName();
        info.applicationInfo = app.getApplicationInfo();
        info.grantUriPermissions = true;
        info.metaData = new Bundle();
        // The paths resource sits under the meta-data key FileProvider reads; without it no file
        // could be mapped to a content uri under this authority.
        info.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.screens_o2_capture_paths);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
    }

    private ActivityController<ImageCaptureActivity> start(String folder) {
        Intent intent = new Intent().putExtra("path", folder);
        // Only create() is called, because the camera request is expected to be issued while the
        // activity is being created.
        return Robolectric.buildActivity(ImageCaptureActivity.class, intent).create();
    }

    @Test
    public void takenPictureGoesBackAsTheSelectedImage() throws Exception {
        // The markers subfolder is never made by the test, so the FileOutputStream below succeeds
        // only if the activity created it.
        String folder = tmp.getRoot().getAbsolutePath() + File.separator + "markers" + File.separator;
        ImageCaptureActivity activity = start(folder).get();
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // the provider's "root" path maps the uri onto the file system
        File out = new File(output.getPath().substring("/root".length()));
        assertEquals(new File(folder), out.getParentFile());

        FileOutputStream stream = new FileOutputStream(out);
        stream.write(new byte[]{1, 2, 3});
        stream.close();
        // The three bytes make the picture non-empty, which is what separates this OK result from
        // the cancelled one in the next test.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The path comes back twice: as the single item of the select_result list and as the
        // "name" extra.
        assertEquals(new ArrayList<String>(Collections.singletonList(out.getPath())),
                result.getStringArrayListExtra("select_result"));
        assertEquals(out.getPath(), result.getStringExtra("name"));
    }

    @Test
    public void cancelledOrEmptyShotReturnsNothing() {
        String folder = tmp.getRoot().getAbsolutePath() + File.separator;
        ImageCaptureActivity activity = start(folder).get();
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // the camera app reported OK but wrote no picture
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // Although the camera reported OK, a picture that was never written turns into
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
