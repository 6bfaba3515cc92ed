/*
 * Binds one video course to a grid cell: it loads the cover with a placeholder shape and fills in
 * the name and a formatted play count.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.api.model.VideoClassModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * A video course in the two-column video list: cover, name and play count.
 */
public class VideoClassItem extends BaseItem {
    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvPlayTimes;

    public VideoClassItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_video_class);
        ivCover = findViewById(R.id.iv_video_class_item_cover);
        tvName = findViewById(R.id.tv_video_class_item_name);
        tvPlayTimes = findViewById(R.id.tv_video_class_item_play_times);
    }

    public void setData(VideoClassModel model) {
        LoadImageHelper.loadURLImage(ivCover, model.getCourseCoverUrl(), R.drawable.shape_course_cover);
        tvName.setText(model.getCourseName());
        // The play count is formatted into the classroom_play_times string resource, so that
        // resource needs one numeric placeholder; a count of 1200 is placed there.
        tvPlayTimes.setText(mContext.getString(R.string.classroom_play_times, model.getVideoPlayShowTimes()));
    }
}
