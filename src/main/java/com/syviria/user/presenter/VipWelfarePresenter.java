/*
 * Loads VIP welfare data through VipWelfareService and passes each result to a VipWelfareView.
 * Every request follows the same steps: show loading on the view, run the call on an IO thread,
 * observe on the Android main thread, hand the value to a view method, then dismiss loading. The
 * view may be null, so every use of it is guarded. The three requests differ only in which service
 * method runs, which view callback gets the result, and where loading is dismissed.
 */
package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.user.api.VipWelfareService;
import com.syviria.user.model.entity.VipWelfare;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.view.VipWelfareView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VipWelfarePresenter extends BasePresenter {
    /**
     * Receives every callback; if it is null, all the callbacks do nothing.
     */
    private VipWelfareView vipWelfareView;
    private Context mContext;
    public VipWelfarePresenter(Context context, VipWelfareView vipWelfareView) {
        super(context);
        this.mContext = context;
        this.vipWelfareView = vipWelfareView;
    }

    /**
     * Fetches the welfare page for the given type pair. Loading is dismissed in onNext, and also
     * in onError, where the view is additionally told there is no network.
     */
    public void getVipWelfare(int type, int currentType) {
        if (vipWelfareView != null) {
            vipWelfareView.showLoading();
        }
        RetrofitClient.get().create(VipWelfareService.class).getVipWelfare(type, currentType).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipWelfare>(context) {
                    @Override
                    public void onNext(VipWelfare value) {
                        if (vipWelfareView != null) {
                            vipWelfareView.onNoticePageRefresh(value);
                            vipWelfareView.dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (vipWelfareView != null) {
                            vipWelfareView.dismissLoading();
                            vipWelfareView.showNoNetwork();
                        }
                    }
                });
    }

    /**
     * Although it shares the name above, this calls userCouponAdd with the coupon id and reports
     * the result through getWelfare. Loading ends in onComplete, and errors go to BaseObserver's
     * own onError because none is overridden here.
     */
    public void getVipWelfare(String couponId) {
        if (vipWelfareView != null) {
            vipWelfareView.showLoading();
        }
        RetrofitClient.get().create(VipWelfareService.class).userCouponAdd(couponId).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipWelfare>(context) {
                    @Override
                    public void onNext(VipWelfare value) {
                        if (vipWelfareView != null) {
                            vipWelfareView.getWelfare(value);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (vipWelfareView != null) {
                            vipWelfareView.dismissLoading();
                        }
                    }
                });
    }

    /**
     * Works like the coupon request but returns a single VipWelfareItem to getDetail.
     */
    public void getDetail(int couponId, int pageType) {
        if (vipWelfareView != null) {
            vipWelfareView.showLoading();
        }
        RetrofitClient.get().create(VipWelfareService.class).getDetail(couponId, pageType).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipWelfareItem>(context) {
                    @Override
                    public void onNext(VipWelfareItem value) {
                        if (vipWelfareView != null) {
                            vipWelfareView.getDetail(value);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (vipWelfareView != null) {
                            vipWelfareView.dismissLoading();
                        }
                    }
                });
    }

}
