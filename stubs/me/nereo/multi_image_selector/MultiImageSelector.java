// Small replacement for multi-image-selector's MultiImageSelector: builds the request and starts MultiImageSelectorActivity, which answers with the chosen images' file paths under "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class MultiImageSelector {
    private boolean showCamera = true;
    private int count = 9;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;
    private ArrayList<String> origin;
    private boolean showVideo;
    private boolean onlyShowVideo;
    private boolean allowRecording;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** The most images one pick may return (multi mode). */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        mode = MultiImageSelectorActivity.MODE_SINGLE;
        return this;
    }

    public MultiImageSelector multi() {
        mode = MultiImageSelectorActivity.MODE_MULTI;
        return this;
    }

    /** Videos may be picked besides images. */
    public MultiImageSelector showVideo(boolean show) {
        showVideo = show;
        return this;
    }

    /** Only videos may be picked. */
    public MultiImageSelector onlyShowVideo(boolean only) {
        onlyShowVideo = only;
        return this;
    }

    /** The camera offer records a video (instead of taking a picture). */
    public MultiImageSelector allowRecording(boolean allow) {
        allowRecording = allow;
        return this;
    }

    /** Items can be looked at in full before they are chosen: the system picker always offers that. */
    public MultiImageSelector showDetail(boolean show) {
        return this;
    }

    /** Chosen items are marked with their order number: the system picker always marks them so. */
    public MultiImageSelector selectedStatusByNum() {
        return this;
    }

    /** Images already chosen, which the answer keeps in front. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext()), requestCode);
    }

    private Intent intent(Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MIME, onlyShowVideo ? "video/*" : showVideo ? "*/*" : "image/*");
        intent.putExtra(MultiImageSelectorActivity.EXTRA_RECORD_VIDEO, allowRecording);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        return intent;
    }
}
