/*
 * Shows an AR resource row and maps its download record to a label and a progress bar. setData
 * sets the whole row from the resource and its record. setProgress only updates the bar while a
 * download runs.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.ARResourceDetail;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.util.downloader.SingleDownloaderJson;

/**
 * An AR resource of a unit with its download state (json is its download record, null before the
 * first download): 1 paused, 2 downloading, 3 done.
 */
public class ARResourceItem extends BaseItem {
    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvState;
    private final ProgressBar pbDownload;
    private final View vRead;

    public ARResourceItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_ar_resource);
        ivCover = findViewById(R.id.iv_ar_resource_cover);
        tvName = findViewById(R.id.tv_ar_resource_name);
        tvState = findViewById(R.id.tv_ar_resource_state);
        pbDownload = findViewById(R.id.pb_ar_resource);
        vRead = findViewById(R.id.v_ar_resource_read);
    }

    public void setData(ARResourceDetail detail, SingleDownloaderJson json) {
        LoadImageHelper.loadURLImage(ivCover, detail.getImageUrl(), R.drawable.shape_course_cover);
        tvName.setText(detail.getName());
        vRead.setVisibility(detail.getIsRead() == 1 ? View.VISIBLE : View.GONE);
        // With no record the state is 0, which falls through to the plain download label below.
        int state = json == null ? 0 : json.getDownloadState();
        // The bar shows for paused (1) and downloading (2) only; a finished (3) or never started
        // resource hides it.
        pbDownload.setVisibility(state == 2 || state == 1 ? View.VISIBLE : View.GONE);
        if (state == 3) {
            tvState.setText(R.string.classroom_resource_open);
        } else if (state == 2) {
            tvState.setText(R.string.classroom_resource_downloading);
        } else if (state == 1) {
            tvState.setText(R.string.classroom_resource_paused);
        } else {
            tvState.setText(R.string.classroom_resource_download);
        }
    }

    /**
     * Percent (0 to 100) of the running download.
     */
    public void setProgress(float percent) {
        // Shows the bar even if the last setData hid it, so a progress update that arrives before
        // a state change still appears.
        pbDownload.setVisibility(View.VISIBLE);
        // The cast truncates, so 42.9 shows as 42.
        pbDownload.setProgress((int) percent);
    }
}
