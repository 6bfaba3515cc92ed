package com.syviria.common.base.delegate;

import android.os.Bundle;

public interface IBaseFragment<P extends IPresenter> {

    /**
     * Returns the layout the fragment inflates.
     */
    int initView();

    void initData(Bundle savedInstanceState);

    P obtainPresenter();

    void setPresenter(P presenter);
}
