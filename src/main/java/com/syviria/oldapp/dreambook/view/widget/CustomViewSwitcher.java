package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.syviria.oldapp.dreambook.R;

/**
 * Switches between book pages: setBitmap puts the page picture on the page view not showing
 * (an ImageView, or the ImageView iv_page_image inside it), remembers its file path as the
 * picture's tag and switches to it with the set animations.
 */
public class CustomViewSwitcher extends ViewSwitcher {

    public CustomViewSwitcher(Context context) {
        super(context);
    }

    public CustomViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(String imagePath, Bitmap bitmap) {
        ImageView page = nextPage();
        page.setImageBitmap(bitmap);
        page.setTag(imagePath);
        showNext();
    }

    /**
     * Shows a drawable as the next page.
     */
    public void setImageResource(int resId) {
        nextPage().setImageResource(resId);
        showNext();
    }

    /**
     * Shows a page picture over a background picture (e.g. a blurred copy) behind the page; a
     * null background leaves the page without one.
     */
    public void setImages(Bitmap page, Bitmap background) {
        View next = nextView();
        nextPage().setImageBitmap(page);
        next.setBackgroundDrawable(background == null ? null : new BitmapDrawable(getResources(), background));
        showNext();
    }

    /** The page view that showNext brings in. */
    private View nextView() {
        return getChildAt((getDisplayedChild() + 1) % getChildCount());
    }

    private ImageView nextPage() {
        View next = nextView();
        return next instanceof ImageView ? (ImageView) next : (ImageView) next.findViewById(R.id.iv_page_image);
    }
}
