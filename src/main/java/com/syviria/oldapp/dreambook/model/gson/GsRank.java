/*
 * Holds a quiz-challenge ranking reply: the current user's own logo, place and streak at the top
 * level, and a list of Rank entries that repeat those three values together with each user's id
 * and name. The getter returns the stored list itself rather than a copy, so changes a caller
 * makes to it show up in this object, and it stays null until set.
 */
package com.syviria.oldapp.dreambook.model.gson;

import java.util.List;

/**
 * 答题闯关排行(接口字段名): 我的头像、名次和连续答对数, 以及排行榜
 */
public class GsRank {
    private String userLogo;
    /**
     * An int, so a ranking that was never set reads as 0 rather than null.
     */
    private int userRanking;
    /**
     * Counted apart from the list: nothing here checks it against the user's own entry in
     * qaChallengeRankingInfoList.
     */
    private int continuousCorrectNum;
    private List<Rank> qaChallengeRankingInfoList;

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public int getUserRanking() {
        return userRanking;
    }

    public void setUserRanking(int userRanking) {
        this.userRanking = userRanking;
    }

    public int getContinuousCorrectNum() {
        return continuousCorrectNum;
    }

    public void setContinuousCorrectNum(int continuousCorrectNum) {
        this.continuousCorrectNum = continuousCorrectNum;
    }

    public List<Rank> getQaChallengeRankingInfoList() {
        return qaChallengeRankingInfoList;
    }

    public void setQaChallengeRankingInfoList(List<Rank> qaChallengeRankingInfoList) {
        this.qaChallengeRankingInfoList = qaChallengeRankingInfoList;
    }

    /**
     * Static, so entries can be created without an enclosing GsRank instance.
     */
    public static class Rank {
        private int userId;
        private String userName;
        private String userLogo;
        private int userRanking;
        private int continuousCorrectNum;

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

        public String getUserLogo() {
            return userLogo;
        }

        public void setUserLogo(String userLogo) {
            this.userLogo = userLogo;
        }

        public int getUserRanking() {
            return userRanking;
        }

        public void setUserRanking(int userRanking) {
            this.userRanking = userRanking;
        }

        public int getContinuousCorrectNum() {
            return continuousCorrectNum;
        }

        public void setContinuousCorrectNum(int continuousCorrectNum) {
            this.continuousCorrectNum = continuousCorrectNum;
        }
    }
}
