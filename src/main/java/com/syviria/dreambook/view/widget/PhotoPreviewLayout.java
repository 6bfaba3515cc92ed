/*
 * A frame that builds one zoomable PhotoView in code and lays it over its whole area, so a preview
 * page can be created or inflated directly and its image set through the returned view.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import uk.co.senab.photoview.PhotoView;

/**
 * One page of the photo preview: a zoomable PhotoView filling the page.
 */
public class PhotoPreviewLayout extends FrameLayout {

    private final PhotoView mPhotoView;

    public PhotoPreviewLayout(Context context) {
        this(context, null);
    }

    public PhotoPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPhotoView = new PhotoView(context);
        addView(mPhotoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PhotoView getmPhotoView() {
        return mPhotoView;
    }
}
