package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.syviria.oldapp.dreambook.R;

/**
 * The app's default images, loaded once: the cover shown while a book's cover loads or when it
 * can't be had.
 */
public class DefaultDrawableUtil {

    private static DefaultDrawableUtil sInstance;
    private final Context mContext;
    private Drawable mDisableCoverDrawable;

    private DefaultDrawableUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DefaultDrawableUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultDrawableUtil(context);
        }
        return sInstance;
    }

    public synchronized Drawable getDisableCoverDrawable() {
        if (mDisableCoverDrawable == null) {
            mDisableCoverDrawable = ContextCompat.getDrawable(mContext, R.drawable.book_cover);
        }
        return mDisableCoverDrawable;
    }
}
