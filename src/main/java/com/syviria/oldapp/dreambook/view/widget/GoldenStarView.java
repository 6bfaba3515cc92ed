package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syviria.oldapp.dreambook.R;

/**
 * StarView drawn with golden stars, for a book's rating on its detail page.
 */
public class GoldenStarView extends StarView {

    public GoldenStarView(Context context) {
        this(context, null);
    }

    public GoldenStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStarImage(R.drawable.icon_golden_star_fill, R.drawable.icon_golden_star_empty);
    }
}
