package com.syviria.oldapp.dreambook.webapi.model;

/**
 * 答题道具: type 1 复活卡, 其他 出错卡; num 张数; coinNum 价格(梦想钻)
 */
public class QAChallengeProp {
    private int id;
    private int type;
    private int num;
    private int coinNum;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public int getCoinNum() {
        return coinNum;
    }
}
