// Stand-in for ShareSDK's Instagram platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.instagram;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Instagram extends Platform {
    public static final String NAME = "Instagram";

    public Instagram() {
        this(null);
    }

    public Instagram(Context context) {
        super(context, NAME, 9, "com.instagram.android");
    }
}
