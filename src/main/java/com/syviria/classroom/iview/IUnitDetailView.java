package com.syviria.classroom.iview;

import com.syviria.classroom.api.model.UnitDetailModel;

/**
 * The screen of one unit of an AR course.
 */
public interface IUnitDetailView {
    /**
     * detail is null when the unit could not be had.
     */
    void onUnitDetail(UnitDetailModel detail);
}
