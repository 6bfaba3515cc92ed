package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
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
        View next = getNextView();
        ImageView page = next instanceof ImageView ? (ImageView) next : (ImageView) next.findViewById(R.id.iv_page_image);
        page.setImageBitmap(bitmap);
        page.setTag(imagePath);
        showNext();
    }
}
