package com.syviria.oldapp.dreambook.util.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.DataCollection;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * 分享: opens the share panel for a book (its picture, page address, title and text), a quiz
 * result or a study report; a finished share is counted and the complete listener hears it.
 */
public class ShareUtil {

    /** Told (on the main thread) when a share went through. */
    public interface shareCompleteListener {
        void complete();
    }

    /** The book's share page; the book GUID follows. */
    public static final String SHARE_BOOK_PAGE = URLS.BASE_ADDRESS + "h5/share/book.html?bookGuid=";

    private static ShareUtil sInstance;
    private shareCompleteListener mCompleteListener;
    private boolean mShareToDreamCircle = true;
    private boolean mFromShareVideo = false;
    private boolean mSupportShareQrCode = true;
    private String mShareLink;
    private String mBookGuid;
    private boolean mExamShare = false;

    public static synchronized ShareUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShareUtil();
        }
        return sInstance;
    }

    public void setCompleteListener(shareCompleteListener listener) {
        mCompleteListener = listener;
    }

    /** Whether the in-app dream circle is offered next to the platforms (kept for the panel). */
    public void supportShareToDreamCircle(boolean support) {
        mShareToDreamCircle = support;
    }

    /** The shared address is a recorded video (counted as a video share). */
    public void fromShareVideo(boolean fromShareVideo) {
        mFromShareVideo = fromShareVideo;
    }

    /** Whether a report share carries its picture (the code to scan) or only the address. */
    public void setSupportShareQrCode(boolean support) {
        mSupportShareQrCode = support;
    }

    /** The address a quiz share goes out with when its caller gives none (a blank url). */
    public void setShareLink(String link) {
        mShareLink = link;
    }

    /** The book a quiz share recommends; see setExamShare. */
    public void setBookGuid(String bookGuid) {
        mBookGuid = bookGuid;
    }

    /** The next quiz share (with a blank url) goes out with the share page of setBookGuid's book. */
    public void setExamShare(boolean examShare) {
        mExamShare = examShare;
    }

    public String getShareUrlByTagId(String bookGuid) {
        return SHARE_BOOK_PAGE + (bookGuid == null ? "" : bookGuid);
    }

    public void share(Context context, StoreBook book, String imagePath, String url, String title, String platform) {
        share(context, book, imagePath, url, title, platform, null);
    }

    /**
     * Shares the book: title, its description (its name when it has none) with the address, the
     * picture (a local file, or an address; the book's cover when none is given) on platform (a
     * platform's NAME), or on the one picked from the panel when platform is empty; customize adjusts
     * what each platform gets.
     */
    public void share(Context context, StoreBook book, String imagePath, String url, String title, String platform,
            ShareContentCustomizeCallback customize) {
        String picture = TextUtils.isEmpty(imagePath) && book != null ? book.getCoverImagePath() : imagePath;
        share(context, book, picture, url, title, null, customize, "bookShare", platform);
    }

    /** scene: what the share is counted as (book, quiz result, report). */
    private void share(final Context context, final StoreBook book, final String imagePath, final String url, String title,
            String text, final ShareContentCustomizeCallback customize, final String scene, String platform) {
        if (context == null) {
            return;
        }
        String shareText = !TextUtils.isEmpty(text) ? text : (book != null && !TextUtils.isEmpty(book.getBookDesc()) ? book.getBookDesc()
                : (book != null ? book.getBookName() : ""));
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setPlatform(platform);
        oks.setText(TextUtils.isEmpty(url) ? shareText : shareText + " " + url);
        final boolean localImage = !TextUtils.isEmpty(imagePath) && new File(imagePath).isFile();
        if (localImage) {
            oks.setImagePath(imagePath);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (!TextUtils.isEmpty(url)) {
                    paramsToShare.setUrl(url);
                    paramsToShare.setTitleUrl(url);
                }
                if (!localImage && !TextUtils.isEmpty(imagePath)) {
                    paramsToShare.setImageUrl(imagePath);
                }
                if (customize != null) {
                    customize.onShare(platform, paramsToShare);
                }
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                DataCollection.getInstance().shareCollection(context, mFromShareVideo ? "video" : "image", scene,
                        platform.getId(), book == null ? null : book.getGUID());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCompleteListener != null) {
                            mCompleteListener.complete();
                        }
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        oks.show(context, true);
    }

    /**
     * A quiz result: the result picture (imagePath, or srcPath when it isn't there) with the
     * address; resultType ("pass", "worng") is counted with the share.
     */
    public void shareExam(Context context, StoreBook book, String imagePath, String url, String title, String text,
            String srcPath, ShareContentCustomizeCallback customize, String resultType) {
        String picture = !TextUtils.isEmpty(imagePath) && new File(imagePath).isFile() ? imagePath : srcPath;
        String link = url;
        if (url == null || url.trim().length() == 0) {
            link = mExamShare && !TextUtils.isEmpty(mBookGuid) ? getShareUrlByTagId(mBookGuid) : mShareLink;
        }
        mExamShare = false;
        share(context, book, picture, link, title, text, customize, "examShare_" + resultType, null);
    }

    /** A study report page: the book's cover (when pictures are shared) with the report address. */
    public void shareSuccessReport(Context context, StoreBook book, String url) {
        String picture = mSupportShareQrCode && book != null ? book.getCoverImagePath() : null;
        share(context, book, picture, url, book == null ? null : book.getBookName(), book == null ? null : book.getBookDesc(),
                null, "reportShare", null);
    }
}
