package com.syviria.classroom.iview;

import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.api.model.VideoInfoModel;

/**
 * A screen of a video course: its lessons, buying them and playing them.
 */
public interface IVideoClassListView {
    /**
     * model is null when the course could not be had.
     */
    void onLoadDetail(VideoCourseModel model);

    /**
     * A purchase went through: itemType 1 the whole course (itemId the course), 2 one lesson
     * (itemId its courseDetailId).
     */
    void onBuyClass(int itemId, int itemType);

    /**
     * The user's balance (美学值) is known: show what may be bought.
     */
    void onCheckBuyType(boolean isWholeCourse, VideoInfoModel model, double coinNum);

    /**
     * 0 when the free course was added to "my courses", else the server's error code.
     */
    void onAddFreeCourse(int resultCode);

    /**
     * The lesson may be played: info carries its address and where the user stopped.
     */
    void onPlayVideo(VideoInfoModel info);
}
