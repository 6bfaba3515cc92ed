// Stand-in for ShareSDK's WechatMoments platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        this(null);
    }

    public WechatMoments(Context context) {
        super(context, NAME, 5, "com.tencent.mm");
    }
}
