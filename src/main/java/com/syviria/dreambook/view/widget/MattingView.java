package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page-button layer of this root's reading screens, which pause and resume it by these names.
 */
public class MattingView extends com.syviria.oldapp.dreambook.view.widget.MattingView {

    public MattingView(Context context) {
        super(context);
    }

    public MattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }
}
