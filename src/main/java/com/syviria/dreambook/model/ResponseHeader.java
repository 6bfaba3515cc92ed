/*
 * Holds the error part of an interface reply. The defaults are code 0 and a null message, so a
 * header that was never filled in reads as no error.
 */
package com.syviria.dreambook.model;

/**
 * 接口回应的 Header: ErrCode 和 ErrMsg, ErrCode 不为 0 表示出错
 */
public class ResponseHeader {
    private int mErrCode;
    private String mErrMsg;

    public int getErrCode() {
        return mErrCode;
    }

    public void setErrCode(int errCode) {
        mErrCode = errCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public void setErrMsg(String errMsg) {
        mErrMsg = errMsg;
    }
}
