/*
 * One entry in the dream tree ranking. It holds the user id, name, icon and level, the rank
 * position, and the finish value, which is kept as a string.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 梦想树排行的一项: 用户、头像、等级、名次和完成用时
 */
public class RankInfo {
    private int userId;
    private String userName;
    private String iconUrl;
    private int userLevel;
    private int rankNum;
    /**
     * Kept as the server's string, so it is shown as given and never parsed here.
     */
    private String finishRate;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getRankNum() {
        return rankNum;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }

    public String getFinishRate() {
        return finishRate;
    }

    public void setFinishRate(String finishRate) {
        this.finishRate = finishRate;
    }
}
