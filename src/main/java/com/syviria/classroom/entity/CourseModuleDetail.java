package com.syviria.classroom.entity;

import java.util.List;

/**
 * A module (floor) of a course template: a titled group of courses. moduleType picks the layout:
 * 1 a horizontal strip, 2 a two-column grid, 3 a list.
 */
public class CourseModuleDetail {
    private int moduleId;
    private String moduleName;
    private int moduleType;
    private List<CourseModuleItem> arCourseModuleInfoDetailVoList;

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getModuleType() {
        return moduleType;
    }

    public List<CourseModuleItem> getArCourseModuleInfoDetailVoList() {
        return arCourseModuleInfoDetailVoList;
    }
}
