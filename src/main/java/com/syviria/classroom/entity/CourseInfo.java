package com.syviria.classroom.entity;

/**
 * An AR course as the signed-in user sees it: its price (coins), the discounted price for users
 * bound to it (isBindUser 1), and whether it is bought.
 */
public class CourseInfo {
    private int courseId;
    private String courseName;
    private int coinNum;
    private int discountCoinNum;
    private int isBuy;
    private int isBindUser;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public int getDiscountCoinNum() {
        return discountCoinNum;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getIsBindUser() {
        return isBindUser;
    }
}
