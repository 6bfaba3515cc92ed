package com.syviria.classroom.iview;

import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseInfo;

import java.util.List;

/**
 * The course detail screen: the course's banners and its price and purchase state.
 */
public interface IClassInfoView {
    void showBanner(List<CourseBanner> courseBanner);

    /**
     * courseInfo is null when it could not be had.
     */
    void onCourse(CourseInfo courseInfo);
}
