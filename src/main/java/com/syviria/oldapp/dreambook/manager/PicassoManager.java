/*
 * Loads book cover and tag images into ImageViews through Picasso, with one shared manager and one
 * stored Context. When setImageCache runs first, it builds a Picasso instance whose downloader
 * caches to a disk directory and registers it as Picasso's singleton, so later Picasso.with calls
 * reuse it. The book-cover methods show a cover drawable while loading and on failure. A failed
 * network load is then retried once from cache only through EmptyCallback. displayTAGIcon and
 * cancelRequest do nothing until some call has stored a Context.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.widget.ImageView;

import com.syviria.mcl.Log;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.util.DefaultDrawableUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import net.tsz.afinal.utils.Utils;

public class PicassoManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PicassoManager sPicassoManager;

    /**
     * Set once, by setImageCache or the first displayBookIcon call, and never replaced afterwards;
     * every Picasso call here goes through it.
     */
    private Context mContext;
    private Picasso picasso;

    public static PicassoManager getInstance() {
        if (null == sPicassoManager) {
            sPicassoManager = new PicassoManager();
        }
        return sPicassoManager;
    }

    /**
     * Only a call made while mContext is still null takes effect; later calls return at once.
     * mContext is stored before the build, so a build that fails is not tried again.
     */
    public void setImageCache(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context;
        String path = Utils.getDiskCacheDir(context, "PicassoCache")
                .getAbsolutePath();
        File file = new File(path);
        OkHttpDownloader downloader = new OkHttpDownloader(file);
        try {
            if (picasso == null) {
                picasso = new Picasso.Builder(context).downloader(downloader)
                        .build();
                // Picasso throws if its singleton already exists, for example after an earlier
                // Picasso.with call; the catch below only logs that, and Picasso.with keeps
                // returning the existing instance.
                Picasso.setSingletonInstance(picasso);
            }
        } catch (Exception e) {
            Log.i("PicassoManager", e.getMessage());
        }
    }

    public void displayBookIcon(String url, ImageView mImageView) {
        // An empty URL becomes null so Picasso starts no load and the view shows the placeholder
        // drawable.
        if (StringKit.isEmpty(url)) {
            url = null;

        }
        // Falls back to the application context, so this overload works even before setImageCache
        // has run.
        if (mContext == null) {
            mContext = MainApplication.getApplication().getApplicationContext();
        }

        if (mContext != null) {
            Picasso.with(mContext)
                    .load(url)
                    .placeholder(
                            DefaultDrawableUtil.getInstance(mContext)
                                    .getDisableCoverDrawable())
                    .error(DefaultDrawableUtil.getInstance(mContext)
                            .getDisableCoverDrawable())
                    .into(mImageView, new EmptyCallback(url, mImageView));
        }
    }

    /**
     * Works like the other overload, but the caller's context is used only when none is stored
     * yet; a stored context wins over the argument.
     */
    public void displayBookIcon(Context context, String url, ImageView mImageView) {
        if (StringKit.isEmpty(url)) {
            url = null;
        }
        if (mContext == null) {
            mContext=context;
        }

        if (mContext != null) {
            Picasso.with(mContext)
                    .load(url)
                    .placeholder(
                            DefaultDrawableUtil.getInstance(mContext)
                                    .getDisableCoverDrawable())
                    .error(DefaultDrawableUtil.getInstance(mContext)
                            .getDisableCoverDrawable())
                    .into(mImageView, new EmptyCallback(url, mImageView));
        }
    }

    /**
     * Loads with no placeholder or error drawable, and does nothing until a context has been
     * stored by another call.
     */
    public void displayTAGIcon(String url, ImageView mImageView) {
        if (StringKit.isEmpty(url)) {
            url = null;
        }
        if (mContext != null) {
            Picasso.with(mContext)
                    .load(url)
                    .into(mImageView, new EmptyCallback(url, mImageView));
        }
    }

    public void cancelRequest(ImageView view) {
        if (mContext != null) {
            Picasso.with(mContext).cancelRequest(view);
        }
    }

    /**
     * On a failed load, retries the same URL with NetworkPolicy.OFFLINE so only a cached copy can
     * be used; the retry has no callback, so it cannot start another retry.
     */
    private class EmptyCallback extends Callback.EmptyCallback {
        private String mUrl;
        private ImageView mImageView;

        public EmptyCallback(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        public void onError() {
            if (mContext != null) {
                Picasso.with(mContext)
                        .load(mUrl)
                        .placeholder(
                                DefaultDrawableUtil.getInstance(mContext)
                                        .getDisableCoverDrawable())
                        .error(DefaultDrawableUtil.getInstance(mContext)
                                .getDisableCoverDrawable())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(mImageView);
            }
        }

    }
}
