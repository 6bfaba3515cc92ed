/*
 * Loads the floors of one template into a ScanBookZoneAdapter. It uses the same floors request and
 * the same loading, refresh and no-network calls as the floors step of AllBookPagePresenter, with
 * no banners or home-page parts. Call onInitData before initInterface, because the success
 * callback writes into the adapter it stores.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.itemview.adapter.ScanBookZoneAdapter;
import com.syviria.bookhome.networkinterface.IHomePageAllBookGet;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.view.AllBookPageView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the floors of the scan-read zone template into the zone adapter.
 */
public class ScanBookZonePresenter extends BasePresenter {
    private AllBookPageView view;
    private ScanBookZoneAdapter adapter;

    public ScanBookZonePresenter(Context context, AllBookPageView view) {
        super(context);
        this.view = view;
    }

    public void onInitData(ScanBookZoneAdapter adapter) {
        this.adapter = adapter;
    }

    public void initInterface(int tempId) {
        // Shown before the request. Both the success callback and the error callback dismiss it.
        view.showLoading();
        RetrofitClient.get().create(IHomePageAllBookGet.class).getFloors(tempId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<HomepageFirstModel>>(context) {
                    @Override
                    public void onNext(List<HomepageFirstModel> floors) {
                        adapter.setFloorList(floors);
                        view.dismissLoading();
                        view.onNoticePageRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base error handling, the loading indicator is hidden and the
                        // view switches to its no-network state.
                        super.onError(e);
                        view.dismissLoading();
                        view.showNoNetwork();
                    }
                });
    }
}
