package com.syviria.classroom.iview;

import com.syviria.classroom.entity.CourseModuleDetail;

import java.util.List;

/**
 * A screen that shows the modules of a course template (the course home, a template's page).
 */
public interface ICourseView {
    void showLoading();

    void dismissLoading();

    /**
     * One page of modules; data is null when the template has no content.
     */
    void loadCourses(List<CourseModuleDetail> data, boolean hasNextPage);

    void fail(int code, String message);
}
