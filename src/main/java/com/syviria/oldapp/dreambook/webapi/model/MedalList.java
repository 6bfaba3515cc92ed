/*
 * Medal wall response from QAApi.getMedals, which MedalPresenter hands to IMedalView.getMedal.
 */
package com.syviria.oldapp.dreambook.webapi.model;

import java.util.List;

/**
 * 勋章墙: 全部勋章、已点亮的数量和总数
 */
public class MedalList {
    private List<Medal> qaMedalList;
    /**
     * Number of lit medals; medalNum is the total to compare it against.
     */
    private int activeMedalNum;
    private int medalNum;
    /**
     * Lit-medal counts per star level, one to three, as the server sends them.
     */
    private int activeStarOneNum;
    private int activeStarTwoNum;
    private int activeStarThreeNum;

    public List<Medal> getQaMedalList() {
        return qaMedalList;
    }

    public int getActiveMedalNum() {
        return activeMedalNum;
    }

    public int getMedalNum() {
        return medalNum;
    }

    public int getActiveStarOneNum() {
        return activeStarOneNum;
    }

    public int getActiveStarTwoNum() {
        return activeStarTwoNum;
    }

    public int getActiveStarThreeNum() {
        return activeStarThreeNum;
    }
}
