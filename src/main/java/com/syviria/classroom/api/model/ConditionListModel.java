package com.syviria.classroom.api.model;

import java.util.List;

/**
 * The filter options of the video course lists: by grade and by course type.
 */
public class ConditionListModel {
    private List<ConditionModel> gradeTypeList;
    private List<ConditionModel> courseTypeList;

    public List<ConditionModel> getGradeTypeList() {
        return gradeTypeList;
    }

    public List<ConditionModel> getCourseTypeList() {
        return courseTypeList;
    }
}
