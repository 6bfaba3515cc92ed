// Stand-in for ShareSDK's GooglePlus platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.google;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class GooglePlus extends Platform {
    public static final String NAME = "GooglePlus";

    public GooglePlus() {
        this(null);
    }

    public GooglePlus(Context context) {
        super(context, NAME, 8, "com.google.android.apps.plus");
    }
}
