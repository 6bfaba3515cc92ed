package com.syviria.common.base;

import android.content.Context;

import com.syviria.common.base.delegate.IPresenter;

/**
 * Base of the presenters: holds the screen's context, which the requests' observers use.
 */
public class BasePresenter implements IPresenter {

    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }
}
