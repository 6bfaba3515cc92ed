// Stand-in for ShareSDK (third-party sign-in and share): hands out the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import com.mob.MobSDK;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context context;
    private static boolean removeCookieOnAuthorize;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static boolean removesCookieOnAuthorize() {
        return removeCookieOnAuthorize;
    }

    static Context context() {
        return context != null ? context : MobSDK.getContext();
    }

    /** Whether sign-in pages start without the web cookies of an earlier sign-in. */
    public static void removeCookieOnAuthorize(boolean remove) {
        removeCookieOnAuthorize = remove;
    }

    public static Platform getPlatform(String name) {
        return getPlatform(context(), name);
    }

    /** The platform called {@code name}, or null for a name no platform has. */
    public static Platform getPlatform(Context ctx, String name) {
        if (QQ.NAME.equals(name)) return new QQ(ctx);
        if (QZone.NAME.equals(name)) return new QZone(ctx);
        if (Wechat.NAME.equals(name)) return new Wechat(ctx);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(ctx);
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(ctx);
        if (TencentWeibo.NAME.equals(name)) return new TencentWeibo(ctx);
        if (Facebook.NAME.equals(name)) return new Facebook(ctx);
        if (GooglePlus.NAME.equals(name)) return new GooglePlus(ctx);
        if (Instagram.NAME.equals(name)) return new Instagram(ctx);
        return null;
    }
}
