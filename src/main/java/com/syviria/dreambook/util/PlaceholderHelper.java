package com.syviria.dreambook.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.syviria.dreambook.R;

/**
 * The picture a book icon shows while it loads or when it can't be loaded.
 */
public class PlaceholderHelper {

    private static PlaceholderHelper sInstance;
    private final Context mContext;

    private PlaceholderHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PlaceholderHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlaceholderHelper(context);
        }
        return sInstance;
    }

    /** The default book icon. */
    public Drawable getDefaultIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.book_defalt);
    }
}
