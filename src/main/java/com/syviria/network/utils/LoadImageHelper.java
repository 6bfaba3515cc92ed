/*
 * Static helpers that load images into ImageViews through Glide. Each ImageView helper does
 * nothing unless it is called on the main thread, and it swallows any exception thrown while
 * building or starting the request. The URL helpers set the fallback resource directly when the
 * URL is null or empty, and otherwise use it as Glide's error image. They differ only in the
 * transformation they apply: none, a circular white border, or rounded corners.
 */
package com.syviria.network.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.syviria.network.R;

public class LoadImageHelper {


    /**
     * old is a drawable resource id, used both when url is empty and as the error image.
     */
    public static void loadURLImage(ImageView view, String url, int old) {
        if (Util.isOnMainThread()) {
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(old);
            } else {
                try {
                    RequestOptions options = new RequestOptions();
                    options.error(old);
                    Glide.with(view).load(url).apply(options).into(view);
                } catch (Exception e) {

                }
            }
        }
    }

    public static void loadURLCircleImageBorder(ImageView view, String url, int old) {
        if (Util.isOnMainThread()) {
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(old);
            } else {
                try {
                    // Passes 3 and this module's white color resource to
                    // GlideCircleBorderTransform.
                    Glide.with(view).load(url).apply(new RequestOptions().error(old).transform(new GlideCircleBorderTransform(3,
                            ContextCompat.getColor(view.getContext(), R.color.white)))).into(view);
                } catch (Exception e) {

                }
            }
        }
    }

    public static void loadURLRoundImageBorder(ImageView view, String url, int old) {
        if (Util.isOnMainThread()) {
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(old);
            } else {
                try {
                    Glide.with(view).load(url).apply(new RequestOptions().error(old).transform(new BorderRoundTransformation(view.getContext(), 20, 0, 12, Color.WHITE, 0))).into(view);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * dimension becomes BorderRoundTransformation's first numeric argument and the remaining
     * arguments are zero, whereas loadURLRoundImageBorder passes fixed values.
     */
    public static void loadURLRoundImage(ImageView view, String url, int old, int dimension) {
        if (Util.isOnMainThread()) {
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(old);
            } else {
                try {
                    Glide.with(view).load(url).apply(new RequestOptions().error(old).transform(new BorderRoundTransformation(view.getContext(), dimension, 0, 0, 0, 0))).into(view);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Skips the disk cache, so a file rewritten at the same path is read again; the memory cache
     * stays enabled, and there is no empty-url check or fallback image.
     */
    public static void noCacheLocalImage(ImageView view, String url) {
        if (Util.isOnMainThread()) {
            try {
                RequestOptions options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(view).load(url).apply(options).into(view);
            } catch (Exception e) {

            }
        }
    }

    public static void loadDrawableImage(ImageView view, int resource) {
        if (Util.isOnMainThread()) {
            try {
                Glide.with(view).load(resource).into(view);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unlike the other helpers, this one has no main-thread check or try/catch, and it delivers
     * the result to simpleTarget rather than to a view.
     */
    public static void getDrawable(Context context, String url, SimpleTarget<Drawable> simpleTarget) {
        Glide.with(context).load(url).into(simpleTarget);
    }

}
