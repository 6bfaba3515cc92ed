/*
 * Holds one page of template modules as returned by getModules; hasNextPage tells whether another
 * page can be requested.
 */
package com.syviria.classroom.api.model;

import com.syviria.classroom.entity.CourseModuleDetail;

import java.util.List;

/**
 * One page of a template's modules.
 */
public class CourseModulePageModel {
    private List<CourseModuleDetail> list;
    private boolean hasNextPage;

    public List<CourseModuleDetail> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
