/*
 * Binds one lesson of a video course: its cover, its name and a state label. The protected
 * constructor lets a subclass inflate its own layout. That layout must still contain the three
 * view ids looked up here.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.api.model.VideoInfoModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * A lesson of a video course: its cover, name and whether it is free, bought or for sale.
 */
public class VideoClassListItem extends BaseItem {
    protected final ImageView ivCover;
    protected final TextView tvName;
    protected final TextView tvState;

    public VideoClassListItem(Context context, ViewGroup parent) {
        this(context, parent, R.layout.item_video_class_list);
    }

    protected VideoClassListItem(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        ivCover = findViewById(R.id.iv_video_cover);
        tvName = findViewById(R.id.tv_video_name);
        tvState = findViewById(R.id.tv_video_state);
    }

    /**
     * courseBought: the whole course is bought; purchaseType 1: lessons are not sold one by one.
     */
    public void setData(VideoInfoModel video, boolean courseBought, int purchaseType) {
        LoadImageHelper.loadURLImage(ivCover, video.getVideoCoverUrl(), R.drawable.shape_course_cover);
        tvName.setText(video.getVideoName());
        // The checks run in order and the first match wins: bought beats free, and free beats
        // whole-course-only. Only a paid lesson of a course sold per lesson shows its price. For
        // example, a free lesson of a bought course shows bought, and an unbought lesson priced 30
        // with purchaseType 0 shows 30 through classroom_coin_price.
        if (courseBought || video.isBuy()) {
            tvState.setText(R.string.classroom_bought);
        } else if (video.isFree()) {
            tvState.setText(R.string.classroom_free);
        } else if (purchaseType == 1) {
            tvState.setText(R.string.classroom_whole_course_only);
        } else {
            tvState.setText(mContext.getString(R.string.classroom_coin_price, video.getVideoPrice()));
        }
    }
}
