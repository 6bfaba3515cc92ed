/*
 * Holds the reply of a course search as one page: a CourseBean with a list of ListBean entries and
 * a hasNextPage flag. The static nested types can be created without an outer instance, and the
 * getters return the stored objects themselves. Nothing here fetches, counts or merges pages, so a
 * caller that loads more must append each new list and stop once hasNextPage is false.
 */
package com.syviria.oldapp.dreambook.model.gson;

import java.util.List;

/**
 * 课程搜索的结果(接口字段名): 一页课程
 */
public class GsSearchClass {
    /**
     * Shares its name with GsSearchAll.CourseBean but is a different type holding a page rather
     * than one course, so imports must name the right one.
     */
    private CourseBean course;

    public CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseBean course) {
        this.course = course;
    }

    public static class CourseBean {
        /**
         * Null until set; unlike the book page in GsSearchAll there is no total size or first-page
         * flag, only the next-page flag.
         */
        private List<ListBean> list;
        /**
         * Defaults to false, so an unfilled page reads as the last one.
         */
        private boolean hasNextPage;

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Mirrors GsSearchAll.CourseBean minus id, name, imageUrl and totalUnitNum, as a separate
         * class with only the default constructor, so moving data between the two takes a copy
         * field by field.
         */
        public static class ListBean {
            private int coinNum;
            /**
             * isBuy, isSubscribed and isFree are ints, so an unset flag reads as 0.
             */
            private int isBuy;
            private int bookNum;
            private int gradeId;
            /**
             * The only identifier in this class, since no separate id field exists.
             */
            private int courseId;
            /**
             * The only image field, with no separate imageUrl as in the combined search.
             */
            private String courseImageUrl;
            private int isSubscribed;
            /**
             * The only name here; there is no plain name field to fall back on.
             */
            private String courseName;
            private int partNum;
            private int personNum;
            private int subjectId;
            private int unitNum;
            private int versionId;
            private int courseType;
            private String description;
            private int videoPlayShowTimes;
            /**
             * Written only through setIsFree; with no other constructor, every field starts at 0
             * or null.
             */
            private int isFree;

            public int getCoinNum() {
                return coinNum;
            }

            public void setCoinNum(int coinNum) {
                this.coinNum = coinNum;
            }

            public int getIsBuy() {
                return isBuy;
            }

            public void setIsBuy(int isBuy) {
                this.isBuy = isBuy;
            }

            public int getBookNum() {
                return bookNum;
            }

            public void setBookNum(int bookNum) {
                this.bookNum = bookNum;
            }

            public int getGradeId() {
                return gradeId;
            }

            public void setGradeId(int gradeId) {
                this.gradeId = gradeId;
            }

            public int getCourseId() {
                return courseId;
            }

            public void setCourseId(int courseId) {
                this.courseId = courseId;
            }

            public String getCourseImageUrl() {
                return courseImageUrl;
            }

            public void setCourseImageUrl(String courseImageUrl) {
                this.courseImageUrl = courseImageUrl;
            }

            public int getIsSubscribed() {
                return isSubscribed;
            }

            public void setIsSubscribed(int isSubscribed) {
                this.isSubscribed = isSubscribed;
            }

            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public int getPartNum() {
                return partNum;
            }

            public void setPartNum(int partNum) {
                this.partNum = partNum;
            }

            public int getPersonNum() {
                return personNum;
            }

            public void setPersonNum(int personNum) {
                this.personNum = personNum;
            }

            public int getSubjectId() {
                return subjectId;
            }

            public void setSubjectId(int subjectId) {
                this.subjectId = subjectId;
            }

            public int getUnitNum() {
                return unitNum;
            }

            public void setUnitNum(int unitNum) {
                this.unitNum = unitNum;
            }

            public int getVersionId() {
                return versionId;
            }

            public void setVersionId(int versionId) {
                this.versionId = versionId;
            }

            public int getCourseType() {
                return courseType;
            }

            public void setCourseType(int courseType) {
                this.courseType = courseType;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public int getVideoPlayShowTimes() {
                return videoPlayShowTimes;
            }

            public void setVideoPlayShowTimes(int videoPlayShowTimes) {
                this.videoPlayShowTimes = videoPlayShowTimes;
            }

            public int getIsFree() {
                return isFree;
            }

            public void setIsFree(int isFree) {
                this.isFree = isFree;
            }
        }
    }
}
