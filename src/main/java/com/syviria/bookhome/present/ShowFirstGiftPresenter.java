package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.common.base.BasePresenter;

/**
 * Presenter of the promotion web screens (first charge, lucky bag, category web page); the pages
 * talk to the app through their JavaScript bridges, so it holds no requests of its own.
 */
public class ShowFirstGiftPresenter extends BasePresenter {

    public ShowFirstGiftPresenter(Context context) {
        super(context);
    }
}
