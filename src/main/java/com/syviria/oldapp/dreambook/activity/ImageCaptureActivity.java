/*
 * onCreate works out the target file, makes its folder and hands the camera app a FileProvider Uri
 * for it. onActivityResult then checks that file and builds the result. mOutPath is the only state
 * shared between the two, and onSaveInstanceState keeps it across recreation.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes one picture with the camera for a book page. The extra "path" is the folder the picture
 * goes to; "imageRetakePath", when given, is the picture to replace. The result carries the
 * picture's path as "select_result" (a one-item list, as the image selector returns it) and as
 * "name", and its Uri as the data.
 */
public class ImageCaptureActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_OUT_PATH = "outPath";

    private String mOutPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the screen is recreated while the camera is open, the capture is already under way,
        // so only the target path is restored for onActivityResult.
        if (savedInstanceState != null) {
            mOutPath = savedInstanceState.getString(KEY_OUT_PATH);
            return;
        }
        Intent intent = getIntent();
        String folder = intent.getStringExtra("path");
        String retakePath = intent.getStringExtra("imageRetakePath");
        // A retake path wins over the folder, and that picture is overwritten in place.
        if (!TextUtils.isEmpty(retakePath)) {
            mOutPath = retakePath;
        } else if (!TextUtils.isEmpty(folder)) {
            // The folder is joined with no separator, so it must end with one: folder "pages/" and
            // time 12345 give "pages/12345.jpg".
            mOutPath = folder + System.currentTimeMillis() + ".jpg";
        } else {
            // With neither extra there is nowhere to write, so the screen ends at once.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File parent = new File(mOutPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app writes through the app's FileProvider (authority <package>.fileprovider)
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(mOutPath));
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These flags let the camera app write to, and read, the FileProvider Uri.
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the capture intent.
            Toast.makeText(this, R.string.capture_no_camera_app, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_OUT_PATH, mOutPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        File file = mOutPath == null ? null : new File(mOutPath);
        // RESULT_OK alone is not enough: the file must also exist and be non-empty before it is
        // reported.
        if (resultCode == RESULT_OK && file != null && file.exists() && file.length() > 0) {
            ArrayList<String> result = new ArrayList<String>();
            result.add(mOutPath);
            Intent back = new Intent();
            back.setData(Uri.fromFile(file));
            back.putStringArrayListExtra("select_result", result);
            back.putExtra("name", mOutPath);
            setResult(RESULT_OK, back);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
