// Stand-in for ShareSDK's OnekeyShare: a list of platforms to pick (or the platform set); the picked one shares through the Platform stand-in, which reports an error to the callback (no share service here).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};

    private String title;
    private String text;
    private String imagePath;
    private String platform;
    private boolean silent;
    private boolean disableSSO;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** The platform (its NAME) to share on with no list; none: the list. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Silent: the picked platform shares at once, with no edit page (the only way here). */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    /** Shows the platform list; {@code cancelable}: the list can be closed with back. */
    public void show(final Context context, boolean cancelable) {
        if (platform != null && platform.length() > 0) {
            share(ShareSDK.getPlatform(context, platform));
            return;
        }
        new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        share(ShareSDK.getPlatform(context, PLATFORMS[which]));
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setImagePath(imagePath);
        if (customizeCallback != null) customizeCallback.onShare(platform, params);
        platform.SSOSetting(disableSSO);
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
