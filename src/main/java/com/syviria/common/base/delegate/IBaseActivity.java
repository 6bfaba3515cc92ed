package com.syviria.common.base.delegate;

import android.os.Bundle;

public interface IBaseActivity<P extends IPresenter> {

    /**
     * Returns the layout to set, or 0 when the activity sets none itself.
     */
    int initView(Bundle savedInstanceState);

    void initData(Bundle savedInstanceState);

    /**
     * Returns the screen's presenter, or null for a screen without one.
     */
    P obtainPresenter();

    void setPresenter(P presenter);
}
