/*
 * A focusable popup inflated from one layout and sized either to its content or to a width and
 * height the caller gives. setShareText fills its text view, and show drops it below an anchor
 * view.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The AR screen's share menu, a popup of text entries.
 */
public class OperaTextPopupWindow extends PopupWindow {

    public OperaTextPopupWindow(Context context) {
        // The one-argument form wraps the content in both directions.
        super(LayoutInflater.from(context).inflate(R.layout.popup_opera_text_layout, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // Both constructors set the same outside-touch and transparent-background behaviour, so a
        // change to one should be made in the other too.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public OperaTextPopupWindow(Context context, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_opera_text_layout, null), width, height, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The view is looked up on each call; this works any time after construction, since the
     * content is inflated in the constructor.
     */
    public void setShareText(CharSequence text) {
        ((TextView) getContentView().findViewById(R.id.tv_opera_share_text)).setText(text);
    }

    public void show(View anchor) {
        // Placed directly below the anchor, lined up with its left edge.
        showAsDropDown(anchor);
    }
}
