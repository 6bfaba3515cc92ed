/*
 * View callbacks MedalPresenter drives: show loading, receive the medals, then dismiss loading on
 * completion.
 */
package com.syviria.oldapp.dreambook.webapi.iview;

import com.syviria.oldapp.dreambook.webapi.model.MedalList;

/**
 * 勋章墙界面: 取到勋章后显示
 */
public interface IMedalView {
    void showLoading();

    void dismissLoading();

    void getMedal(MedalList medalList);
}
