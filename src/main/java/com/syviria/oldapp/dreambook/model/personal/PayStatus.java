package com.syviria.oldapp.dreambook.model.personal;

/**
 * 事件: 支付结果. errCode 0 成功, 1 失败, 2 用户取消; errMsg 说明
 */
public class PayStatus {
    private int errCode;
    private String errMsg;

    public PayStatus(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
