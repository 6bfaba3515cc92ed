/*
 * Inflates a small layout, writes the given text into its text view and wraps it in a focusable
 * popup sized to its content; the caller decides where to show it.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A bubble with the publisher's information, shown under the publisher's name; a tap outside
 * closes it.
 */
public class PublishInfoPopupWindow extends PopupWindow {

    public PublishInfoPopupWindow(Context context, String info) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_publish_info, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) getContentView().findViewById(R.id.tv_publish_info)).setText(info);
        setOutsideTouchable(true);
        // A background drawable lets taps outside dismiss the popup, and colour 0 keeps that
        // background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
