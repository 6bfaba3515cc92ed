/*
 * Wraps the two TaskApi device calls. Each builds the service from RetrofitClient, runs the
 * request on an IO thread and delivers the DeviceBindModel to the caller's observer on the main
 * thread. The presenter keeps no state between calls, so they are independent and can run in any
 * order.
 */
package com.syviria.oldapp.dreambook.webapi.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.webapi.TaskApi;
import com.syviria.oldapp.dreambook.webapi.model.DeviceBindModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 设备绑定: 查询状态和绑定, 结果在主线程交给 observer
 */
public class DeviceBindPresenter extends BasePresenter {

    public DeviceBindPresenter(Context context) {
        super(context);
    }

    public void getDeviceStatus(String deviceUnique, BaseObserver<DeviceBindModel> observer) {
        RetrofitClient.get().create(TaskApi.class).getDeviceStatus(deviceUnique)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * json is sent unchanged as the request body.
     */
    public void deviceBind(String json, BaseObserver<DeviceBindModel> observer) {
        RetrofitClient.get().create(TaskApi.class).deviceBind(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
