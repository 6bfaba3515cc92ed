/*
 * Loads the medal wall for the IMedalView given to the constructor. showLoading runs before the
 * request. The medal list then arrives on the main thread through onNext. dismissLoading runs on
 * completion.
 */
package com.syviria.oldapp.dreambook.webapi.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.webapi.QAApi;
import com.syviria.oldapp.dreambook.webapi.iview.IMedalView;
import com.syviria.oldapp.dreambook.webapi.model.MedalList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 勋章墙: 取勋章, 交给界面显示在 adapter 里
 */
public class MedalPresenter extends BasePresenter {
    private final IMedalView mView;

    public MedalPresenter(Context context, IMedalView view) {
        super(context);
        mView = view;
    }

    public void getMedal(final RecyclerView.Adapter adapter) {
        // Runs synchronously on the caller's thread, before the request is subscribed.
        mView.showLoading();
        RetrofitClient.get().create(QAApi.class).getMedals()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MedalList>(context) {
                    // Runs on the main thread because of observeOn, so the view can be updated
                    // directly.
                    @Override
                    public void onNext(MedalList medalList) {
                        if (medalList != null) {
                            mView.getMedal(medalList);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // For this single-response request, completion follows the one onNext.
                        mView.dismissLoading();
                    }
                });
    }
}
