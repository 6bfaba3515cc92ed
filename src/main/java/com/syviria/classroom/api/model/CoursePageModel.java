/*
 * Holds one page of courses from the course list requests; hasNextPage tells the caller whether to
 * request another page.
 */
package com.syviria.classroom.api.model;

import com.syviria.classroom.entity.Course;

import java.util.List;

/**
 * One page of courses.
 */
public class CoursePageModel {
    private List<Course> list;
    private boolean hasNextPage;

    public List<Course> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
