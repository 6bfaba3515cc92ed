/*
 * Shows the header of a video course's lesson list: cover, optional description, play count and a
 * state label. setData sets everything from the course's data. buyedState and addedToMyClass later
 * switch only the state label, after a purchase or an add.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * Header of a video course's lesson list: cover, description, play count and the user's state
 * with the course (bought / in "my courses").
 */
public class HeaderVideoClass extends BaseItem {
    private final ImageView ivCover;
    private final TextView tvDesc;
    private final TextView tvPlayTimes;
    private final TextView tvState;

    public HeaderVideoClass(Context context, ViewGroup parent) {
        super(context, parent, R.layout.header_video_class);
        ivCover = findViewById(R.id.iv_video_class_cover);
        tvDesc = findViewById(R.id.tv_video_class_desc);
        tvPlayTimes = findViewById(R.id.tv_video_class_play_times);
        tvState = findViewById(R.id.tv_video_class_state);
    }

    /**
     * desc is null before the course's detail has arrived; purchaseType 2 is a free course.
     */
    public void setData(String coverUrl, String desc, boolean isBuy, int playTimes, int purchaseType) {
        LoadImageHelper.loadURLImage(ivCover, coverUrl, R.drawable.shape_course_cover);
        // Hidden while null; an empty string still shows the view.
        tvDesc.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        tvDesc.setText(desc);
        // The count is formatted into the play-times string resource.
        tvPlayTimes.setText(mContext.getString(R.string.classroom_play_times, playTimes));
        // Not bought hides the label; bought shows "in my courses" for purchaseType 2 and "bought"
        // for any other type.
        if (isBuy) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(purchaseType == 2 ? R.string.classroom_in_my_courses : R.string.classroom_bought);
        } else {
            tvState.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bought label without a full setData, using the given context to read the string.
     */
    public void buyedState(Context context) {
        tvState.setVisibility(View.VISIBLE);
        tvState.setText(context.getString(R.string.classroom_bought));
    }

    /**
     * Same as buyedState, but with the "in my courses" label.
     */
    public void addedToMyClass(Context context) {
        tvState.setVisibility(View.VISIBLE);
        tvState.setText(context.getString(R.string.classroom_in_my_courses));
    }
}
