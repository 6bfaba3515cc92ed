package com.syviria.classroom.iview;

import com.syviria.classroom.api.model.ConditionListModel;
import com.syviria.classroom.entity.Courseparams;

import java.util.List;

/**
 * The classroom pages: banners, the user's and recommended courses, and the video course list
 * with its filters.
 */
public interface IClassRoomView {
    void showLoading();

    void dismissLoading();

    /**
     * A request of the page failed.
     */
    void fail();

    /**
     * A course was added to the user's courses.
     */
    void afterChooseCourse();

    void changeGrade(List<Courseparams.Grade> gradeList);

    /**
     * The filter options of the video list arrived.
     */
    void getCondition(ConditionListModel model);

    /**
     * A page of video courses was put into the list.
     */
    void getVideoSuccess();
}
