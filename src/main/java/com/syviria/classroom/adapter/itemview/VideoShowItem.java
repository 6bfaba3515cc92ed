/*
 * Reuses the lesson row binding with its own layout and highlights the lesson whose selected flag
 * is set.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;

import com.syviria.classroom.R;
import com.syviria.classroom.api.model.VideoInfoModel;

/**
 * A lesson in the list under the player; the one playing is highlighted.
 */
public class VideoShowItem extends VideoClassListItem {
    public VideoShowItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_video_show);
    }

    @Override
    public void setData(VideoInfoModel video, boolean courseBought, int purchaseType) {
        super.setData(video, courseBought, purchaseType);
        itemView.setSelected(video.isSelected());
        // The colour is set on both branches, so a recycled row that was selected returns to the
        // normal colour.
        tvName.setTextColor(video.isSelected() ? 0xFF1E88E5 : 0xFF333333);
    }
}
