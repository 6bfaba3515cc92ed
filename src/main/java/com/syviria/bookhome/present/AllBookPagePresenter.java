/*
 * Fills a BookCityPageAdapter for one page template. initInterface starts up to five independent
 * requests, each run on an io thread and delivered on the main thread; each success hands its data
 * to the adapter and asks the view to refresh. Call onInitData before initInterface, because every
 * callback writes into the adapter it stores. Only the floors request drives the loading indicator
 * and the no-network state. Responses can arrive in any order, so each callback refreshes the page
 * on its own.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.itemview.adapter.BookCityPageAdapter;
import com.syviria.bookhome.networkinterface.IHomePageAllBookGet;
import com.syviria.bookhome.networkinterface.response.GiftPackagesInfo;
import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;
import com.syviria.bookhome.view.AllBookPageView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a book-city page template into the adapter: its banners and floors, and on the home page
 * also the search words, the navigation row and the gift package.
 */
public class AllBookPagePresenter extends BasePresenter {
    /**
     * Set once in the constructor. It receives the loading, refresh and no-network calls.
     */
    private AllBookPageView view;
    private BookCityPageAdapter adapter;

    public AllBookPagePresenter(Context context, AllBookPageView view) {
        super(context);
        this.view = view;
    }

    public void onInitData(BookCityPageAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The floors request carries the loading indicator; a transport error there shows the
     * no-network state. The other parts refresh the page as they arrive.
     */
    public void initInterface(int tempId, boolean isHomePage) {
        IHomePageAllBookGet api = RetrofitClient.get().create(IHomePageAllBookGet.class);
        // Shown before any request starts. Only the floors callbacks dismiss it, so banners
        // arriving first leave it showing.
        view.showLoading();
        api.getFloors(tempId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<HomepageFirstModel>>(context) {
                    @Override
                    public void onNext(List<HomepageFirstModel> floors) {
                        adapter.setFloorList(floors);
                        view.dismissLoading();
                        view.onNoticePageRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs the base observer's own error handling before the page switches to
                        // its no-network state.
                        super.onError(e);
                        view.dismissLoading();
                        view.showNoNetwork();
                    }
                });
        // The banners request has no onError override, so a failure here does not change the
        // loading indicator or the no-network state.
        api.getBanners(tempId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<PageBannerModel>>(context) {
                    @Override
                    public void onNext(List<PageBannerModel> banners) {
                        adapter.setBannerList(banners);
                        view.onNoticePageRefresh();
                    }
                });
        // For any template other than the home page, only floors and banners are requested.
        if (!isHomePage) {
            return;
        }
        // Unlike the floors, banners and navigation requests, this request takes no tempId.
        api.getWordLinks().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<HomeWordLinkModel>>(context) {
                    @Override
                    public void onNext(List<HomeWordLinkModel> links) {
                        adapter.setLinkList(links);
                        view.onNoticePageRefresh();
                    }
                });
        api.getNavis(tempId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<HomepageNaviModel>>(context) {
                    @Override
                    public void onNext(List<HomepageNaviModel> navis) {
                        adapter.setNaviList(navis);
                        view.onNoticePageRefresh();
                    }
                });
        // Also independent of tempId, and it yields a single object instead of a list.
        api.getGiftPackagesInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GiftPackagesInfo>(context) {
                    @Override
                    public void onNext(GiftPackagesInfo info) {
                        adapter.setGiftPackagesInfo(info);
                        view.onNoticePageRefresh();
                    }
                });
    }
}
