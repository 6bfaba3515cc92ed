package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A comment added to a book page, shown as text over the page.
 */
public class CommentContentView extends TextView {

    public CommentContentView(Context context) {
        super(context);
    }

    public CommentContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
