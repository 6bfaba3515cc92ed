/*
 * Holds the reply of a combined search in three parts: one page of books, a list of courses and a
 * list of zones, each read through its own getter. The nested classes are static, so each part can
 * be built without a GsSearchAll instance. The book page and both lists stay null until set, and
 * the getters return the stored objects themselves rather than copies, so a caller that edits a
 * returned list edits this reply too.
 */
package com.syviria.oldapp.dreambook.model.gson;

import java.util.List;

/**
 * 综合搜索的结果(接口字段名): 书(分页)、课程和专区
 */
public class GsSearchAll {
    /**
     * A single page object, unlike course and zone, which are plain lists with no paging data.
     */
    private BookBeanX book;
    private List<CourseBean> course;
    private List<ZoneBean> zone;

    public BookBeanX getBook() {
        return book;
    }

    public void setBook(BookBeanX book) {
        this.book = book;
    }

    public List<CourseBean> getCourse() {
        return course;
    }

    public void setCourse(List<CourseBean> course) {
        // Stores the caller's list itself; no copy is made.
        this.course = course;
    }

    public List<ZoneBean> getZone() {
        return zone;
    }

    public void setZone(List<ZoneBean> zone) {
        this.zone = zone;
    }

    /**
     * 书的一页: 是否第一页、总数和这一页的书
     */
    public static class BookBeanX {
        /**
         * True for the first page; it stays false when unset, so an instance that was never filled
         * looks like a later page.
         */
        private boolean first;
        /**
         * Stored as given and not tied to content: nothing here makes it equal the length of
         * content, so the two may differ.
         */
        private int size;
        /**
         * May be null when unset, so callers must check before iterating.
         */
        private List<ContentBean> content;

        public boolean isFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        /**
         * Keeps the given list reference itself, so later changes the caller makes to that list
         * show here.
         */
        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        /**
         * Only a GUID string and a name identify a book here; unlike VIPBook there is no numeric
         * id.
         */
        public static class ContentBean {
            /**
             * Spelled with a capital GUID, unlike VIPBook's bookGuid, so the two fields do not map
             * onto each other by name.
             */
            private String bookGUID;
            private String bookName;

            public String getBookGUID() {
                return bookGUID;
            }

            public void setBookGUID(String bookGUID) {
                this.bookGUID = bookGUID;
            }

            public String getBookName() {
                return bookName;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }
        }
    }

    /**
     * 课程
     */
    public static class CourseBean {
        /**
         * Several values come in pairs, id and courseId, name and courseName, imageUrl and
         * courseImageUrl, held in separate fields that no code here keeps in step, so reading one
         * of a pair says nothing about the other.
         */
        private int id;
        private String name;
        private String imageUrl;
        private int coinNum;
        /**
         * isBuy and isSubscribed are ints, not booleans, so a flag read from an unfilled bean is
         * 0.
         */
        private int isBuy;
        private int bookNum;
        private int gradeId;
        private int courseId;
        private String courseImageUrl;
        private int isSubscribed;
        private String courseName;
        private int partNum;
        private int personNum;
        private int subjectId;
        private int totalUnitNum;
        private int unitNum;
        private int versionId;
        private int courseType;
        private String description;
        private int videoPlayShowTimes;
        /**
         * Not a constructor parameter, so it stays 0 after either constructor until setIsFree is
         * called.
         */
        private int isFree;

        /**
         * Declaring the full constructor removes Java's implicit no-argument one, so this empty
         * one keeps plain construction possible for code that fills the fields afterwards.
         */
        public CourseBean() {
        }

        /**
         * Copies twenty values in declared order; many adjacent parameters share a type, int or
         * String, so swapped arguments still compile, for example passing courseId where gradeId
         * belongs.
         */
        public CourseBean(int id, String name, String imageUrl, int coinNum, int isBuy, int bookNum, int gradeId, int courseId, String courseImageUrl, int isSubscribed, String courseName, int partNum, int personNum, int subjectId, int totalUnitNum, int unitNum, int versionId, int courseType, String description, int videoPlayShowTimes) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
            this.coinNum = coinNum;
            this.isBuy = isBuy;
            this.bookNum = bookNum;
            this.gradeId = gradeId;
            this.courseId = courseId;
            this.courseImageUrl = courseImageUrl;
            this.isSubscribed = isSubscribed;
            this.courseName = courseName;
            this.partNum = partNum;
            this.personNum = personNum;
            this.subjectId = subjectId;
            this.totalUnitNum = totalUnitNum;
            this.unitNum = unitNum;
            this.versionId = versionId;
            this.courseType = courseType;
            this.description = description;
            this.videoPlayShowTimes = videoPlayShowTimes;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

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

    /**
     * 专区
     */
    public static class ZoneBean {
        /**
         * Carries zone id, name and cover like SearchSuggestionModule, plus the two flags, but as
         * a separate type, so moving data between them needs a copy field by field.
         */
        private int zoneId;
        private String zoneName;
        private String zoneCover;
        /**
         * A String, unlike the int vipFlag, so it must be compared as text, not as a number.
         */
        private String couponFlag;
        private int vipFlag;

        public int getZoneId() {
            return zoneId;
        }

        public void setZoneId(int zoneId) {
            this.zoneId = zoneId;
        }

        public String getZoneName() {
            return zoneName;
        }

        public void setZoneName(String zoneName) {
            this.zoneName = zoneName;
        }

        public String getZoneCover() {
            return zoneCover;
        }

        public void setZoneCover(String zoneCover) {
            this.zoneCover = zoneCover;
        }

        public String getCouponFlag() {
            return couponFlag;
        }

        public void setCouponFlag(String couponFlag) {
            this.couponFlag = couponFlag;
        }

        public int getVipFlag() {
            return vipFlag;
        }

        public void setVipFlag(int vipFlag) {
            this.vipFlag = vipFlag;
        }
    }
}
