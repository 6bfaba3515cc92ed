// Stand-in for ShareSDK's QQ platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        this(null);
    }

    public QQ(Context context) {
        super(context, NAME, 6, "com.tencent.mobileqq");
    }
}
