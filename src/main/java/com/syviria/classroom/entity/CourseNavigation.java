package com.syviria.classroom.entity;

/**
 * An entry of the course home's navigation strip: it opens the modules of one template.
 */
public class CourseNavigation {
    private int templateId;
    private String name;
    private String iconUrl;

    public int getTemplateId() {
        return templateId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
