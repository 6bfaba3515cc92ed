/*
 * Game action extending BaseAction with three string fields: the game resource id, the linked
 * resources and the show style. Each is set and read through plain accessors, with no parsing or
 * checks.
 */
package com.syviria.dreambook.model;

/**
 * 游戏动作: 游戏资源id、关联资源和显示方式
 */
public class Game extends BaseAction {
    private String mGameID;
    private String mLinkedResources;
    private String mShowStyle;

    public String getGameID() {
        return mGameID;
    }

    public void setGameID(String gameID) {
        mGameID = gameID;
    }

    public String getLinkedResources() {
        return mLinkedResources;
    }

    public void setLinkedResources(String linkedResources) {
        mLinkedResources = linkedResources;
    }

    public String getShowStyle() {
        return mShowStyle;
    }

    public void setShowStyle(String showStyle) {
        mShowStyle = showStyle;
    }
}
