// Stand-in for ShareSDK's TencentWeibo platform: see cn.sharesdk.framework.Platform (no service; reports errors).
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
    public static final String NAME = "TencentWeibo";

    public TencentWeibo() {
        this(null);
    }

    public TencentWeibo(Context context) {
        super(context, NAME, 2, "com.tencent.WBlog");
    }
}
