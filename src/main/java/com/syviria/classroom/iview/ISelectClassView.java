package com.syviria.classroom.iview;

import com.syviria.classroom.entity.Course;
import com.syviria.classroom.entity.Courseparams;

import java.util.List;

/**
 * The AR course list filtered by grade, subject and version.
 */
public interface ISelectClassView {
    /**
     * The filter options; null when they could not be had.
     */
    void showParams(Courseparams courseParams);

    /**
     * A page of courses to append; null when it could not be had.
     */
    void loadCourses(List<Course> courses, boolean hasMore);

    /**
     * The courses shown so far, loaded again, to refresh their numbers; null on failure.
     */
    void loadCourses(List<Course> courses);

    void addCourseSuccess(String courseId);
}
