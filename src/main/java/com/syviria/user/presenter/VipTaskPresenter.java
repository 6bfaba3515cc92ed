/*
 * Three independent requests feed VipTaskView on the main thread: the task page wrapped in the
 * loading indicator, a silent user-info refresh, and an award claim whose outcome reaches the view
 * as a single int. The claim does not reload the task page itself; the view decides what to do
 * with the code.
 */
package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;
import com.syviria.user.api.UserApiService;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipTask;
import com.syviria.user.view.VipTaskView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the VIP tasks and the user's VIP state, and claims a task's award: the view gets 0 when
 * claimed, or the server's error code (201020 already claimed, 201021 not earned).
 */
public class VipTaskPresenter extends BasePresenter {
    private VipTaskView view;

    public VipTaskPresenter(Context context, VipTaskView view) {
        super(context);
        this.view = view;
    }

    public void getVipTask() {
        view.showLoading();
        RetrofitClient.get().create(UserApiService.class).getVipTask()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipTask>(context) {
                    @Override
                    public void onNext(VipTask vipTask) {
                        view.dismissLoading();
                        view.onNoticePageRefresh(vipTask);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs BaseObserver's handling first; then the indicator is
                        // closed and the no-network state shown.
                        super.onError(e);
                        view.dismissLoading();
                        view.showNoNetwork();
                    }
                });
    }

    public void getUserInfo() {
        RetrofitClient.get().create(UserApiService.class).getUserInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>(context) {
                    // Only success is handled, so a failed refresh leaves the view's user state
                    // unchanged.
                    @Override
                    public void onNext(UserInfo userInfo) {
                        view.onUserinfo(userInfo);
                    }
                });
    }

    public void receiveAward(int conditionType) {
        RetrofitClient.get().create(UserApiService.class).receiveTaskAward(conditionType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String s) {
                        // Any successful answer counts as claimed: its body is ignored and 0 is
                        // reported.
                        view.onReceiveAward(0);
                    }

                    // The server's error code is passed on unchanged, so the view can tell a
                    // repeat claim from an unearned one; super is not called here.
                    @Override
                    public void onException(ServerException exception) {
                        view.onReceiveAward(exception.getErrorCode());
                    }
                });
    }
}
