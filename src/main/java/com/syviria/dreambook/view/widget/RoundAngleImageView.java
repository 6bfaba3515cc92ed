package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;

/**
 * Picture with rounded corners, as used by the quiz pages: RoundedImageView.
 */
public class RoundAngleImageView extends RoundedImageView {

    public RoundAngleImageView(Context context) {
        super(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
