package com.syviria.classroom.dialog;

import com.syviria.classroom.api.model.ConditionModel;

/**
 * Receives the choice made in the grade and course-type pop windows of the video course lists.
 */
public interface VideoClassSortListener {
    void onGradeSort(ConditionModel conditionModel);

    void onCourseSort(ConditionModel conditionModel);
}
