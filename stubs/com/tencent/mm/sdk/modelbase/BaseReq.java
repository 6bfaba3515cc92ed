// Stand-in for the WeChat SDK's BaseReq: a request WeChat sends to the app (none come here).
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
