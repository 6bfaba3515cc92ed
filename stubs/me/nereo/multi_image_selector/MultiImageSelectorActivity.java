// Small replacement for multi-image-selector's picker screen: lets the user pick images (or videos) with the system picker (or take one with the camera), copies each into the app's cache and answers their file paths.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /** "image/*", "video/*" or, for both, "*" + "/*". */
    public static final String EXTRA_MIME = "mime";
    public static final String EXTRA_RECORD_VIDEO = "record_video";
    /** The answer: ArrayList<String> of image file paths. */
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_PICK = 1;
    private static final String TAG = "MultiImageSelector";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // the picker is already open
        boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        String mime = getIntent().getStringExtra(EXTRA_MIME);
        if (mime == null) mime = "image/*";
        pick.setType(mime);
        if ("*/*".equals(mime)) pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true)) {
            boolean record = getIntent().getBooleanExtra(EXTRA_RECORD_VIDEO, false);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(record ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
        int max = multi ? Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9)) : 1;
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (multi && origin != null) {
            for (String path : origin) if (result.size() < max) result.add(path);
        }
        // The library's grid stops the user at the limit while they choose, but the system picker
        // allows any number, so picks beyond max are dropped here in the order they came. With max
        // 9 and 7 origin paths, only the first 2 new picks are kept.
        for (String path : pickedFiles(data)) {
            if (result.size() >= max) break;
            if (!result.contains(path)) result.add(path);
        }
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        }
        finish();
    }

    /** The picked images as files: the camera's picture, or copies of the picked content. */
    private List<String> pickedFiles(Intent data) {
        List<String> paths = new ArrayList<>();
        Bundle extras = data.getExtras();
        Object photo = extras == null ? null : extras.get("data");
        if (photo instanceof Bitmap) {
            File file = newFile(".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, out);
                paths.add(file.getAbsolutePath());
            } catch (IOException e) {
                Log.w(TAG, "cannot save the photo: " + e);
            }
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toFile(uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    /**
     * The library answers the images' own paths from the media store. Here content is copied into
     * the cache's multi_image_selector folder, so each answered path names a new copy; only a
     * file: URI keeps its own path.
     */
    private String toFile(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String type = getContentResolver().getType(uri);
        File file = newFile(type != null && type.startsWith("video/") ? ".mp4" : ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    private File newFile(String extension) {
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(base, "multi_image_selector");
        dir.mkdirs();
        return new File(dir, "pick_" + System.nanoTime() + extension);
    }
}
