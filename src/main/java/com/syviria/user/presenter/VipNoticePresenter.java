package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;

/**
 * Presenter of the VIP campaign notice screen, which gets its notice and plans from the intent; it makes no requests of its own.
 */
public class VipNoticePresenter extends BasePresenter {

    public VipNoticePresenter(Context context) {
        super(context);
    }
}
