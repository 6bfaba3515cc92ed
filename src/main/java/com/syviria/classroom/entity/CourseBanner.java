package com.syviria.classroom.entity;

/**
 * A banner of the course pages. type tells what a tap opens: "course" (content is the course id),
 * "url" (content is a web address) or "video" (content is the id of a video course).
 */
public class CourseBanner {
    private int bannerId;
    private String name;
    private String imageUrl;
    private String type;
    private String content;
    private String courseName;

    public int getBannerId() {
        return bannerId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCourseName() {
        return courseName;
    }
}
