/*
 * Retrofit endpoints for daily tasks and device binding, used by EveryTaskPresenter and
 * DeviceBindPresenter. The two POSTs take a String body that the caller builds. Task submission
 * returns a TaskList, the same type getTasks returns.
 */
package com.syviria.oldapp.dreambook.webapi;

import com.syviria.oldapp.dreambook.webapi.model.DeviceBindModel;
import com.syviria.oldapp.dreambook.webapi.model.TaskList;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 每日任务和设备绑定
 */
public interface TaskApi {
    @GET("core/task/list")
    Observable<TaskList> getTasks();

    @POST("core/task/submit")
    Observable<TaskList> subTasks(@Body String body);

    @GET("core/device/status")
    Observable<DeviceBindModel> getDeviceStatus(@Query("deviceUnique") String deviceUnique);

    @POST("core/device/bind")
    Observable<DeviceBindModel> deviceBind(@Body String body);
}
