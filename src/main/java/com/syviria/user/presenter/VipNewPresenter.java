/*
 * Each method sends one request on an io thread and delivers its answer to VipNewView on the main
 * thread. The methods are independent, share only the view and context, and can be called in any
 * order. Only the floor and coupon-detail requests show a loading indicator. Banners, plans and
 * user info update the view only on success and leave errors to BaseObserver. The zone-visit
 * report ignores both its answer and its failure.
 */
package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.user.api.UserApiService;
import com.syviria.user.api.VipWelfareService;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipBannerItem;
import com.syviria.user.model.entity.VipCenterModules;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.view.VipNewView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the VIP centre: its floors (with the downloaded books, so limited-free entries show their
 * state), banners, plans, the user's VIP state and coupon details; reports zone visits.
 */
public class VipNewPresenter extends BasePresenter {
    private VipNewView view;

    public VipNewPresenter(Context context, VipNewView view) {
        super(context);
        this.view = view;
    }

    public void getVipCenterModules() {
        view.showLoading();
        RetrofitClient.get().create(UserApiService.class).getVipCenterModules()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipCenterModules>(context) {
                    @Override
                    public void onNext(VipCenterModules modules) {
                        // The downloaded books are read from MXRDBManager at the moment the floors
                        // arrive (on the main thread, because of observeOn) and are passed
                        // together with them.
                        view.dismissLoading();
                        view.onNoticePageRefresh(modules, MXRDBManager.getInstance(context).getDownloadedBooks());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs BaseObserver's handling before the view switches to
                        // its no-network state.
                        super.onError(e);
                        view.showNoNetwork();
                    }
                });
    }

    public void getVipBanner() {
        RetrofitClient.get().create(UserApiService.class).getVipBanners()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipBannerItem>>(context) {
                    // Only onNext is overridden, so a failed banner request gets BaseObserver's
                    // default handling and this presenter tells the view nothing.
                    @Override
                    public void onNext(List<VipBannerItem> items) {
                        view.onGetBanners(items);
                    }
                });
    }

    public void getVipPrices() {
        RetrofitClient.get().create(UserApiService.class).getVipPrices()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipPrice>>(context) {
                    // As with the banners, the plans reach the view only on success.
                    @Override
                    public void onNext(List<VipPrice> prices) {
                        view.onGetVipPrice(prices);
                    }
                });
    }

    public void getUserInfo() {
        RetrofitClient.get().create(UserApiService.class).getUserInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>(context) {
                    // The user info is passed to the view as it arrives; nothing is cached here.
                    @Override
                    public void onNext(UserInfo userInfo) {
                        view.onUserinfo(userInfo);
                    }
                });
    }

    /**
     * couponId and pageType go to VipWelfareService's detail request; the indicator opened here is
     * closed in onComplete.
     */
    public void getConponDetail(int couponId, int pageType) {
        view.showLoading();
        RetrofitClient.get().create(VipWelfareService.class).getDetail(couponId, pageType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipWelfareItem>(context) {
                    @Override
                    public void onNext(VipWelfareItem item) {
                        view.onConponDetail(item);
                    }

                    // onComplete is called after onNext, so the detail reaches the view before the
                    // indicator closes.
                    @Override
                    public void onComplete() {
                        view.dismissLoading();
                    }
                });
    }

    /**
     * Tells the server the user opened a VIP zone; the answer is not used.
     */
    public void vipZoneBrowse(int zoneId) {
        RetrofitClient.get().create(UserApiService.class).vipZoneBrowse(zoneId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String s) {
                    }

                    // Left empty without calling super, so a failed visit report skips
                    // BaseObserver's handling entirely.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
