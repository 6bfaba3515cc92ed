// Stand-in for ShareSDK's Wechat platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        this(null);
    }

    public Wechat(Context context) {
        super(context, NAME, 4, "com.tencent.mm");
    }
}
