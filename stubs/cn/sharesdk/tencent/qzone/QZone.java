// Stand-in for ShareSDK's QZone platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        this(null);
    }

    public QZone(Context context) {
        super(context, NAME, 3, "com.tencent.mobileqq");
    }
}
