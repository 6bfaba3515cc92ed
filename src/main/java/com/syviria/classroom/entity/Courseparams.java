package com.syviria.classroom.entity;

import java.util.List;

/**
 * The filters of the AR course list: grades, subjects and textbook versions.
 */
public class Courseparams {
    private List<Grade> gradeList;
    private List<Grade> subjectList;
    private List<Grade> versionList;

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public List<Grade> getSubjectList() {
        return subjectList;
    }

    public List<Grade> getVersionList() {
        return versionList;
    }

    /**
     * One option of a filter (a grade, a subject or a version).
     */
    public static class Grade {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
