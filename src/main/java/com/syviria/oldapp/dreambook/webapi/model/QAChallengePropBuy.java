/*
 * Purchase request whose two fields are set only through the constructor and have no getters.
 */
package com.syviria.oldapp.dreambook.webapi.model;

/**
 * 购买道具的请求: 价格和道具 id
 */
public class QAChallengePropBuy {
    private int coinNum;
    private int propId;

    public QAChallengePropBuy(int coinNum, int propId) {
        this.coinNum = coinNum;
        this.propId = propId;
    }
}
