/*
 * Fetches one page of the user's coupons from VipWelfareService on an io thread and hands it to
 * MyWelfareView on the main thread, wrapped in the view's loading indicator.
 */
package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.user.api.VipWelfareService;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.view.MyWelfareView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the user's own coupons page by page.
 */
public class MyWelfarePresenter extends BasePresenter {
    private MyWelfareView view;

    public MyWelfarePresenter(Context context, MyWelfareView view) {
        super(context);
        this.view = view;
    }

    /**
     * available, pageType, pageNo and pageSize go to the server unchanged, and the loading
     * indicator is shown before the request starts.
     */
    public void getWelfare(boolean available, int pageType, int pageNo, int pageSize) {
        view.showLoading();
        RetrofitClient.get().create(VipWelfareService.class).getMyWelfare(available, pageType, pageNo, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipWelfareItem>>(context) {
                    @Override
                    public void onNext(List<VipWelfareItem> list) {
                        view.dismissLoading();
                        view.onNoticePageRefresh(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first; then the indicator is closed and the
                        // no-network state shown, so a failed page also closes the indicator.
                        super.onError(e);
                        view.dismissLoading();
                        view.showNoNetwork();
                    }
                });
    }
}
