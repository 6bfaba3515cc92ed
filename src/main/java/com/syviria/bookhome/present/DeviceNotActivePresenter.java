package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.common.base.BasePresenter;

/**
 * Presenter type of the "device not active" screen, which makes no requests.
 */
public class DeviceNotActivePresenter extends BasePresenter {

    public DeviceNotActivePresenter(Context context) {
        super(context);
    }
}
