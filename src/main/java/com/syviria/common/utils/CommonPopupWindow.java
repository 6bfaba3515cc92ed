package com.syviria.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that inflates the given layout and lets the caller bind its child views through
 * PopCallback. It wraps its content, takes focus and closes on an outside touch.
 */
public class CommonPopupWindow extends PopupWindow {

    public interface PopCallback {
        /**
         * Binds the inflated layout and returns the view to show.
         */
        View getPopWindowChildView(View view);
    }

    public CommonPopupWindow(Context context, PopCallback callback, int layoutId) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        if (callback != null) {
            view = callback.getPopWindowChildView(view);
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
