package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syviria.dreambook.view.widget.ShelfBookProgress;

/**
 * A shelf item's transfer state over its cover: ShelfBookProgress, told the book's load state and
 * load type (2 is an upload, anything else a download). Each change redraws it.
 */
public class BookProgressGroup extends ShelfBookProgress {

    private int mLoadState = 1;
    private int mLoadType;

    public BookProgressGroup(Context context) {
        super(context);
    }

    public BookProgressGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookProgressGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadType(int loadType) {
        mLoadType = loadType;
        setState(mLoadState, mLoadType);
        invalidate();
    }

    public void setLoadState(int loadState, int loadType) {
        mLoadState = loadState;
        mLoadType = loadType;
        setState(mLoadState, mLoadType);
        invalidate();
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        invalidate();
    }
}
