/*
 * Id-and-name option. getId and getName return the same fields as getGradeID and getGradeName.
 */
package com.syviria.dreambook.model;

/**
 * 选项(年级、年龄、性别): id 和名字. 两个选项名字相同即相同
 */
public class Grade {
    private int mGradeID;
    private String mGradeName;

    public Grade() {
    }

    public Grade(int gradeID, String gradeName) {
        mGradeID = gradeID;
        mGradeName = gradeName;
    }

    public int getGradeID() {
        return mGradeID;
    }

    public void setGradeID(int gradeID) {
        mGradeID = gradeID;
    }

    public String getGradeName() {
        return mGradeName;
    }

    public void setGradeName(String gradeName) {
        mGradeName = gradeName;
    }

    public int getId() {
        return mGradeID;
    }

    public String getName() {
        return mGradeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Grade)) {
            return false;
        }
        // The id is ignored here. Grade(1, "A") equals Grade(7, "A"), and two grades with null
        // names are equal.
        String other = ((Grade) o).mGradeName;
        return mGradeName == null ? other == null : mGradeName.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, with 0 for a null name. This matches equals, so grades with the
        // same name fall into the same HashSet or HashMap bucket.
        return mGradeName == null ? 0 : mGradeName.hashCode();
    }
}
