// Stand-in for ShareSDK's Platform (third-party sign-in and share): there is no service behind it, so sign-in (showUser) and share report an error through the listener the app hands in; no user is made up.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    private static final String TAG = "ShareSDK";

    private final Context context;
    private final String name;
    private final int id;
    private final String clientPackage;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(Context context, String name, int id, String clientPackage) {
        this.context = context != null ? context : ShareSDK.context();
        this.name = name;
        this.id = id;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is only recorded for the log line in showUser, while ShareSDK uses it to choose
     * between the platform's own app and a web page for sign-in.
     */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    /** True once a sign-in has left a token; none is ever made here. */
    public boolean isAuthValid() {
        return db.hasToken();
    }

    public boolean isValid() {
        return isAuthValid();
    }

    /** Whether the platform's own app is installed on the device. */
    public boolean isClientValid() {
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void removeAccount() {
        db.clear();
    }

    /**
     * The removeCookie argument is ignored and only the stored values are cleared, while ShareSDK
     * also removes the platform's web cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Sign-in and user info: reported as an error, since no sign-in service is here. */
    public void showUser(String account) {
        Log.i(TAG, name + " sign-in asked (sso " + (ssoDisabled ? "off" : "on")
                + ", fresh cookies " + ShareSDK.removesCookieOnAuthorize() + "): no service here");
        fail(ACTION_USER_INFOR, new Throwable(name + " sign-in is not available"));
    }

    /** Share: reported as an error, since no share service is here. */
    public void share(ShareParams params) {
        Log.i(TAG, name + " share asked: " + params + ": no service here");
        fail(ACTION_SHARE, new Throwable(name + " share is not available"));
    }

    private void fail(final int action, final Throwable t) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, t);
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imagePath;
        private String imageUrl;
        private Bitmap imageData;
        private String url;
        private String site;
        private String siteUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "{type " + shareType + ", title " + title + ", titleUrl " + titleUrl + ", text " + text
                    + ", imagePath " + imagePath + ", imageUrl " + imageUrl + ", imageData " + (imageData != null)
                    + ", url " + url + ", site " + site + ", siteUrl " + siteUrl + "}";
        }
    }
}
