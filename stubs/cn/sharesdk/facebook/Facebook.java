// Stand-in for ShareSDK's Facebook platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        this(null);
    }

    public Facebook(Context context) {
        super(context, NAME, 7, "com.facebook.katana");
    }
}
