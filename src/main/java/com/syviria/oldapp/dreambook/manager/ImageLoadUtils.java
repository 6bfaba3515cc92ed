package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a picture (an address or a path) into an image view, showing the placeholder while it
 * loads and when it can't be had.
 */
public class ImageLoadUtils {

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /** As above, cropped to fill the view, with corners rounded by radiusDp. */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int radiusDp) {
        int radius = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics())));
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder)
                        .transforms(new CenterCrop(), new RoundedCorners(radius)))
                .into(imageView);
    }
}
