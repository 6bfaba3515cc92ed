/*
 * Drives the old VIP page through a VipAdapter that is set after construction. Results are written
 * into caller-owned objects or appended to the adapter, which is then told to redraw. Zone paging
 * tells an IView whether another page may exist. Claiming free VIP triggers a user-info refresh
 * that stores the VIP flag in UserCacheManage before rebinding the adapter. getVipPrices and
 * getReceiverInfo only schedule the request and leave all handling to the caller's observer.
 */
package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.user.adapter.VipAdapter;
import com.syviria.user.api.UserApiService;
import com.syviria.user.model.entity.ReceiverInfo;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipHomePage;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.model.entity.VipZone;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the VIP page and plans into the shared VipHomePage the adapter shows, pages VIP zones,
 * claims free VIP and serves the plan and gift-address requests of the purchase screen.
 */
public class VipPresenter extends BasePresenter {
    /**
     * The number of zones requested per page, and also the threshold that decides whether another
     * page may follow.
     */
    private static final int ZONE_PAGE_SIZE = 10;
    /**
     * This may be null until setVipAdapter is called, and every callback checks it. An answer that
     * arrives earlier updates only the caller's VipHomePage, and zone pages are dropped.
     */
    private VipAdapter vipAdapter;

    /**
     * Told after each zone page whether more zones may follow.
     */
    public interface IView {
        void onLoadMoreComplete(boolean isMore);
    }

    public VipPresenter(Context context) {
        super(context);
    }

    public void setVipAdapter(VipAdapter vipAdapter) {
        this.vipAdapter = vipAdapter;
    }

    /**
     * The whole VIP page: notice, plans, purchases, books and the first page of zones.
     */
    public void getVipHomepage(final VipHomePage homePage) {
        RetrofitClient.get().create(UserApiService.class).getVipHomePage()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipHomePage>(context) {
                    @Override
                    public void onNext(VipHomePage page) {
                        // Fields are copied into the caller's object rather than replacing it, so
                        // any holder of that object sees the new data.
                        homePage.setVipActivityNotice(page.getVipActivityNotice());
                        homePage.setVipPriceList(page.getVipPriceList());
                        homePage.setVipLinkList(page.getVipLinkList());
                        homePage.setVipBookList(page.getVipBookList());
                        // The zone list is cleared and refilled in place, so the same list
                        // instance stays. A null list from the server leaves it empty instead of
                        // keeping the old zones.
                        homePage.getVipZoneList().clear();
                        if (page.getVipZoneList() != null) {
                            homePage.getVipZoneList().addAll(page.getVipZoneList());
                        }
                        if (vipAdapter != null) {
                            vipAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Only the plans (the page opened for recharging).
     */
    public void getVipRechages(final VipHomePage homePage) {
        // Reuses getVipPrices with its own observer and changes only the page's plan list.
        getVipPrices(new BaseObserver<List<VipPrice>>(context) {
            @Override
            public void onNext(List<VipPrice> prices) {
                homePage.setVipPriceList(prices);
                if (vipAdapter != null) {
                    vipAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Appends zone page pageNo; a page shorter than the page size is the last one.
     */
    public void getVipZones(int pageNo, final IView iView) {
        RetrofitClient.get().create(UserApiService.class).getVipZones(pageNo, ZONE_PAGE_SIZE)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipZone>>(context) {
                    @Override
                    public void onNext(List<VipZone> zones) {
                        if (zones != null && vipAdapter != null) {
                            vipAdapter.addMore(zones);
                        }
                        // A full page means more may follow: with 10 requested, 10 zones gives
                        // true and 7 gives false. A null answer gives false.
                        iView.onLoadMoreComplete(zones != null && zones.size() >= ZONE_PAGE_SIZE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed page reports true, so load-more stays enabled and the caller
                        // can ask again.
                        iView.onLoadMoreComplete(true);
                    }
                });
    }

    /**
     * Refreshes the user's VIP state and redraws the header with it.
     */
    public void getUserInfo() {
        RetrofitClient.get().create(UserApiService.class).getUserInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>(context) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        // The VIP flag is stored in UserCacheManage before bindData is called, so
                        // the adapter redraws after the cache holds the new value.
                        UserCacheManage.get().setIsRechargeVip(userInfo.getIsRechargeVip());
                        if (vipAdapter != null) {
                            vipAdapter.bindData();
                        }
                    }
                });
    }

    /**
     * Claims the free VIP offer, then refreshes the user's VIP state.
     */
    public void getReveiveVip() {
        RetrofitClient.get().create(UserApiService.class).receiveVip()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String s) {
                        // The claim's answer is ignored; success only triggers getUserInfo, so the
                        // cache and the header pick up the new VIP state.
                        getUserInfo();
                    }
                });
    }

    /**
     * Only schedules the request on io, with results on the main thread; the observer handles both
     * success and errors.
     */
    public void getVipPrices(BaseObserver<List<VipPrice>> observer) {
        RetrofitClient.get().create(UserApiService.class).getVipPrices()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void getReceiverInfo(BaseObserver<ReceiverInfo> observer) {
        RetrofitClient.get().create(UserApiService.class).getReceiverInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
