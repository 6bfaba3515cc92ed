/*
 * Adds nothing to CircleImageView but the two constructors, so the view can be built in code or
 * inflated from layout XML, which needs the attrs form.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syviria.oldapp.dreambook.view.widget.CircleImageView;

/**
 * Round picture of the read-along page: CircleImageView.
 */
public class GermanyCircleImageView extends CircleImageView {

    public GermanyCircleImageView(Context context) {
        super(context);
    }

    public GermanyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
