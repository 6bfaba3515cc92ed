// Stand-in for ShareSDK's SinaWeibo platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        this(null);
    }

    public SinaWeibo(Context context) {
        super(context, NAME, 1, "com.sina.weibo");
    }
}
