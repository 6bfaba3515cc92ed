/*
 * Requests the VIP privilege list on an io thread and delivers it on the main thread to an
 * observer the caller supplies; the presenter keeps no view or state of its own.
 */
package com.syviria.user.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.user.api.UserApiService;
import com.syviria.user.model.entity.VipPrivilegeModel;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the list of VIP privileges for the caller's observer.
 */
public class VipPrivilegesPresenter extends BasePresenter {

    public VipPrivilegesPresenter(Context context) {
        super(context);
    }

    /**
     * Each call starts a new request, and both success and failure go only to the given observer.
     */
    public void getPrivileges(BaseObserver<List<VipPrivilegeModel>> observer) {
        RetrofitClient.get().create(UserApiService.class).getPrivileges()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
