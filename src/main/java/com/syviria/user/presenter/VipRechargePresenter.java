package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;

/**
 * Presenter of the VIP payment screen, whose order requests go through the payment channels; it makes no requests of its own.
 */
public class VipRechargePresenter extends BasePresenter {

    public VipRechargePresenter(Context context) {
        super(context);
    }
}
