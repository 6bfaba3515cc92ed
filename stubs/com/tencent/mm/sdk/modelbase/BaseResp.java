// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to the app (type 5 is a payment answer; errCode 0 paid, -1 failed, -2 canceled).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    private final int type;

    public BaseResp(int type, int errCode, String errStr) {
        this.type = type;
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public int getType() {
        return type;
    }
}
