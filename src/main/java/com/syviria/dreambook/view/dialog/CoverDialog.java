package com.syviria.dreambook.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;

import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;

/**
 * This root's name for the full-screen picture dialog (a book cover, a page picture): the
 * ImageViewDialog, with the same three ways to open it.
 */
public class CoverDialog extends ImageViewDialog {

    /** A local picture; statisticsType tells how it was opened (see ImageViewDialog). */
    public CoverDialog(Context context, String path, int statisticsType) {
        super(context, path, statisticsType);
    }

    /** A picture from the network. */
    public CoverDialog(Context context, String url, int screenWidth, int screenHeight) {
        super(context, url, screenWidth, screenHeight);
    }

    /** A picture already in memory, turned to landscape when isNeedRotation. */
    public CoverDialog(Context context, Bitmap bitmap, boolean isNeedRotation) {
        super(context, bitmap, isNeedRotation);
    }
}
